/*
 * Loads the beauty native libraries when the class initializes and exposes one static call that
 * hands face points and an RGBA float buffer to native drawing.
 */
package com.welnotec.beauty;

import unnamed.LibConfig;

public class BeautyProcessor {
    static  {
        // LibConfig picks the library set; on each path the libraries mmcv_api_beauty depends on
        // are loaded before it.
        if (LibConfig.isWelnoTecBaseEnabled()) {
            System.loadLibrary("WelnoTecBase");
            System.loadLibrary("mmcv_api_beauty");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mmcv");
            System.loadLibrary("mmcv_api_beauty");
        }
    }

    public BeautyProcessor() {
    }

    public static void drawChangeFace(float[] pts, float[] rgba, int width, int height, int widthStep, int mode) {
        nativeDrawChangeFace(pts, rgba, width, height, widthStep, mode);
    }

    static private native void nativeDrawChangeFace(float[] pts, float[] rgba, int width, int height, int widthStep, int mode);
}
