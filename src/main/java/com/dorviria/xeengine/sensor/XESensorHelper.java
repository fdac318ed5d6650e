/*
 * Static front end for engine sensors. It holds one lazily created XEAccelerometer and two flags
 * that record which inputs the caller wants. init() must run first, because every path that
 * creates the instance needs the stored context. Pausing disables and discards the instance.
 * Resuming replays the flags on a new one, and turning either input off rebuilds the instance so
 * the other input keeps running.
 */
package com.dorviria.xeengine.sensor;

import android.content.Context;
import android.util.Log;

import com.dorviria.xeengine.XE3DEngine;

/**
 * Ar Sensor Helper
 * Usage:
 *  XESensorHelper.enableAccelerometer(boolean enabled);
 *  XESensorHelper.setAccelerometerInterval(float interval);
 */
public class XESensorHelper {

    private static final String TAG = "jni_xeengine";
    //true => 开启传感器
    private static boolean sAccelerometerEnabled;
    //罗盘
    private static boolean sCompassEnabled;
    //handle
    private static XEAccelerometer sAccelerometer;
    //context
    private static Context sContext;
    //CONTEXT 初始化
    public static void init(Context context) {
        // Must be called before any method that reaches getAccelerometer(), or that call throws.
        if (context == null) {
            throw new NullPointerException("The Context is null");
        }
        sContext = context.getApplicationContext();
        XE3DEngine.getInstance().setContext(sContext);
    }
    //onPause
    public static void onPause() {
        // With neither input enabled there is nothing registered, so the instance is left alone.
        if (sAccelerometerEnabled || sCompassEnabled) {
            getAccelerometer().disable();
            // disable() releases the sensor manager, so a fresh instance is needed on resume
            sAccelerometer = null;
        }
    }
    //onResume
    public static void onResume() {
        // getAccelerometer() creates the instance that onPause discarded.
        if (sAccelerometerEnabled) {
            getAccelerometer().enableAccelerometer();
        }
        if (sCompassEnabled) {
            getAccelerometer().enableCompass();
        }
    }
    //开启传感器
    public static void enableAccelerometer(boolean enabled) {
        Log.e(TAG, "enableAccelerometer.." + enabled);
        boolean wasEnabled = sAccelerometerEnabled;
        sAccelerometerEnabled = enabled;
        if (sAccelerometerEnabled) {
            getAccelerometer().enableAccelerometer();
        } else if (wasEnabled && sAccelerometer != null) {
            sAccelerometer.disable();
            sAccelerometer = null;
            if (sCompassEnabled) {
                getAccelerometer().enableCompass();
            }
        }
    }
    //开启罗盘
    public static void enebaleCompassEnabled(boolean enabled) {
        Log.e(TAG, "enebaleCompassEnabled.." + enabled);
        boolean wasEnabled = sCompassEnabled;
        sCompassEnabled = enabled;
        if (sCompassEnabled) {
            getAccelerometer().enableCompass();
        } else if (wasEnabled && sAccelerometer != null) {
            sAccelerometer.disable();
            sAccelerometer = null;
            if (sAccelerometerEnabled) {
                getAccelerometer().enableAccelerometer();
            }
        }
    }
    /**
     * Sets the interval of accelerometer reading in seconds.
     *
     * @param interval in seconds
     */
    public static void setAccelerometerInterval(float interval) {
        // Creates the instance if needed, so init() must have run.
        getAccelerometer().setAccelerometerInterval(interval);
    }

    /**
     * Sets the interval of compass reading in seconds.
     *
     * @param interval in seconds
     */
    public static void setCompassInterval(float interval) {
        getAccelerometer().setCompassInterval(interval);
    }


    public static XEAccelerometer getAccelerometer() {
        // Created only on first use or after onPause or a disable path has set the field to null.
        if (sAccelerometer == null) {
            if (sContext == null) {
                throw new NullPointerException("The Context is null");
            }
            sAccelerometer = new XEAccelerometer(sContext);
        }
        return sAccelerometer;
    }

    public static void setContext(Context context) {
        // Hands the context straight to native code without touching sContext.
        nativeSetContext(context);
    }

    private static native void nativeSetContext(Context context);
}
