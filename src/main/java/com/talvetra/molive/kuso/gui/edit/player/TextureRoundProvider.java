package com.talvetra.molive.kuso.gui.edit.player;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds the corners of a texture layout by the given radius in pixels (with setClipToOutline).
 */
public class TextureRoundProvider extends ViewOutlineProvider {
    private final int mRadius;

    public TextureRoundProvider(int radius) {
        mRadius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
    }
}
