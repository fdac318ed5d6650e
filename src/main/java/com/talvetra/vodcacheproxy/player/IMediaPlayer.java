/*
 * Playback contract for a media player. A caller prepares a Uri, sets play-when-ready, then seeks,
 * pauses, resumes or releases, and reads position, duration and one of four playback state codes.
 * Listeners registered through addListener receive state changes and video-size changes.
 */
package com.talvetra.vodcacheproxy.player;

import android.net.Uri;

public interface IMediaPlayer {

    /**
     * These are the codes returned by getPlaybackState and passed as playbackState to listeners.
     * They run from 1 to 4 in the order idle, buffering, ready, ended.
     */
    int STATE_IDLE = 1;

    int STATE_BUFFERING = 2;

    int STATE_READY = 3;

    int STATE_ENDED = 4;

    void prepare(Uri uri);

    void prepare(Uri uri, boolean silentMode);

    void setSilentMode(boolean silentMode);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    int getPlaybackState();

    Uri getCurrentUri();

    void resume();

    long getCurrentPosition();

    long getDuration();

    void seekTo(long positionMs);

    void pause();

    void release();

    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    interface StateChangeListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onLoadingChanged(boolean isLoading);
    }

    interface ErrorListener {
        void onPlayerError(int what, int extra);
    }
}
