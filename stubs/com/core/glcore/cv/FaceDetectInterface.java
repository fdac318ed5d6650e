// Stand-in for the face-aware GL filter interface of the media core.
package com.core.glcore.cv;

public interface FaceDetectInterface {
    void setMMCVInfo(MMCVInfo info);
}
