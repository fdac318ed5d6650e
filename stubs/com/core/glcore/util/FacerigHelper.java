// Stand-in for the native face-rig helper: off.
package com.core.glcore.util;

import com.core.glcore.cv.FaceRigDataInfo;
import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;

public class FacerigHelper {
    public static boolean isUseFacerig() { return false; }

    public static FaceRigDataInfo process(MMFrameInfo frame, MMParamsInfo params) { return null; }
}
