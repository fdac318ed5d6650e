/*
 * Wraps one Gson instance, created when the class loads, for parsing JSON. Custom serializers are
 * registered for both the boxed and primitive forms of boolean, double, float, int, long and
 * short. It also uses a fixed date pattern and serializeNulls. fromJson returns null for empty or
 * null text, and returns the raw text unparsed when the target is String. Any other target is
 * parsed by Gson.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talvetra.live.core.util.json.BooleanSerializer;
import com.talvetra.live.core.util.json.DoubleSerializer;
import com.talvetra.live.core.util.json.FloatSerializer;
import com.talvetra.live.core.util.json.IntSerializer;
import com.talvetra.live.core.util.json.LongSerializer;
import com.talvetra.live.core.util.json.ShortSerializer;

import java.lang.reflect.Type;

public class GsonHelper {

    private Gson gson;
    private static GsonHelper instance = new GsonHelper();

    public static GsonHelper getInstance() {
        return instance;
    }

    private GsonHelper() {
        GsonBuilder builder = new GsonBuilder();

        // Each type is registered twice because Gson looks up the boxed and primitive classes
        // separately. An int field would not pick up an adapter registered only for Integer.
        builder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        builder.registerTypeAdapter(boolean.class, new BooleanSerializer());
        builder.registerTypeAdapter(Double.class, new DoubleSerializer());
        builder.registerTypeAdapter(double.class, new DoubleSerializer());
        builder.registerTypeAdapter(Float.class, new FloatSerializer());
        builder.registerTypeAdapter(float.class, new FloatSerializer());
        builder.registerTypeAdapter(Integer.class, new IntSerializer());
        builder.registerTypeAdapter(int.class, new IntSerializer());
        builder.registerTypeAdapter(Long.class, new LongSerializer());
        builder.registerTypeAdapter(long.class, new LongSerializer());
        builder.registerTypeAdapter(Short.class, new ShortSerializer());
        builder.registerTypeAdapter(short.class, new ShortSerializer());

        // Dates are written and parsed with this pattern: month name first, then 24-hour time.
        // Text in any other pattern fails to parse as a Date.
        builder.setDateFormat("MMM d, yyyy HH:mm:ss");
        builder.serializeNulls();
        gson = builder.create();
    }

    public <T> T fromJson(String json, Type type) {
        // 目标类型为String时直接返回原文
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Example: fromJson("abc", String.class) returns "abc" even though it is not valid JSON.
        if (type.equals(String.class)) {
            return (T) json;
        }
        return gson.fromJson(json, type);
    }

}
