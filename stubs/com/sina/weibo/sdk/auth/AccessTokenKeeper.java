// Stand-in for the Weibo SDK's token store (not served): the token lives in its own preferences file.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
