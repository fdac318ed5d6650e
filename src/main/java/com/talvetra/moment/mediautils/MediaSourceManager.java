/*
 * Plays an ordered list of ranges, each cut from a media source in a shared group, as one
 * continuous audio/video stream. Source callbacks restamp each presentation time as an offset plus
 * the time since the range's first frame, so output time keeps rising from one range to the next.
 * When every track the current source carries has reported its range complete, a message on a
 * private handler thread moves on to the next range. Pause, resume, seek and reset go through the
 * same thread, and pause and resetAll block their caller until the thread has handled them. After
 * the last range the manager either loops, or pauses and reports finished, or lets the source exit
 * on its own, depending on the loop flag and the exit mode.
 */
package com.talvetra.moment.mediautils;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.talvetra.moment.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.List;

public class MediaSourceManager {

    private static final String TAG = "MediaSourceManager";
    /**
     * Track bitmask of the current source: 1 for audio, 0x10 for video, 0x11 for both; it is
     * compared against mCompleteMedia to tell when a range is done.
     */
    private int mSourceMediaType = 0;
    /**
     * Bits of the tracks that have reported their range complete; reset to 0 each time a range
     * starts.
     */
    private int mCompleteMedia = 0;
    /**
     * Guards the source, config and timestamp state shared by the caller thread and the handler
     * thread; seekWorking holds it while changeSource calls initSource, which locks it again, as
     * Java's reentrant monitors allow.
     */
    private Object mSyncObj = new Object();
    private Object mCheckSync = new Object();
    /**
     * mWait and mIsWait form the handshake for pause: pause clears the flag, and the handler sets
     * it and notifies once the source is paused; mResetWait and mResetIsWait do the same for
     * resetAll.
     */
    private Object mWait = new Object();
    private boolean mIsWait = true;
    private Object mResetWait = new Object();
    private boolean mResetIsWait = true;

    private MediaSourceConfig mSourceConfig;
    private MediaSource mSource;
    /**
     * Per-track timeline state: the offset is the output time at which the current range starts,
     * the last value is the latest emitted output time, and the start value is the source time of
     * the range's first frame, with -1 meaning no frame seen yet.
     */
    private long mAudioPtsOffset = 0;
    private long mLastAudioPts = 0;
    private long mStartAudioPts = -1;

    private long mVideoPtsOffset = 0;
    private long mLastVideoPts = 0;
    private long mStartVideoPts = -1;

    private DataOutPutCallback mSourceDataOutCallback = null;

    /**
     * Index into the config's action list of the range now playing.
     */
    private int mActionIndex = 0;
    private boolean mLoopPlayback = false;
    private int mExitModel = 0; // 0 手动停止，设置后将永不主动停止 1 自播完停止

    /**
     * Seek target kept as a fallback for a MSG_SEEK message that carries no Long; it is cleared
     * after each seek.
     */
    private long mSeekPos;

    /**
     * Reused for every texture frame, so its contents are overwritten by the next frame.
     */
    private MediaCodec.BufferInfo mTempBufferInfo = new MediaCodec.BufferInfo();

    private SourceManagerStatusListener mStatusListener;

    private MediaSource.AudioSourceDataCallback mAudioDataOutCallback = new MediaSource.AudioSourceDataCallback() {
        @Override
        public void onDataCallback(ByteBuffer bb, int dataLen, long pts) {
            if (mSourceDataOutCallback != null) {
                if (mStartAudioPts < 0) {
                    mStartAudioPts = pts;
                }
                long realPts = mAudioPtsOffset + (pts - mStartAudioPts);
                mSourceDataOutCallback.onAudioDataCallback(bb, dataLen, realPts);


                mLastAudioPts = realPts;
            }
        }

        @Override
        public void onRangeComplete() {
            // audio track flag
            changeMediaStatus(1);
        }

        @Override
        public void onOutputFomatChanged(MediaFormat medisFormat) {
            if (mSourceDataOutCallback != null) {
                mSourceDataOutCallback.onAudioDataFormat(medisFormat);
            }
        }

        @Override
        public void onSourceFinished() {

        }
    };

