// Stand-in for the native body landmark detector: off, finds no bodies.
package com.core.glcore.util;

import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.BodyLandmarkInfo;

public class BodyLandHelper {
    public static void setModelPath(String path) { }

    public static boolean isUseBodyLand() { return false; }

    public static boolean rightHardware() { return false; }

    public static void process(MMFrameInfo frame, MMParamsInfo params, BodyLandmarkInfo result) {
    }

    public static List<float[]> transBodyInfos(BodyLandmarkInfo info) {
        return new ArrayList<>();
    }
}
