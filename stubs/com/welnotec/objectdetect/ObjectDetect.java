// Stand-in for the native object-detection library; loads nothing and detects nothing.
package com.welnotec.objectdetect;

import unnamed.ImageFrame;
import unnamed.ObjectDetectOptions;
import unnamed.ObjectDetectResult;

public class ObjectDetect {
    public boolean a(String modelPath) {
        return false;
    }

    public boolean a(byte[] model) {
        return false;
    }

    public void a(ImageFrame frame, ObjectDetectOptions options, ObjectDetectResult result) {
    }

    public void b() {
    }
}