    private MediaSource.VideoSourceDataCallback mVideoDataOutCallback = new MediaSource.VideoSourceDataCallback() {
        @Override
        public void onDataCallback(ByteBuffer bb, int dataLen, long presentationTimeUs, int flags) {

            // Buffers with no data, such as an empty end-of-stream buffer, are dropped and move
            // neither mStartVideoPts nor mLastVideoPts.
            if (mSourceDataOutCallback != null && dataLen > 0) {

                if (mStartVideoPts < 0) {
                    mStartVideoPts = presentationTimeUs;
                }
                long realPts = mVideoPtsOffset + (presentationTimeUs - mStartVideoPts);

                mSourceDataOutCallback.onVideoDataCallback(bb, dataLen, realPts, flags);

                mLastVideoPts = realPts;
            }
        }

        @Override
        public void onRangeComplete() {
            // video track flag
            changeMediaStatus(0x10);

        }

        @Override
        public void onOutputFomatChanged(MediaFormat medisFormat) {
            if (mSourceDataOutCallback != null) {
                mSourceDataOutCallback.onVideoDataFormat(medisFormat);
            }
        }

        @Override
        public boolean onStartRendingOneTextureImage(MediaCodec.BufferInfo bufferInfo) {

            if (mSourceDataOutCallback != null) {
                long presentationTimeUs = bufferInfo.presentationTimeUs;

                if (mStartVideoPts < 0) {
                    mStartVideoPts = presentationTimeUs;
                }
                long realPts = mVideoPtsOffset + (presentationTimeUs - mStartVideoPts);
                mTempBufferInfo.set(bufferInfo.offset, bufferInfo.size, realPts, bufferInfo.flags);
                return mSourceDataOutCallback.beforeVideoDataCallback(mTempBufferInfo);
            }

            return true;

        }

        @Override
        public void onFrameAvailabel(SurfaceTexture surfaceTexture) {
            if (mSourceDataOutCallback != null) {
                mSourceDataOutCallback.onTextureFrameAvailable(surfaceTexture);
            }
        }

        @Override
        public int getTextureRenderStatus() {
            if (mSourceDataOutCallback != null) {
              return  mSourceDataOutCallback.getTextureFrameRenderStatus();
            }
            return  0;
        }
  
        @Override
        public void onSourceFinished() {

         
        }
    };

    public void setDataOutputCallback(DataOutPutCallback callback) {
        mSourceDataOutCallback = callback;
    }

    public  void setStatusListener(SourceManagerStatusListener listener){
        mStatusListener = listener;
    }

    public void setLoopPlayback(boolean loopback) {
        mLoopPlayback = loopback;
    }

    /**
     * Example: for a source of type 0x11, the audio completion gives 0x01 and nothing happens; the
     * video completion gives 0x11, which matches and posts MSG_CHANGE_SOURCE. An audio-only source
     * (type 1) advances on its first completion. Nothing is posted while the handler is null, that
     * is before start or after release.
     */
    private void changeMediaStatus(int mediaType) {
        synchronized (mCheckSync) {
            mCompleteMedia |= mediaType;
            if (mCompleteMedia == mSourceMediaType && mMsgRunable != null) {
                mMsgRunable.sendMessage(mMsgRunable.obtainMessage(SourceManagerRunable.MSG_CHANGE_SOURCE));
            }
        }
    }

