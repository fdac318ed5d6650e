package com.talvetra.molive.kuso.gui.edit.player;

/**
 * TextureView detach回调
 */

public interface TextureViewDetachCallback {

    /**
     * 从窗口解绑前
     */
    void willDetachFromWindow();


    /**
     * 从窗口解绑后
     */

    void didDetachFromWindow();

}
