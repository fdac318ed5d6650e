/*
 * Wraps one private SharedPreferences file, chosen by name. Values are stored by their runtime
 * class and read back with typed getters that take a default. Each save call gathers its writes in
 * one editor and ends with apply, which updates the in-memory values at once and writes the file
 * in the background.
 */
package com.talvetra.referee.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.talvetra.referee.RefereeLog;

import java.util.Map;

public class RefereePreference {
    private SharedPreferences mSharedPreferences;

    public RefereePreference(Context context, String fileName) {
        mSharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void save(String key, Object data) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Long, Float, String, Integer and Boolean keep their own type. Anything else, such as a
        // Double 1.5, is stored as the string "1.5" and must be read with getString, because
        // getFloat on a string entry throws ClassCastException. A null data falls through to the
        // last branch, where its toString call throws.
        if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof String) {
            editor.putString(key, (String) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else {
            editor.putString(key, data.toString());
        }

        editor.apply();
    }

    public void save(ContentValues values) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        // All entries share one editor, so a single apply publishes the whole set together. The
        // type rules match the single-key save.
        for (Map.Entry<String, Object> valueEntry : values.valueSet()) {
            String key = valueEntry.getKey();
            Object object = valueEntry.getValue();

            RefereeLog.i("mira value:"+object);
            if (object instanceof Long) {
                RefereeLog.i("mira value long:"+object);
                editor.putLong(key, (long) object);
            } else if (object instanceof Float) {
                editor.putFloat(key, (float) object);
            } else if (object instanceof String) {
                editor.putString(key, (String) object);
            } else if (object instanceof Integer) {
                RefereeLog.i("mira value integer:"+object);
                editor.putInt(key, (int) object);
            } else if (object instanceof Boolean) {
                editor.putBoolean(key, (Boolean) object);
            } else {
                editor.putString(key, object.toString());
            }
        }
        editor.apply();
    }

    public long getLong(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return mSharedPreferences.getFloat(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }
}