    /**
     * Starts the range at mActionIndex on the current thread, or handles the end of the list.
     * Returns false when no config is set, or when the list runs out without looping in auto exit
     * mode; otherwise returns true, including when a loop restart has only been posted.
     */
    private boolean initSource() {
        synchronized (mSyncObj) {
            if (mSourceConfig == null) {
                return false;
            }

            mCompleteMedia = 0;

            if (mActionIndex < mSourceConfig.getSourceActions().size()) {

                // The previous source is paused and detached first, so its remaining output cannot
                // reach this manager's callbacks or completion bits.
                if (mSource != null) {
                    mSource.pause();
                    mSource.setAudioDataCallback(null);
                    mSource.setVideoDataCallback(null);
                }

                MediaSourceConfig.Range r = mSourceConfig.getSourceActions().get(mActionIndex);
                mSource = mSourceConfig.getSourceGroup().get(r.mId);
                mSource.selectSourceRange(r.mStartPtsUs, r.mEndPtsUse);

                mSourceMediaType = mSource.getSourceType();

                // Callbacks are attached only for the tracks the source reports, and a known
                // format is pushed at once, before any data for the range.
                if ((mSourceMediaType & 1) != 0) {
                    mSource.setAudioDataCallback(mAudioDataOutCallback);
                    if (mSource.getAudioInfo() != null) {
                        mAudioDataOutCallback.onOutputFomatChanged(mSource.getAudioInfo());
                    }
                }
                if ((mSourceMediaType & 0x10) != 0) {
                    mSource.setVideoDataCallback(mVideoDataOutCallback);
                    if (mSource.getVideoInfo() != null) {
                        mVideoDataOutCallback.onOutputFomatChanged(mSource.getVideoInfo());
                    }
                }
                if (mSourceDataOutCallback != null) {
                    mSourceDataOutCallback.onOutputTextureChanged(mSource.getOutputSurfaceTextureId());
                }
                // Later ranges carry the timeline on: the first frame of the new range is stamped
                // with the last output time of the previous range. Example: if the last video
                // frame went out at 4,960,000, the new range's first frame also goes out at
                // 4,960,000 and later frames follow from there. Index 0 starts the timeline at
                // zero.
                if (mActionIndex != 0) {
                    mAudioPtsOffset = mLastAudioPts;

                    mVideoPtsOffset = mLastVideoPts;

                } else {
                    mAudioPtsOffset = 0;
                    mVideoPtsOffset = 0;
                    mLastAudioPts = 0;
                    mLastVideoPts = 0;
                }

                mSource.start();

                return true;
            } else {
                // With looping, the reset is posted rather than done inline, so the restart at
                // index 0 runs on the handler thread after this call returns.
                if (mLoopPlayback) {
                    if (mSourceDataOutCallback != null) {
                        mSourceDataOutCallback.onLoopbackAgain();
                    }

                    if (mMsgRunable != null) {
                        mMsgRunable.sendMessage(mMsgRunable.obtainMessage(SourceManagerRunable.MSG_RESET));
                    }

                    return true;
                } else {

                    // Auto mode hands the end to the source and returns false, and changeSource
                    // then reports onFinished from a new thread. Manual mode pauses the source and
                    // reports onFinished here, while still holding mSyncObj.
                    if (mExitModel == MediaSourceManager.EXIT_MODEL_AUTO) {
                        if (mSource != null) {
                            mSource.setExitAuto(true);
                        }
                        return false;
                    } else {
                        if (mSource != null) {
                            mSource.pause();
                        }

                        if (mSourceDataOutCallback != null) {
                            mSourceDataOutCallback.onFinished();
                        }
                    }

                    return true;
                }
            }

        }
    }

    /**
     * Only stores the config; it takes effect the next time a range is started.
     */
    public void addSourceGroup(MediaSourceConfig config) {
        synchronized (mSyncObj) {
            mSourceConfig = config;
        }
    }


    private HandlerThread mMsgThread;
    private SourceManagerRunable mMsgRunable;

    /**
     * The handler thread is created once and reused on later calls. The first range is then
     * started synchronously on the caller's thread, and its result is returned.
     */
    public boolean start() {

        if (mMsgRunable == null || mMsgThread == null) {
            mMsgThread = new HandlerThread("MediasourceManager");
            mMsgThread.start();

            mMsgRunable = new SourceManagerRunable(mMsgThread.getLooper());
        }

        return initSource();
    }

    /**
     * Both wait flags are set first, so a caller blocked in pause or resetAll leaves its loop. The
     * handler thread is quit before the state is cleared, so messages still queued are dropped;
     * the config is released and all timestamps return to their initial values.
     */
    public void release() {


        mIsWait = true;

        mResetIsWait = true;
          
        if (mMsgThread != null) {
            mMsgThread.quit();
            mMsgRunable = null;
            mMsgThread = null;
        }

        synchronized (mSyncObj) {

            if (mSourceConfig != null) {
                mSourceConfig.release();
                mSourceConfig = null;
            }


            mSourceConfig = null;
            mSource = null;

            mSourceDataOutCallback = null;

            mCompleteMedia = 0;

            mSourceMediaType = 0;

            mAudioPtsOffset = 0;
            mLastAudioPts = 0;
            mStartAudioPts = -1;

            mVideoPtsOffset = 0;
            mLastVideoPts = 0;
            mStartVideoPts = -1;
        }
    }

