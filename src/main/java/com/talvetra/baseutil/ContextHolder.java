package com.talvetra.baseutil;

import android.content.Context;

/**
 * Keeps the application context for the base utils.
 */
public class ContextHolder {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
