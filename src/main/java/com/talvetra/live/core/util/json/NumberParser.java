package com.talvetra.live.core.util.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * Shared by the number serializers: a JSON number is taken as it is, a quoted number is parsed,
 * and an empty or unreadable string or a non-primitive reads as 0.
 */
class NumberParser {

    static Number read(JsonElement json) {
        if (!json.isJsonPrimitive()) {
            return 0;
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (p.isNumber()) {
            return p.getAsNumber();
        }
        if (p.isBoolean()) {
            return p.getAsBoolean() ? 1 : 0;
        }
        try {
            return Double.valueOf(p.getAsString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