    /**
     * Posts MSG_RESET and blocks, polling every 5 ms, until the handler thread has restarted at
     * the first range. Without a handler nothing is posted and the flag is left as it is.
     */
    public boolean resetAll() {

        if (mMsgRunable != null) {
            mResetIsWait = false;
            mMsgRunable.sendMessage(mMsgRunable.obtainMessage(SourceManagerRunable.MSG_RESET));
        }

        synchronized (mResetWait) {
            while (!mResetIsWait) {
                try {
                    mResetWait.wait(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return true;

    }

    /**
     * Blocks the caller, polling every 5 ms, until the handler thread has paused the source, so
     * the pause has been applied when this returns.
     */
    public void pause() {
        if (mMsgRunable != null) {
            mIsWait = false;
            mMsgRunable.sendMessage(mMsgRunable.obtainMessage(SourceManagerRunable.MSG_PAUSE));
        }
        synchronized (mWait) {
            while (!mIsWait) {
                try {
                    mWait.wait(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asynchronous, unlike pause: it does not wait for the source to resume.
     */
    public void resume() {
        if (mMsgRunable != null) {
            mMsgRunable.sendMessage(mMsgRunable.obtainMessage(SourceManagerRunable.MSG_RESUME));
        }
    }

    /**
     * Values outside EXIT_MODEL_MANUAL to EXIT_MODEL_AUTO are ignored.
     */
    public void setExitMode(int mode) {
        if (mode < 0 || mode > 1) {
            return;
        }
        mExitModel = mode;
    }
 
    public boolean seek(long ms) {
        // The value travels with the message to the handler thread, and the seek itself runs
        // asynchronously.
        mSeekPos = ms;
        if (mMsgRunable != null) {
            mMsgRunable.sendMessage(mMsgRunable.obtainMessage(SourceManagerRunable.MSG_SEEK, Long.valueOf(ms)));
        }
        return true;
    }

    private void pauseWorking() {
        synchronized (mSyncObj) {
            if (mSource != null) {
                mSource.pause();
            }
        }
    }

    /**
     * Runs on the handler thread after a range completes, or from seekWorking when the position
     * lies past the end. Clearing the start pts makes the next range rebase on its own first
     * frame. A false result from initSource means the list ended in auto exit mode, and onFinished
     * is then sent from a separate thread rather than from the handler thread.
     */
    private void changeSource() {

        mActionIndex++;
        mCompleteMedia = 0;
        mStartAudioPts = -1;
        mStartVideoPts = -1;

        boolean r = initSource();
        if (!r) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mSourceDataOutCallback != null) {
                        mSourceDataOutCallback.onFinished();
                    }
                }
            },TAG + StringUtil.getRandomString() ).start();


        }
    }

    private void resumeWorking() {
        if (mSource != null) {
            mSource.resume();
        }
    }

    /**
     * Maps a position on the joined timeline to a range and to a position inside that range's
     * source, then restarts from there. A negative position changes nothing but still reports
     * onSeekComplete.
     */
    private void seekWorking(long seekPos) {
        synchronized (mSyncObj) {
            if (seekPos >= 0) {

                if (mSource != null) {
                    mSource.pause();
                    mSource.setAudioDataCallback(null);
                    mSource.setVideoDataCallback(null);
                }

                // All timeline offsets are zeroed, so after a seek the output timestamps restart
                // from zero at the first frame delivered, whichever range is chosen.
                mActionIndex = 0;
                mLastAudioPts = 0;
                mLastVideoPts = 0;
                mAudioPtsOffset = 0;
                mVideoPtsOffset = 0;
                mCompleteMedia = 0;
                mStartAudioPts = -1;
                mStartVideoPts = -1;

                List<MediaSourceConfig.Range> sourceActions= mSourceConfig.getSourceActions();

                if( sourceActions != null) {
                     
                    // Example: take ranges of 5,000,000 and 3,000,000, the second starting at
                    // 200,000 in its source, and seek to 6,000,000. After the first range
                    // 1,000,000 remains and the index becomes 1; the second range gives
                    // -2,000,000, so its duration is added back and its start added on, giving
                    // source position 1,200,000 in range 1.
                    for(MediaSourceConfig.Range r : sourceActions) {

                        long duration = r.mEndPtsUse - r.mStartPtsUs;

                        seekPos -= duration;

                        if(seekPos < 0) {

                            seekPos += duration; 
                            seekPos += r.mStartPtsUs;  
                              
                            mSource = mSourceConfig.getSourceGroup().get(r.mId);
                            mSource.selectSourceRange(r.mStartPtsUs, r.mEndPtsUse);
                            break;
                        } 
                            mActionIndex++;
                    }

                    // The loop ran past every range, so the index equals the list size; stepping
                    // back one lets changeSource step forward onto the end-of-list handling.
                    if (mActionIndex >= sourceActions.size()) {
                        // The position lies past the last range, so playback ends as it does
                        // after the last range completes.
                        mActionIndex--;
                        changeSource();
                        if (mStatusListener != null) {
                            mStatusListener.onSeekComplete();
                        }
                        return;
                    }

                }
              
                // Same track wiring as initSource, but the source starts at the computed position
                // instead of at the start of its range.
                mSourceMediaType = mSource.getSourceType();

                if ((mSourceMediaType & 1) != 0) {
                    mSource.setAudioDataCallback(mAudioDataOutCallback);
                    if (mSource.getAudioInfo() != null) {
                        mAudioDataOutCallback.onOutputFomatChanged(mSource.getAudioInfo());
                    }
                }
                if ((mSourceMediaType & 0x10) != 0) {
                    mSource.setVideoDataCallback(mVideoDataOutCallback);
                    if (mSource.getVideoInfo() != null) {
                        mVideoDataOutCallback.onOutputFomatChanged(mSource.getVideoInfo());
                    }
                }

                if (mSourceDataOutCallback != null) {
                    mSourceDataOutCallback.onOutputTextureChanged(mSource.getOutputSurfaceTextureId());
                }

                mSource.startWidthTime(seekPos);

            }

        }

        if(mStatusListener != null){
            mStatusListener.onSeekComplete();
        }
    }

    /**
     * Restarts from the first range on a fresh timeline; used both by resetAll and by the loop
     * restart posted from initSource.
     */
    private void resetWorking() {
        synchronized (mSyncObj) {

            mActionIndex = 0;
            mLastAudioPts = 0;
            mLastVideoPts = 0;
            mAudioPtsOffset = 0;
            mVideoPtsOffset = 0;
            mCompleteMedia = 0;
            mStartAudioPts = -1;
            mStartVideoPts = -1;
            initSource();
        }

    }


    /**
     * Runs every state change on the manager's handler thread one message at a time, so range
     * changes, seeks, pauses and resets never overlap one another.
     */
    class SourceManagerRunable extends Handler {

        SourceManagerRunable(Looper looper) {
            super(looper);
        }

        public static final int MSG_CHANGE_SOURCE = 1;
        public static final int MSG_PAUSE = 2;
        public static final int MSG_RESUME = 3;
        public static final int MSG_SEEK = 4;
        public static final int MSG_RESET = 5;

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_CHANGE_SOURCE:
                    changeSource();
                    break;
                case MSG_PAUSE:
                    pauseWorking();
                    // Wakes the thread blocked in pause only after the source has been paused.
                    synchronized (mWait) {
                        mIsWait = true;
                        mWait.notifyAll();
                    }
                    break;
                case MSG_RESUME:
                    resumeWorking();
                    break;
                case MSG_SEEK:
                    // A Long carried in the message takes precedence over the field, so each seek
                    // uses the value it was posted with even if seek is called again before it
                    // runs.
                    seekWorking(msg.obj instanceof Long ? (Long) msg.obj : mSeekPos);
                    mSeekPos = 0;
                    break;
                case MSG_RESET:
                    resetWorking();

                    // Also runs when a loop restart posts MSG_RESET; in that case it only sets the
                    // flag to true.
                    synchronized (mResetWait) {
                        mResetIsWait = true;
                        mResetWait.notifyAll();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Timestamps passed to it are already rebased onto the joined timeline, so they keep rising
     * across ranges until a seek or reset starts them again at zero.
     */
    public interface DataOutPutCallback {

        /**
         * 当前到达写一个source的末尾，将重新播放
         */
        void onLoopbackAgain();

        /**
         * 解码完成
         */
        void onFinished();

        /**
         * ******************************* Audio ************************
         */
        void onAudioDataFormat(MediaFormat mediaFormat);

        void onAudioDataCallback(ByteBuffer bb, int dataLen, long pts);

        /**
         * ******************************** Video　**********************
         */
        void onVideoDataFormat(MediaFormat mediaFormat);

        /**
         * flags are passed through unchanged from the source.
         */
        void onVideoDataCallback(ByteBuffer bb, int dataLen, long pts, int flags);

        void onTextureFrameAvailable(SurfaceTexture surfaceTexture);

        int getTextureFrameRenderStatus();

        /**
         * Called with the new source's texture id each time a range is started, including after a
         * seek.
         */
        void onOutputTextureChanged(int outputSurfaceTextureId);

        /**
         * 准备渲染一帧图像
         */
        boolean beforeVideoDataCallback(MediaCodec.BufferInfo bufferInfo);
    }

    /**
     * Values accepted by setExitMode; the mode only matters when the list ends without looping.
     */
    public static final int EXIT_MODEL_MANUAL = 0;
    public static final int EXIT_MODEL_AUTO = 1;

    /**
     * Notified on the handler thread after each seek the handler runs, including a seek past the
     * end or to a negative position.
     */
    public static interface SourceManagerStatusListener {

          void onSeekComplete();
    }

}
