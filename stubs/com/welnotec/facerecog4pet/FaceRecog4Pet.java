// Stand-in for the native pet face recogniser: loads no model, finds no face.
package com.welnotec.facerecog4pet;

import unnamed.FaceFeatureResult;
import unnamed.ImageFrame;
import unnamed.VideoFrame;

public class FaceRecog4Pet {
    public boolean loadModel(byte[] model, byte[] weights, byte[] config) { return false; }

    public void detect(ImageFrame frame, VideoFrame params, FaceFeatureResult result) {
        result.status = -1;
    }

    public float[] getFeature() { return new float[0]; }

    public void release() { }
}
