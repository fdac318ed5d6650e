/*
 * Sends info, warning and error messages to the shared Android logger under one tag. Every call is
 * dropped while the static debugger flag is false, so nothing is logged until a caller sets it.
 */
package com.talvetra.momodns.utils;

import com.talvetra.mmutil.log.Log4Android;

public class DnsLogger {

    public static final String TAG = "MomoDns";
    public static boolean debugger;

    public static void i(String msg) {
        if (debugger) {
            Log4Android.getInstance().i(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (debugger) {
            Log4Android.getInstance().w(TAG, msg);
        }
    }

    public static void e(Throwable e) {
        if (debugger) {
            Log4Android.getInstance().e(TAG, null, e);
        }
    }

    public static void e(String message, Throwable e) {
        if (debugger) {
            Log4Android.getInstance().e(TAG, message, e);
        }
    }


}
