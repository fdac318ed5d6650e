/*
 * Camera preview client that renders each frame through an AgoraCameraRender into up to three EGL
 * targets: a dummy screen, the display surface and an extra texture surface. Other threads hand in
 * surfaces and pause state under syncObj and mPauseSync. Each frame picks these up first in
 * updateEglScreen, which rebuilds the EGL surfaces. After drawing, the framebuffer texture and the
 * dummy context go to an optional listener. startPreview creates the camera texture and the
 * processing thread.
 */
package com.talvetra.moment;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;

import com.core.glcore.config.MRConfig;
import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.Size;
import com.core.glcore.gl.EGL14Wrapper;
import com.core.glcore.util.CameraUtil;
import com.talvetra.moment.recorder.AgoraRecorder;
import com.talvetra.moment.render.AgoraCameraRender;

public class AgoraVideoClient extends VideoClient {


    private AgoraCameraRender mAgroaRender;

    public void setRenderTextureListener(AgoraRecorder.RenderTextureListener renderTextureListener) {
        mRenderTextureListener = renderTextureListener;
    }

    private AgoraRecorder.RenderTextureListener mRenderTextureListener;

    /**
     * Set when a new display surface arrives; it is cleared only once an EGL surface has been
     * built for that surface.
     */
    private boolean mNeedUpdateSurface = false;
    /**
     * While true, frames still go to the dummy screen and the texture surface, but not to the
     * display surface.
     */
    private boolean mNeedPause = false;
    private Object mPauseSync = new Object();
    /**
     * Value loaded into the inherited lost-frame counter after each camera switch.
     */
    private final int LostFRameNumWhenSwitch = 4;

    public AgoraVideoClient(MRCoreParameters coreParameters) {
        super(coreParameters);
    }

    /**
     * Make Object mSurface effective
     */
    public void updateSurface(Object mSurface) {
        // Only records the surface; the EGL surface is built later, in the next rendingImage call.
        synchronized (syncObj) {
            this.mScreenTexture = mSurface;
            mNeedUpdateSurface = true;
        }
    }


    @Override
    public Size updateVisualSize() {

        synchronized (syncObj) {
            // Passes the preview size, camera rotation and visual size to
            // CameraUtil.rescalAspectRatio, stores the returned size as the video size, and
            // resizes the render using the camera facing and rotation.
            Size transSize = CameraUtil.rescalAspectRatio(
                    new Size(mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight)
                    , mCamera.getCameraRotation(),
                    new Size(mrCoreParameters.visualWidth, mrCoreParameters.visualHeight),
                    false);
            mrCoreParameters.videoWidth = transSize.getWidth();
            mrCoreParameters.videoHeight = transSize.getHeight();

            mRender.updateRenderSize(transSize, mCamera.isFront(), mCamera.getCameraRotation());
            return transSize;
        }
    }

