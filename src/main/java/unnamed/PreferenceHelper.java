/*
 * Wraps one named, private SharedPreferences file of the application. Each call to open builds a
 * new wrapper over that file. Writes go through typed put methods that commit at once and swallow
 * errors, and reads return the caller's default when a lookup throws.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.talvetra.molive.kuso.AppContext;

public class PreferenceHelper {

    private SharedPreferences preferences = null;

    private PreferenceHelper(String name) {
        // Uses the application object from AppContext, so the wrapper never holds an activity
        // context.
        preferences = AppContext.getInstance().getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PreferenceHelper open(String name) {
        return new PreferenceHelper(name);
    }

    public boolean hasKey(String key) {
        return preferences.contains(key);

    }

    public void putInt(String key, int val) {
        try {
            Editor edit = preferences.edit();
            edit.putInt(key, val);
            // commit writes synchronously on the calling thread. Any exception is ignored, so
            // callers cannot tell that a write failed.
            edit.commit();
        } catch (Exception ex) {
        }

    }

    public void putString(String key, String val) {
        try {
            Editor edit = preferences.edit();
            edit.putString(key, val);
            edit.commit();
        } catch (Exception ex) {
        }

    }

    public void putBoolean(String key, boolean val) {
        try {
            Editor edit = preferences.edit();
            edit.putBoolean(key, val);
            edit.commit();
        } catch (Exception ex) {
        }

    }

    public void putFloat(String key, float val) {
        try {
            Editor edit = preferences.edit();
            edit.putFloat(key, val);
            edit.commit();
        } catch (Exception ex) {
        }
    }

    public void putLong(String key, long val) {
        try {
            Editor edit = preferences.edit();
            edit.putLong(key, val);
            edit.commit();
        } catch (Exception ex) {
        }
    }

    /**
     * Dispatches on the runtime type. A null value is ignored, which leaves any existing entry in
     * place, and other types such as Double are stored as their toString text.
     */
    public void put(String key, Object val) {
        if (val == null) {
            return;
        }
        try {
            if (val instanceof Long) {
                putLong(key, (Long) val);
            } else if (val instanceof Float) {
                putFloat(key, (Float) val);

            } else if (val instanceof String) {
                putString(key, (String) val);

            } else if (val instanceof Integer) {
                putInt(key, (Integer) val);

            } else if (val instanceof Boolean) {
                putBoolean(key, (Boolean) val);

            } else {
                putString(key, val.toString());
            }
        } catch (Exception e) {

        }
    }

    public String getString(String key, String defValue) {
        try {
            // A value stored under a different type makes the platform throw ClassCastException,
            // which is turned into defValue.
            return preferences.getString(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public long getLong(String key, Long defValue) {
        try {
            return preferences.getLong(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public int getInt(String key, Integer defValue) {
        try {
            return preferences.getInt(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    public boolean getBoolean(String key, Boolean defValue) {
        try {
            return preferences.getBoolean(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * Removes every key in this file, not only keys written through this wrapper.
     */
    public void clear() {
        try {
            Editor e = preferences.edit();
            e.clear();
            e.commit();
        } catch (Exception ex) {

        }
    }

}
