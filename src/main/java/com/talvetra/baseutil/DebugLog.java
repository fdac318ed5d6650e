package com.talvetra.baseutil;

import android.util.Log;

/**
 * Debug logging for the player's log helpers.
 */
public class DebugLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
