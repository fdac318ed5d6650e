/*
 * Routes the camera preview through an AgoraVideoClient and does no recording. initVideoClient
 * creates the client and also stores it as the inherited mVideoClient. The surface setters keep a
 * weak reference to the SurfaceTexture under the inherited syncOp lock, and startPreview hands
 * that texture to the client. The pause, resume and listener calls forward to the client and do
 * nothing before initVideoClient or after release. The record start, stop and listener overrides
 * do nothing, and stopRecording returns null.
 */
package com.talvetra.moment.recorder;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.support.annotation.Nullable;

import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.util.Log4Cam;
import com.talvetra.moment.AgoraVideoClient;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.model.VideoFragment;

import java.lang.ref.WeakReference;

public class AgoraRecorder  extends MomoRecorder{
    //======================================================================
    // AGORA Recoeder

    AgoraVideoClient	mAgroClient;
    /**
     * A weak reference does not keep the texture alive, so startPreview() fails if the texture has
     * been collected.
     */
    private WeakReference<SurfaceTexture> agoraHolder;

    /**
     * The listener is kept so that one set before initVideoClient is still handed to the client
     * when the client is created.
     */
    RenderTextureListener mRenderTextureListener;

    public void setRenderTextureListener(RenderTextureListener listener) {
        mRenderTextureListener = listener;
        if (mAgroClient != null)
            mAgroClient.setRenderTextureListener(listener);
    }

    public void setTextureObj(Object obj){
        if (mAgroClient != null && obj != null){
            mAgroClient.setAgroTexture(obj);
        }
    }

    public void pause(){


        if(mAgroClient!=null){
            mAgroClient.pause();
        }

    }

    public boolean getPauseStatus(){
        if(mAgroClient!=null){
            return mAgroClient.getPauseStatus();
        }
        // With no client, this reports not paused.
        return false;
    }

    public void clearSurface(){
        if(mAgroClient!=null){
            mAgroClient.clearSurface();
        }
    }

    public void resume(){
        if(mAgroClient!=null){
            mAgroClient.resume();
        }
    }

    public void updateSurface(final SurfaceTexture surfaceTexture) {
        synchronized (syncOp) {
            if (mAgroClient != null) {
                // The old reference is cleared before it is replaced. Unlike setPreviewDisplay,
                // this only stores the texture when a client exists.
                if (agoraHolder != null)
                    agoraHolder.clear();
                agoraHolder = new WeakReference<>(surfaceTexture);
                mAgroClient.updateSurface(surfaceTexture);
            }
        }
    }



    public void startPreview(SurfaceTexture surfaceTexture) {
        synchronized (syncOp) {
            // The texture is stored even when no client exists yet, so a later startPreview() can
            // use it.
            agoraHolder = new WeakReference<>(surfaceTexture);
            if (mVideoClient != null) {
                mVideoClient.startPreview(surfaceTexture);
            }
        }
    }

    @Override
    public void startPreview() throws Exception {
        synchronized (syncOp) {
            try {
                // A missing or collected surface throws. The catch logs the message and rethrows
                // the same error.
                if (agoraHolder == null || agoraHolder.get() == null)
                    throw new Exception("Invalid surfaceHolder");
                mVideoClient.startPreview(agoraHolder.get());
            } catch (Throwable e) {
                Log4Cam.e(e.getMessage());
                throw e;
            }
        }
    }

    @Override
    public void initVideoClient(MRCoreParameters coreParameters) {
        mAgroClient = new AgoraVideoClient(coreParameters);
        // Both fields point to the same object, so base-class calls on mVideoClient reach the
        // Agora client.
        mVideoClient = mAgroClient;
        if (mRenderTextureListener != null)
            mAgroClient.setRenderTextureListener(mRenderTextureListener);
    }

    public void setPreviewDisplay(SurfaceTexture surfaceTexture) {
        synchronized (syncOp) {
            agoraHolder = new WeakReference<>(surfaceTexture);
        }
    }

    @Override
    public void setOnRecordStartedListener(MRecorderActions.OnRecordStartListener onRecordStartListener) {
        return;
    }

    @Override
    public void setOnRecordStoppedListener(MRecorderActions.OnRecordStoppedListener onRecordStoppedListener) {
        return;
    }

    @Override
    public void startRecording(@Nullable String fragmentName) {}

    @Override
    public VideoFragment stopRecording() {
        return null;
    }

    @Override
    public void release() {
        super.release();
        // Nulling the client after the base release makes the forwarding methods return without
        // acting.
        mAgroClient = null;
        if (agoraHolder!= null)
            agoraHolder.clear();
    }

    @Override
    public void setPreviewInfoListener(MultiRecorder.cameraPreviewInfo listener) {
        if (mAgroClient != null)
            mAgroClient.setPreviewInfoListener(listener);

    }

    /**
     * Callback that receives a texture id, the EGL context it belongs to, and its width and
     * height.
     */
    public interface RenderTextureListener {
        void onRenderTexture(int texture, EGLContext context, int width, int height);
    }
}
