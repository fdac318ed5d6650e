/*
 * Forwards static putInt, putString and getString calls to one lazily created instance. It is
 * built with double-checked locking on a volatile field, so at most one instance exists. The
 * constructor calls AppConfig.getInstance() first, then opens a PreferenceHelper store named after
 * this class plus a fixed suffix.
 */
package unnamed;

public class ConfigStore {
    private static volatile ConfigStore instance;

    PreferenceHelper prefs;

    protected static ConfigStore getInstance() {
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    protected ConfigStore() {
        AppConfig.getInstance();

        prefs = PreferenceHelper.open(ConfigStore.class.getName() + "_xxx");

    }

    public static void putInt(String key, int value) {
        getInstance().prefs.putInt(key, value);
    }

    public static void putString(String key, String value) {
        getInstance().prefs.putString(key, value);
    }

    public static String getString(String key, String _default) {
        return getInstance().prefs.getString(key, _default);
    }
}
