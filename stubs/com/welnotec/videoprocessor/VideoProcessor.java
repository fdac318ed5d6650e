// Stand-in for the native face video processor: loads no model, detects no faces.
package com.welnotec.videoprocessor;

import unnamed.ImageFrame;
import unnamed.VideoFrame;
import unnamed.VideoFrameInfo;

public class VideoProcessor {
    public boolean loadModel(String detectModel, String alignModel) { return false; }

    public boolean process(ImageFrame frame, VideoFrame params, VideoFrameInfo info) { return false; }

    public void release() { }
}
