package com.talvetra.mmutil.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Holds the application for the util packages. DEBUGGABLE follows the app's debuggable flag once
 * init has run.
 */
public class AppContext {
    public static boolean DEBUGGABLE = false;
    private static Context sContext;
    private static String sProcessName;

    public static void init(Application app) {
        sContext = app;
        DEBUGGABLE = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getPackageName() {
        return sContext.getPackageName();
    }

    /**
     * Name of the running-process entry with this pid; null when none matches.
     */
    public static String getCurrentProcessName() {
        if (sProcessName == null) {
            ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == myPid) {
                    sProcessName = info.processName;
                }
            }
        }
        return sProcessName;
    }
}
