/*
 * Tears down an IjkVodMediaPlayer by handing stop and release to ThreadUtils.execute with
 * TYPE_RIGHT_NOW_LOCAL, instead of running them inline in the caller. The three-argument overload
 * also frees the layout's video texture right away on the UI thread. After the player is handled,
 * it releases the SurfaceTexture in a main-thread post, so the texture always outlives the
 * player's stop and release.
 */
package com.talvetra.molive.kuso.gui.edit.player;

import android.graphics.SurfaceTexture;
import android.support.annotation.UiThread;

import com.talvetra.mmutil.task.MomoMainThreadExecutor;
import com.talvetra.mmutil.task.ThreadUtils;

import tv.danmaku.ijk.media.momoplayer.IjkVodMediaPlayer;

/**
 * 释放播放器帮助类
 */

public class PlayerReleaser {

    /**
     * A null player makes the task do nothing, and an IllegalStateException from either call is
     * swallowed.
     */
    public static void releasePlayer(final IjkVodMediaPlayer tempPlayer) {
        ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW_LOCAL, new Runnable() {
            @Override
            public void run() {
                if (tempPlayer != null) {
                    // Stop and release sit in separate try blocks, so a player whose stop throws
                    // is still released.
                    try {
                        tempPlayer.stop();
                    } catch (IllegalStateException e) {
                    }
                    try {
                        tempPlayer.release();
                    } catch (IllegalStateException e) {
                    }
                }
            }
        });
    }

    @UiThread
    public static void releasePlayer(final IjkVodMediaPlayer tempPlayer, final ExoTextureLayout textureLayout, final SurfaceTexture surfaceTexture) {
        // With a null layout this step is skipped, and only the player and the raw texture are
        // handled later.
        if (null != textureLayout)
            textureLayout.releaseVideoTexture();
        ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW_LOCAL, new Runnable() {
            @Override
            public void run() {
                if (tempPlayer != null) {
                    try {
                        tempPlayer.stop();
                    } catch (IllegalStateException e) {
                    }
                    try {
                        tempPlayer.release();
                    } catch (IllegalStateException e) {
                    }
                }
                // The surface texture is freed on the main thread once the player has been handled.
                MomoMainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        //开始销毁surfaceTexture
                        if (null != textureLayout) {
                            // When a layout is given, it takes back the texture. Otherwise a
                            // non-null texture is released directly, and if both are null there is
                            // nothing to free.
                            textureLayout.releaseSurfaceTexture(surfaceTexture);
                        } else if (null != surfaceTexture) {
                            surfaceTexture.release();
                        }
                    }
                });
            }
        });
    }
}
