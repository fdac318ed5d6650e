package com.talvetra.molive.kuso.gui.edit.player;

import android.graphics.Matrix;

/**
 * Builds the texture transform that fits a video into a view. A TextureView stretches its content
 * to the view's size, so the matrix scales each axis back by its share of the fitting scale
 * (FIT_CENTER, the one type there is).
 */
public class ScaleManager {
    private final Size mViewSize;
    private final Size mVideoSize;

    public ScaleManager(Size viewSize, Size videoSize) {
        mViewSize = viewSize;
        mVideoSize = videoSize;
    }

    public Matrix getScaleMatrix(ScalableType scalableType) {
        float scaleX = (float) mViewSize.getWidth() / mVideoSize.getWidth();
        float scaleY = (float) mViewSize.getHeight() / mVideoSize.getHeight();
        float fit = Math.min(scaleX, scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(fit / scaleX, fit / scaleY, mViewSize.getWidth() / 2f, mViewSize.getHeight() / 2f);
        return matrix;
    }
}
