/*
 * HashMap of string request parameters whose put replaces a null key or value with an empty
 * string.
 */
package com.talvetra.live.core.api.request.base;

import java.util.HashMap;

public class ParamsMap extends HashMap<String, String> {

    @Override
    public String put(String key, String value) {

        return super.put(key != null ? key : "", value != null ? value : "");
    }

}
