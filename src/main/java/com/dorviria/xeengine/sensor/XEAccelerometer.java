/*
 * Forwards device motion to the native engine along two paths. The accelerometer path has this
 * object listen for accelerometer events, adjust x and y for the screen, and call the native
 * method directly. The compass path has a static nested listener receive gyroscope and
 * rotation-vector events. That listener feeds them to a shared static orientation provider and
 * posts the resulting quaternion to the engine through its event queue. The constructor resolves
 * every sensor once, and disable() releases all of them, leaving the instance without a sensor
 * manager.
 */
package com.dorviria.xeengine.sensor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.dorviria.xeengine.XE3DEngine;

/**
 * Wrapper class for accelerometer input event
 */
public class XEAccelerometer implements SensorEventListener {

    private static final String TAG = "jni_xeengine";
    private SensorManager mSensorManager;
    private Context mContext;
    private Sensor mAccelerometer;           //加速度传感器
    private Sensor sensorGrav;           //陀螺仪
    private Sensor sensorRoat;           //旋转矢量传感器

    /**
     * Read once in the constructor from the default display; any value other than
     * Surface.ROTATION_0 makes onSensorChanged swap and negate the raw x and y axes.
     */
    private int mNaturalOrientation;  //物理方向
    /**
     * Static, so it is shared by every instance and reachable from the static nested listener.
     * Each constructor replaces it, and disable() clears it, after which quaternion events are
     * ignored.
     */
    private static ImprovedOrientationSensorProvider provider;
    private QuaternionSensorEventListener sensorEventListener;

    public XEAccelerometer(Context context){
        mContext = context.getApplicationContext();
        mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service, every sensor field and the provider stay null.
        if( mSensorManager != null ) {
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            provider = new ImprovedOrientationSensorProvider(mSensorManager);
            sensorGrav = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);//陀螺仪
            sensorRoat = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);//方向
        }

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            mNaturalOrientation =  wm.getDefaultDisplay().getOrientation();
        }
    }

    public void enableAccelerometer() {
                mSensorManager.registerListener(XEAccelerometer.this, mAccelerometer,
                        SensorManager.SENSOR_DELAY_GAME);
    }

    public void enableCompass() {

        // One listener is reused for both sensors, so both feed the same provider. A sensor the
        // device lacks is skipped rather than registered.
        if (sensorEventListener == null) {
            sensorEventListener = new QuaternionSensorEventListener();
        }
        if (null != sensorGrav) {
            mSensorManager.registerListener(sensorEventListener, sensorGrav,
                    SensorManager.SENSOR_DELAY_GAME);
        }
        if (null != sensorRoat) {
            mSensorManager.registerListener(sensorEventListener, sensorRoat,
                    SensorManager.SENSOR_DELAY_GAME);
        }

    }

    public void setAccelerometerInterval(final float interval) {
                // The interval in seconds becomes the sampling period in microseconds: 0.02 s
                // gives 20000.
                mSensorManager.registerListener(XEAccelerometer.this, mAccelerometer,
                        (int)(interval * 1000000));
    }

    public void setCompassInterval(final float interval) {
    }

    /**
     * Unregisters this object from all of its sensors, then the quaternion listener from each of
     * its two sensors, and finally drops the manager, so the enable methods cannot be used on this
     * instance afterwards.
     */
    public void disable() {
        if (mSensorManager != null) {

            mSensorManager.unregisterListener(XEAccelerometer.this);
            if (null != sensorEventListener) {
                mSensorManager.unregisterListener(sensorEventListener, sensorGrav);
                mSensorManager.unregisterListener(sensorEventListener, sensorRoat);
                sensorEventListener = null;
            }
            mSensorManager = null;
        }
        sensorGrav = null;
        sensorRoat = null;
        provider = null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onSensorChanged(SensorEvent event) {
        // This object is only registered for the accelerometer, so no other sensor type is
        // handled.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];

                int screenOrientation = mContext.getResources().getConfiguration().orientation;
                // Raw axes are remapped only when the display did not start at ROTATION_0. For
                // example, in landscape the raw values (1, 2, 3) become x = -2, y = 1, z = 3.
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE
                        && mNaturalOrientation != Surface.ROTATION_0) {
                    x = -event.values[1];
                    y = event.values[0];
                } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT
                        && mNaturalOrientation != Surface.ROTATION_0) {
                    x = event.values[1];
                    y = -event.values[0];
                }

                int rotation = 0;
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    rotation = wm.getDefaultDisplay().getRotation();
                }

                // The current rotation is read on every event. At 180 or 270 degrees both axes
                // flip, so (1, 2) is sent as (-1, -2); z is never changed.
                if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
                    x = -x;
                    y = -y;
                }

                // Readings are dropped, not buffered, while the engine is stopped.
                if (XE3DEngine.getInstance().isRunning()) {
                    nativeOnSensorChanged(x, y, z, event.timestamp);
                }
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // NOOP
    }

    private static native void nativeOnSensorChanged(float x, float y, float z, long timestamp);

    private static native void nativeSensorQuatUpdate(float w, float x, float y, float z);

    public static class QuaternionSensorEventListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Returns early when the engine is stopped or disable() has cleared the provider.
            if (!XE3DEngine.getInstance().isRunning() || null == provider) {
                return;
            }
            provider.onSensorChanged(event);
            // A new quaternion is created for each event because the posted runnable reads it
            // later, after further events may have arrived.
            final Quaternion quaternion = new Quaternion();
            provider.getQuaternion(quaternion);
            // The native update is posted to the engine's queue instead of being called here, with
            // the z component sign flipped.
            if (XE3DEngine.getInstance().isRunning())
                XE3DEngine.getInstance().queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        nativeSensorQuatUpdate(quaternion.getW(), quaternion.getX(),
                                quaternion.getY(), -quaternion.getZ());
                    }
                });


        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
