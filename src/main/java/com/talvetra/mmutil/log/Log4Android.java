package com.talvetra.mmutil.log;

import android.util.Log;

public class Log4Android {
    private static final String TAG = "mmutil";
    private static final Log4Android instance = new Log4Android();

    public static Log4Android getInstance() {
        return instance;
    }

    public void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void e(Throwable e) {
        Log.e(TAG, "", e);
    }

    /**
     * The string is the tag when a throwable is given, else the message.
     */
    public void e(String tag, Throwable e) {
        if (e == null) {
            Log.e(TAG, String.valueOf(tag));
        } else {
            Log.e(tag, "", e);
        }
    }

    public void e(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
