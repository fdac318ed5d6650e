// Stand-in for the native bareness detector: loads no model, finds nothing.
package com.welnotec.barenessdetect;

import unnamed.BarenessResult;
import unnamed.BaseParams;
import unnamed.ImageFrame;

public class BarenessDetect {
    public boolean loadModel(byte[] model) { return false; }

    public boolean processFrame(ImageFrame frame, BaseParams params, BarenessResult result) {
        result.status = 0;
        return false;
    }

    public void release() { }
}
