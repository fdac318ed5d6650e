// Stand-in for the native face-rig engine.
package com.welnotec.facerig;

public class FaceRig {
    public void release() { }
}
