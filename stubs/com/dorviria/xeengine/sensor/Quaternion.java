// Stand-in for the sensor-fusion library's quaternion.
package com.dorviria.xeengine.sensor;

public class Quaternion {
    private final float[] q = {1, 0, 0, 0};

    void set(float[] wxyz) {
        System.arraycopy(wxyz, 0, q, 0, 4);
    }

    public float getW() { return q[0]; }
    public float getX() { return q[1]; }
    public float getY() { return q[2]; }
    public float getZ() { return q[3]; }
}
