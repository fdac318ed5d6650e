package unnamed;

import android.content.Context;

/**
 * Preferences of the IM classes.
 */
public class ry {

    private static final String NAME = "im_preference";

    public static void a(String key, String value) {
        qw.a().c().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void a(String key, int value) {
        qw.a().c().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
