// Stand-in for the media core's camera device interface.
package com.core.glcore.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.core.glcore.config.MRConfig;

public interface ICamera {

    interface ICameraDataCallback {
        void onData(byte[] data);
    }

    interface onCameraSetListener {
    }

    boolean prepare(int cameraId, MRConfig config);

    boolean switchCamera(int cameraId, MRConfig config);

    boolean resetCamera(int cameraId, MRConfig config);

    boolean startPreview(SurfaceTexture texture);

    void stopPreview();

    void setCameraDataCallback(ICameraDataCallback callback);

    void setOnCameraErrorCallback(Camera.ErrorCallback callback);

    void setOnCameraSetListener(onCameraSetListener listener);

    void focusOnRect(Rect rect, Camera.AutoFocusCallback callback);

    void setFlashMode(String mode);

    void takePicture(Camera.PictureCallback callback);

    int getCameraRotation();

    boolean isFront();

    boolean isSupportFlashAutoMode();

    boolean isSupportFlashOnMode();

    boolean isSupportFlashTorchMode();
}
