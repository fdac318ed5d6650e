// Stand-in for the sensor-fusion orientation provider: takes the rotation-vector sensor as is.
package com.dorviria.xeengine.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class ImprovedOrientationSensorProvider {
    private final float[] mQuat = {1, 0, 0, 0};

    public ImprovedOrientationSensorProvider(SensorManager sensorManager) {
    }

    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getQuaternionFromVector(mQuat, event.values);
        }
    }

    public void getQuaternion(Quaternion quaternion) {
        quaternion.set(mQuat);
    }
}
