// Stand-in for the native body segmentation helper: holds its settings, segments nothing.
package com.core.glcore.util;

public class SegmentHelper {
    private static String sModelPath;
    private static int sWidth, sHeight, sRotateDegree, sRestoreDegree;
    private static boolean sFront;

    public static void setModelPath(String path) { sModelPath = path; }

    public static void setWidth(int width) { sWidth = width; }

    public static void setHeight(int height) { sHeight = height; }

    public static void setRotateDegree(int degree) { sRotateDegree = degree; }

    public static void setRestoreDegree(int degree) { sRestoreDegree = degree; }

    public static void setIsFrontCamera(boolean front) { sFront = front; }

    public static void release() { sModelPath = null; }
}
