package com.talvetra.mmutil.task;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs runnables on the main thread. Runnables posted under a tag can all be dropped at once with
 * cancelAllRunnables(tag).
 */
public class MomoMainThreadExecutor {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelayed(Object tag, Runnable runnable, long delayMillis) {
        handler.postAtTime(runnable, tag, SystemClock.uptimeMillis() + delayMillis);
    }

    public static void cancelAllRunnables(Object tag) {
        handler.removeCallbacksAndMessages(tag);
    }
}
