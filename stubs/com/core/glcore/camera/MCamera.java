// Stand-in for the camera device: opens nothing and delivers no frames.
package com.core.glcore.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.core.glcore.config.MRConfig;
import com.core.glcore.config.MRCoreParameters;

public class MCamera implements ICamera {
    private boolean mFront = true;

    public MCamera(MRCoreParameters parameters) {
    }

    public boolean prepare(int cameraId, MRConfig config) { return true; }

    public boolean switchCamera(int cameraId, MRConfig config) {
        mFront = !mFront;
        return true;
    }

    public boolean resetCamera(int cameraId, MRConfig config) { return true; }

    public boolean startPreview(SurfaceTexture texture) { return true; }

    public void stopPreview() { }

    public void setCameraDataCallback(ICameraDataCallback callback) { }

    public void setOnCameraErrorCallback(Camera.ErrorCallback callback) { }

    public void setOnCameraSetListener(onCameraSetListener listener) { }

    public void focusOnRect(Rect rect, Camera.AutoFocusCallback callback) { }

    public void setFlashMode(String mode) { }

    public void takePicture(Camera.PictureCallback callback) { }

    public int getCameraRotation() { return 90; }

    public boolean isFront() { return mFront; }

    public boolean isSupportFlashAutoMode() { return false; }

    public boolean isSupportFlashOnMode() { return false; }

    public boolean isSupportFlashTorchMode() { return false; }
}
