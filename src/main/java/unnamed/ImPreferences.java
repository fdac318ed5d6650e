package unnamed;

import android.content.Context;

import com.talvetra.mmutil.app.AppContext;

/**
 * Preferences of the IM classes.
 */
public class ImPreferences {

    private static final String NAME = "im_preference";

    public static void put(String key, String value) {
        AppContext.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void put(String key, int value) {
        AppContext.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
