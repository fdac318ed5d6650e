/*
 * Player contract: four playback states numbered 1 to 4, three callback interfaces, and the
 * prepare, control and release operations. EventListener receives size, seek and state changes.
 * StateChangeListener receives state and loading changes, and ErrorListener receives the raw what
 * and extra codes.
 */
package com.talvetra.molive.kuso.gui.edit.player;

import android.net.Uri;

public interface IMediaPlayer {
    /**
     * Idle means there is no prepared player, so controls are ignored.
     */
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;


    interface EventListener {
        void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio);

        void onSeekComplete();

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    interface StateChangeListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onLoadingChanged(boolean isLoading);
    }

    interface ErrorListener {
        void onPlayerError(int what, int extra);
    }

    void addListener(EventListener eventListener);

    void removeListener(EventListener eventListener);

    void prepare(Uri uri);

    void prepare(Uri uri, boolean useSurface);

    void resume();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void setSilentMode(boolean silentMode);

    void seekTo(long position);

    long getCurrentPosition();

    long getDuration();

    int getPlaybackState();

    void release();

    Uri getCurrentUri();

    void pause();
}
