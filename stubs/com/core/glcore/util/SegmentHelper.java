// Stand-in for the native body segmentation helper: segments nothing.
package com.core.glcore.util;

public class SegmentHelper {
    public static void setModelPath(String path) { }

    public static void setWidth(int width) { }

    public static void setHeight(int height) { }

    public static void setRotateDegree(int degree) { }

    public static void setRestoreDegree(int degree) { }

    public static void setIsFrontCamera(boolean front) { }

    public static void release() { }
}
