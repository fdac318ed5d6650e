/*
 * Forwards static putValue and getValue to one lazily created instance. Its PreferenceHelper store
 * is opened under this class's fully qualified name.
 */
package unnamed;

public class SharedPrefs {
    private static SharedPrefs instance;

    PreferenceHelper prefs;

    protected static SharedPrefs getInstance() {
        if (instance == null) {
            synchronized (SharedPrefs.class) {
                if (instance == null) {
                    instance = new SharedPrefs();
                }
            }
        }
        return instance;
    }

    protected SharedPrefs() {
        prefs = PreferenceHelper.open(SharedPrefs.class.getName());
    }

    public static void putValue(String key, String value) {
        getInstance().prefs.putString(key, value);
    }

    public static String getValue(String key, String _default) {
        return getInstance().prefs.getString(key, _default);
    }
}
