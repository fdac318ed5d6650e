/*
 * Wraps one Gson instance, created when the class loads, which AccountJsonDelegate uses to save
 * and load accounts. toJson serializes, and the two fromJson overloads take a Class or a
 * reflective Type. Both return null for empty or null text and return the text unparsed for a
 * String target. Everything else goes to Gson. Only booleans get a custom adapter here.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talvetra.live.core.util.json.BooleanSerializer;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重用的Gson类
 *
 * 配置好DateTime类型时间解析方式
 * 注册好Boolean序列化器
 */

public class SimpleGson {
    private Gson gson;
    private static SimpleGson instance = new SimpleGson();
    public static SimpleGson getInstance() {
        return instance;
    }

    private SimpleGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        builder.registerTypeAdapter(boolean.class, new BooleanSerializer());
        // Dates are written and parsed with this pattern, so stored account dates must match it to
        // load back.
        builder.setDateFormat("MMM d, yyyy HH:mm:ss");
        builder.serializeNulls(); //保留null属性
        gson = builder.create();
    }

    public String toJson(Object o) {
        return gson.toJson(o);
    }

    public <T> T fromJson(String json, Class<T> type) {
        // 目标类型为String时直接返回原文
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        if (type.equals(String.class)) {
            return (T) json;
        }
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Type type) {
        // 目标类型为String时直接返回原文
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        if (type.equals(String.class)) {
            return (T) json;
        }
        return gson.fromJson(json, type);
    }

    /**
     * True only for text that parses as a JSON object. An array such as "[1]" or a bare number
     * returns false.
     */
    public static boolean isValidJson(String json) {
        try {
            new JSONObject(json);
            return true;
        } catch(JSONException ex) {
            return false;
        }
    }
}
