/*
 * Extends the player contract with a swappable render target: callers can switch the
 * ExoTextureLayout, store and fetch a SurfaceTexture, and record the last video width and height.
 */
package com.talvetra.molive.kuso.gui.edit.player;

import android.graphics.SurfaceTexture;

public interface ITextureReusablePlayer extends IMediaPlayer {

    void switchTextureLayout(ExoTextureLayout exoTextureLayout);

    void releaseCurrentTextureLayout();

    void setSavedSurfaceTexture(SurfaceTexture savedSurfaceTexture);

    SurfaceTexture getSavedSurfaceTexture();

    ExoTextureLayout getCurrentTextureLayout();

    int getLastVideoWidth();

    void setLastVideoWidth(int lastVideoWidth);

    int getLastVideoHeight();

    void setLastVideoHeight(int lastVideoHeight);
}
