package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;

import com.core.glcore.config.Size;
import com.core.glcore.gl.EGL14Wrapper;
import com.talvetra.moment.render.ExternTextureInputRender;

/**
 * Draws the external texture into an offscreen context that shares sharedContex, then onto the
 * screen surface while preview runs.
 */
public class FilterRenderSink extends MediaSink{
    ExternTextureInputRender textureInputRender;
    EGL14Wrapper screenCtx;
    EGL14Wrapper dumyCtx;
    Object screenSurface;

    public FilterRenderSink(){
    }

    @Override
    public void onStarted() {
        try {
            if (textureInputRender != null) {
                textureInputRender.prepare(null,null);
            }

            // Created when missing; the screen context made in onStartPreview shares this one, so
            // preview needs onStarted to have run first.
            if (dumyCtx == null && sharedContex != null) {
                dumyCtx = new EGL14Wrapper();
                dumyCtx.createDummyScreenEgl(sharedContex.mEGLContext);
            }
        }catch (Exception e){
            e.printStackTrace();
            if(mErrorListener != null){
                // Failures are reported as the negated RenderErrorCode.
                mErrorListener.onErrorCallback(-RenderErrorCode,0,null);
            }
        }
    }

    @Override
    public void onStoped() {
        // dumyCtx is released on stop, and a later onStarted recreates it.
        if(textureInputRender != null){
            textureInputRender.release();
            textureInputRender = null;
        }
        if(screenCtx != null){
            screenCtx.releaseEgl();
            screenCtx = null;
        }
        if(dumyCtx != null){
            dumyCtx.releaseEgl();
            dumyCtx = null;
        }

        screenCtx = null;
    }

    @Override
    public void onStartPreview() {
        // screenSurface must be set through setScreenSurface before this runs.
        if (sharedContex != null && screenCtx == null && dumyCtx != null) {
            screenCtx = new EGL14Wrapper();
            screenCtx.createScreenEgl(dumyCtx.mEGLContext, screenSurface);
        }
    }

    @Override
    public void onStopPreview() {
        if (screenCtx != null) {
            screenCtx.releaseEgl();
            screenCtx = null;
        }
    }
    public void onImageSizeChanged(Size inputSize, Size outputSize){
        if(textureInputRender != null){
            textureInputRender.updateRenderSize(inputSize,false,0);
        }
    }

    public void onUpdateFilters(){
        if(textureInputRender != null){
            textureInputRender.selectFilter(mFilters);
        }
    }

    public void onRendingRawImage(){

    }

    public void onRendingTextureImage(SurfaceTexture surfaceTexture){
        try {
            if (dumyCtx != null) {
                // The offscreen context must be current before updateTexImage, which updates the
                // texture of the GL context current on this thread.
                dumyCtx.makeCurrent();
                surfaceTexture.updateTexImage();
                // textureInputRender must be set whenever dumyCtx exists.
                textureInputRender.drawDatatoFrameBuffer(surfaceTexture, mInputTextureId);
            }
            // Runs even when dumyCtx is null, and then draws whatever the render last held.
            renderImage();
        }catch (Exception e){
            e.printStackTrace();
            if(mErrorListener != null){
                mErrorListener.onErrorCallback(-RenderErrorCode,0,null);
            }
        }
    }

    protected void updateVideoInfo(int width, int height, int orientation){
        if(textureInputRender != null){
            // The render is resized before the base class records the new video info.
            textureInputRender.updateRenderSize(new Size(width,height),false,0);
        }
        super.updateVideoInfo(width,height,orientation);
    }

    public void onStartEncoding(){
    }

    public void onStopEncoding(){

    }

    /**
     * Draws only while a screen context exists, that is, between onStartPreview and onStopPreview.
     */
    public void renderImage(){
        if(screenCtx != null){
            screenCtx.makeCurrent();
            textureInputRender.drawFrame(0);
            screenCtx.swapBuffer();
        }

    }

    public void setTextureInputRender(ExternTextureInputRender render){
        textureInputRender = render;
    }

    public void setScreenSurface(Object obj){
        screenSurface  = obj;
    }

    public void setPlayPts(long pts){
        if(textureInputRender != null){
            textureInputRender.setTimeStamp(pts);
        }
    }

}
