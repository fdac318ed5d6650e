package com.talvetra.live.core.util;

import android.util.Log;

/**
 * Logger tagged by a name or by an object's class.
 */
public class Log4Android {
    private static Log4Android instance;
    private final String tag;

    public Log4Android(String tag) {
        this.tag = tag;
    }

    public Log4Android(Object owner) {
        this(owner.getClass().getSimpleName());
    }

    public static synchronized Log4Android getInstance() {
        if (instance == null) {
            instance = new Log4Android("Log4Android");
        }
        return instance;
    }

    /**
     * A throwable is logged as an error with its stack trace.
     */
    public void log(Object msg) {
        if (msg instanceof Throwable) {
            logError((Throwable) msg);
        } else {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public void logDebug(String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void logError(Throwable e) {
        Log.e(tag, "", e);
    }
}
