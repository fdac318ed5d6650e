/*
 * Keeps one SurfaceTexture alive for a player across the layouts that show its video, and tracks
 * which layout is current and the last known video size. switchTextureLayout frees the previous
 * layout's view before adopting a new one. setSavedSurfaceTexture swaps in a texture and hands it
 * to the subclass through setSurfaceToPlayer. release either leaves freeing the texture to the
 * current layout or frees it directly on API 21+. The width and height fields are written by a
 * layout on size events and read back to rescale a reattached texture.
 */
package com.talvetra.molive.kuso.gui.edit.player;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.view.Surface;

public abstract  class BaseTextureReusablePlayer
        implements ITextureReusablePlayer {

    protected ExoTextureLayout currentTextureLayout;
    protected SurfaceTexture savedSurfaceTexture;
    private int lastVideoWidth;
    private int lastVideoHeight;


    public void switchTextureLayout(ExoTextureLayout layout) {
        if (currentTextureLayout != null) {
            currentTextureLayout.releaseVideoTexture();
        }
        this.currentTextureLayout = layout;
    }

    public void setSavedSurfaceTexture(SurfaceTexture surfaceTexture) {
        // The old texture is released only when a different one replaces it and only on API 21+;
        // on older versions it is left as is here.
        if (savedSurfaceTexture != null && !savedSurfaceTexture.equals(surfaceTexture) && textureReusable()) {
            savedSurfaceTexture.release();
        }
        // The texture is stored and pushed to the player even when it is the same object or null.
        savedSurfaceTexture = surfaceTexture;
        setSurfaceToPlayer(savedSurfaceTexture);
    }

    public void releaseCurrentTextureLayout() {
        if (currentTextureLayout != null) {
            currentTextureLayout.releaseVideoTexture();
        }
        currentTextureLayout = null;
    }

    public abstract void setSurfaceToPlayer(SurfaceTexture surface);
    public abstract void setSurfaceToPlayer(Surface surface);

    /**
     * API level 21 is the threshold this class uses for releasing textures itself.
     */
    private boolean textureReusable() {
        return Build.VERSION.SDK_INT >= 21;
    }

    @CallSuper
    @Override
    public void release() {
        // With a layout attached, the layout's releaseSurfaceTexture decides whether the texture
        // is freed now, since its view may still hold it; without one, this player frees the
        // texture itself on API 21+.
        if (currentTextureLayout != null) {
            currentTextureLayout.releaseVideoTexture();
            currentTextureLayout.releaseSurfaceTexture(savedSurfaceTexture);
            currentTextureLayout = null;
            savedSurfaceTexture = null;
        } else if (savedSurfaceTexture != null && textureReusable()) {
            savedSurfaceTexture.release();
            savedSurfaceTexture = null;
        }
        // Zero sizes make ExoTextureLayout's scaling skip until a new video size arrives.
        lastVideoWidth = lastVideoHeight = 0;
    }
    public SurfaceTexture getSavedSurfaceTexture() {
        return savedSurfaceTexture;
    }

    public ExoTextureLayout getCurrentTextureLayout() {
        return currentTextureLayout;
    }



    public  void setLastVideoWidth(int width) {lastVideoWidth = width;}

    public  void  setLastVideoHeight(int height) {lastVideoHeight = height;}

    public int getLastVideoWidth() {return lastVideoWidth;}

    public int getLastVideoHeight() {return lastVideoHeight;}
}
