/*
 * Holds one app-wide MediaPlayer for background audio. Each playAudio variant releases the current
 * player, builds a new one from a path or a file descriptor range, prepares it asynchronously and
 * starts it once prepared. The playAudio variants, stopPlay and setVolume are synchronized on the
 * singleton. The query methods report false or 0 while no player exists. getAudioDuration uses its
 * own short-lived player and leaves the shared one alone.
 */
package com.talvetra.molive.kuso.gui.edit.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.TextUtils;

import java.io.FileDescriptor;

public class GlobalAudioPlayer {
    private static final GlobalAudioPlayer ourInstance = new GlobalAudioPlayer();
    private MediaPlayer mMediaPlayer;

    public static synchronized GlobalAudioPlayer getInstance() {
        return ourInstance;
    }

    private GlobalAudioPlayer() {
    }

    public synchronized void playAudio(String filepath) {

        try {
            // An empty or null path returns before the current player is touched, so whatever is
            // playing keeps playing.
            if (TextUtils.isEmpty(filepath)) {
                return;
            }
            release();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(filepath);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Preparation runs in the background, and playback starts in the listener rather than
            // in this call.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the caller gets no signal that playback did
            // not start.
            e.printStackTrace();
        }

    }

    public synchronized void playAudio(String filepath, float volume) {
        try {

            if (TextUtils.isEmpty(filepath)) {
                return;
            }
            release();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(filepath);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Both channels get the same scalar, which MediaPlayer expects in the 0.0 to 1.0
            // range.
            mMediaPlayer.setVolume(volume, volume);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays length bytes starting at offset within the descriptor. A null descriptor returns early
     * and leaves the current player running.
     */
    public synchronized void playAudio(FileDescriptor fileDescriptor, long offset, long length, float volume) {
        if (fileDescriptor == null) {
            return;
        }
        try {
            release();
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(fileDescriptor, offset, length);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setVolume(volume, volume);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void stopPlay() {
        release();
    }

    public synchronized void setVolume(float volume) {
        // Only a playing player is adjusted, so a volume set while the player is still preparing
        // or after stopPlay has no effect.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * A playing player is stopped; any existing player is released and cleared.
     */
    public void release() {
        try {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    // stop is called only while playing, and release follows whatever the state.
                    mMediaPlayer.stop();
                }
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getAudioDuration(String filepath) {
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filepath);
            // prepare blocks the calling thread until the file is parsed. The result is in
            // milliseconds, any failure yields 0, and the temporary player is released in every
            // case.
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            return duration;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        }

        return 0;
    }

    public boolean isPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    public int getCurrentPosition() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

}
