package com.talvetra.molive.kuso.gui.edit.player;

/**
 * How a video is fitted into its texture view.
 */
public enum ScalableType {
    FIT_CENTER
}
