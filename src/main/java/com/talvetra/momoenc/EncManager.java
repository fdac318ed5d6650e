/*
 * Holds process-wide encryption settings as static state: the application Context and an IEnConfig
 * that starts as DefaultEnConfig. Other classes read the settings through getEnConfig and
 * isOpenEncVersion.
 */
package com.talvetra.momoenc;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talvetra.mdlog.MDLog;
import com.talvetra.momoenc.config.DefaultEnConfig;
import com.talvetra.momoenc.config.IEnConfig;

/**
 * 加解密管理类
 */
public class EncManager {
    public static final String TAG = "momoenc";
    @NonNull
    private static IEnConfig iEnConfig = new DefaultEnConfig();
    public static Context sContext;

    public static IEnConfig getEnConfig() {
        return iEnConfig;
    }

    /**
     * Sets only the Context and keeps whichever config is current.
     */
    public static void init(Context context) {
        sContext = context;
    }

    /**
     * Replaces both the Context and the config used by every later getEnConfig call.
     */
    public static void init(Context context, IEnConfig enconfig) {
        sContext = context;
        iEnConfig = enconfig;
    }

    public static void logException(Throwable e) {
        MDLog.printErrStackTrace(TAG, e);
    }

    public static boolean isOpenEncVersion(){
        return iEnConfig.isOpenEnc();
    }
}