    @Override
    public void startPreview(Object objTexture) {

        synchronized (syncObj) {
            // A second call while previewing changes nothing.
            if (isPreviewing)
                return;
            mScreenTexture = objTexture;
            mCameraTexture = mRender.createTexture();
            // Pixel count of one preview frame; for example, 1280 x 720 gives 921600.
            planerSize = (mrCoreParameters.previewVideoWidth) * (mrCoreParameters.previewVideoHeight);
            updateVisualSize();

            boolean ret = mCamera.startPreview(mCameraTexture);
            // The error callback is set even when startPreview fails; a later camera error reports
            // -303 with the camera's code and marks isCameraError.
            mCamera.setOnCameraErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    if (mOnErrorListener != null)
                        mOnErrorListener.onError(null, -303, error);
                    isCameraError = true;
                }
            });

            // On failure the error is reported with code 0, no processing thread starts and
            // isPreviewing stays false, so a later call tries again.
            if (!ret) {
                if (mOnErrorListener != null)
                    mOnErrorListener.onError(null, -303, 0);
                return;
            }

            // Frame processing gets its own looper thread; isPreviewing is set last, only after
            // all setup has succeeded.
            mPreviewDataProcessThread = new HandlerThread("previewDataProcess");
            mPreviewDataProcessThread.start();
            mPreviewProcessHandler = new Handler(mPreviewDataProcessThread.getLooper());
            isPreviewing = true;
        }
    }

    @Override
    public void initInternalParamter(MRCoreParameters coreParameters) {
        super.initInternalParamter(coreParameters);

        // Any render made by the base initialisation is released before being replaced, so after
        // this call mRender and mAgroaRender refer to the same object.
        if (mRender != null) {
            mRender.release();
            mRender = null;
        }

        mAgroaRender = new AgoraCameraRender(coreParameters);
        mRender = mAgroaRender;
    }

    @Override
    protected void rendingImage() {
        // Skips the whole frame, listener included, while the inherited lost-frame check returns
        // true.
        if (checkSwitchCameraLostFrame())
            return;

        synchronized (syncObj) {
            // Surface changes made from other threads take effect here, under syncObj, before any
            // drawing.
            updateEglScreen();
            long endtime, start_time = System.currentTimeMillis();

            // mPauseSync is held for the whole draw, so pause and resume cannot change mNeedPause
            // partway through a frame.
            synchronized (mPauseSync) {
                if (mDummyScreen != null) {
                    mDummyScreen.makeCurrent();
                    mRender.drawFrame(0);
                    // The dummy screen swaps only when it is the sole screen target, that is, when
                    // there is no display surface or drawing is paused.
                    if (mEGLScreen == null || mNeedPause) {
                        mDummyScreen.swapBuffer();
                    }
                }

                if (!mNeedPause) {
                    if (mEGLScreen != null) {
                        mEGLScreen.makeCurrent();
                        mRender.drawCodecFrame();
                        mEGLScreen.swapBuffer();
                    }
                }

                // endtime covers the dummy and display screens; offsettime below is the extra time
                // spent on the texture surface. Both are passed to the statistics.
                endtime = System.currentTimeMillis() - start_time;

                if (textureScreen != null) {
                    textureScreen.makeCurrent();
                    mRender.drawCodecFrame();
                    textureScreen.swapBuffer();
                }

                long offsettime = (System.currentTimeMillis() - start_time) - endtime;
                doStatusStatistics(endtime, offsettime);
            }
        }

        if (mRenderTextureListener != null && mDummyScreen != null) {
            // For 90 or 270 degree camera data, width and height are swapped: a 1280 x 720 preview
            // is reported as 720 x 1280.
            if (mrCoreParameters.cameraDataRotation == 90 ||
                    mrCoreParameters.cameraDataRotation == 270)
                mRenderTextureListener.onRenderTexture(mAgroaRender.getFrameBufferTextureId(),
                        mDummyScreen.mEGLContext,
                        mrCoreParameters.previewVideoHeight,
                        mrCoreParameters.previewVideoWidth);
            else

                mRenderTextureListener.onRenderTexture(mAgroaRender.getFrameBufferTextureId(),
                        mDummyScreen.mEGLContext,
                        mrCoreParameters.previewVideoWidth,
                        mrCoreParameters.previewVideoHeight);
        }


    }

    @Override
    public boolean switchCamera(int rotation, MRConfig mConfig) {
        boolean ret = super.switchCamera(rotation, mConfig);
        // The counter is loaded whatever the base switch returned.
        mLostImageCntWhenSwitchCamera = LostFRameNumWhenSwitch;
        return ret;
    }

    public void pause() {
        synchronized (mPauseSync) {
            mNeedPause = true;
        }
    }

    public void resume() {
        synchronized (mPauseSync) {
            mNeedPause = false;
        }
    }

    public boolean getPauseStatus() {
        return mNeedPause;
    }

    /**
     * for release preview surface canvas size
     */
    public void clearSurface() {

        // Dropping the surface leaves the existing EGL surface in place; setting mNeedPause stops
        // drawing to it until updateSurface supplies a surface and a new EGL surface is built.
        synchronized (syncObj) {
            mScreenTexture = null;
        }

        synchronized (mPauseSync) {
            mNeedPause = true;
        }
    }

    private void updateEglScreen() {
        // Runs only from rendingImage under syncObj. If the dummy screen or the surface is still
        // missing, the old EGL surface is released but mNeedUpdateSurface stays set, so the build
        // is retried on the next frame; a successful build also ends any pause.
        if (mNeedUpdateSurface) {
            if (mEGLScreen != null) {
                mEGLScreen.releaseEgl();
                mEGLScreen = null;
            }

            if (mDummyScreen != null && mScreenTexture != null) {
                mEGLScreen = new EGL14Wrapper();
                mEGLScreen.createScreenEgl(mDummyScreen.mEGLContext, mScreenTexture);
                mNeedUpdateSurface = false;
                mNeedPause = false;
                updateVisualSize();
            }
        }

        // Same pattern for the texture target, except that a null texture only releases the old
        // surface and clears the flag.
        if (mNeedUpdateAgoraTexture) {
            if (textureScreen != null) {
                textureScreen.releaseEgl();
                textureScreen = null;
            }

            if (agroTexture != null) {
                // Without a dummy context the method returns with the flag still set, so the build
                // is retried on the next frame.
                if (mDummyScreen == null)
                    return;
                textureScreen = new EGL14Wrapper();
                textureScreen.createScreenEgl(mDummyScreen.mEGLContext, agroTexture);
            }

            mNeedUpdateAgoraTexture = false;
        }
    }

    public void setAgroTexture(Object mObject) {

        synchronized (syncObj) {
            // Like updateSurface, this only records the texture; its EGL surface is built on the
            // next frame.
            mNeedUpdateAgoraTexture = true;
            agroTexture = mObject;
        }
    }

    private boolean mNeedUpdateAgoraTexture = false;
    private EGL14Wrapper textureScreen = null;
    private Object agroTexture = null;

}
