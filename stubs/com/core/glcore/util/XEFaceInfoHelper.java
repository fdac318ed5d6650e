// Stand-in for the bridge that hands detected faces to the 3D engine (which never runs here).
package com.core.glcore.util;

import com.core.glcore.cv.MMCVInfo;

public class XEFaceInfoHelper {
    public static void setFaceInfo(MMCVInfo info) {
    }
}
