/*
 * Drives a media-editing pipeline. prepare() turns an EffectModel into decoded sources, a render
 * sink and an audio processing chain, plus either an encoder writing a file or an audio player for
 * preview. After start(), a MediaSourceManager pushes decoded audio and video through
 * mDataOutputCallback into the render sink, which hands processed audio back through
 * onAudioSinkCallback to the player and the encoder. Playing position is tracked as the seek
 * offset plus each callback timestamp and reported to listeners in milliseconds. The expected
 * order is: set output formats, prepare(), addScreenSurface() for preview, then start(); pause,
 * resmue, seek and a repeated prepare (which goes through update) act on the running pipeline, and
 * release() tears it down.
 */
package com.talvetra.moment.recorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.view.SurfaceHolder;

import com.core.glcore.config.MRConfig;
import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.PacketData;
import com.core.glcore.gl.EGL14Wrapper;
import com.core.glcore.util.Log4Cam;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.mediautils.AudioMixerProcessor;
import com.talvetra.moment.mediautils.AudioPitchShiftProcessor;
import com.talvetra.moment.mediautils.AudioPlayer;
import com.talvetra.moment.mediautils.AudioProcessor;
import com.talvetra.moment.mediautils.AudioScaleProcessor;
import com.talvetra.moment.mediautils.AudioVolumeControl;
import com.talvetra.moment.mediautils.FilterRenderSink;
import com.talvetra.moment.mediautils.IndependentSurfaceTexture;
import com.talvetra.moment.mediautils.MediaDecoderWrapper;
import com.talvetra.moment.mediautils.MediaEncoderWrapper;
import com.talvetra.moment.mediautils.MediaRenderSink;
import com.talvetra.moment.mediautils.MediaSink;
import com.talvetra.moment.mediautils.MediaSource;
import com.talvetra.moment.mediautils.MediaSourceConfig;
import com.talvetra.moment.mediautils.MediaSourceManager;
import com.talvetra.moment.mediautils.SharedEglContex;
import com.talvetra.moment.mediautils.SpeedControlProcesser;
import com.talvetra.moment.mediautils.cmds.AudioBackground;
import com.talvetra.moment.mediautils.cmds.AudioEffects;
import com.talvetra.moment.mediautils.cmds.EffectModel;
import com.talvetra.moment.mediautils.cmds.TimeRangeScale;
import com.talvetra.moment.mediautils.cmds.VideoCut;
import com.talvetra.moment.mediautils.cmds.VideoEffects;
import com.talvetra.moment.mediautils.cmds.VideoFilter;
import com.talvetra.moment.render.ExternTextureInputRender;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import project.android.imageprocessing.filter.BasicFilter;


/**
 * Implements the audio player's position callback and the sink's processed-audio and first-frame
 * callbacks, so it sits between the sink, the player and the encoder.
 */
public class MomoProcess implements AudioPlayer.AudioPlayingPtsCallbackListener, MediaSink.AudioSinkCallback, MediaSink.OnRenderFirstFrameListener {

    private String TAG = "MomoProcess";
    MRConfig mConfig;
    private MRecorderActions.OnProcessProgressListener mOnProcessListener;
    private OnPlayingPositionListener mPlayingPositionListener;
    /**
     * Video timestamps captured in recording mode for the encoder's default timestamp listener;
     * producers add only while fewer than 50 are queued, and the encoder side blocks on take().
     */
    private LinkedBlockingQueue<Long> mVidePtsList = new LinkedBlockingQueue<>();
    /**
     * Output size stays zero until setOutMediaVideoInfo sets it (rounded down to a multiple of 16)
     * or createNewMediaSource derives it from the first decoded source.
     */
    private int mOutWidth = 0;
    private int mOutHeight = 0;
    /**
     * Output PCM format used by the decoders, the audio processors, the player and the encoder;
     * change it with setOutAudioInfo before prepare() and setPitchShiftProcessMode.
     */
    private int mOutSampleRate = 44100;
    private int mOutChannels = 1;
    private int mOutBits = 16;
    private int mOutVideoFps = 20;
    private int mOutVideoBitrate = 1024 * 1024 * 3;
    private int mOutVideoRotation = 0;
    private int mOutAudioBitrate = 1024 * 64;
    private boolean mOutVideoUseCQ = true;
    /**
     * Sum of the selected ranges over all cuts, or the whole file's duration, in source timestamp
     * units; progress divides by it and is skipped while it is zero.
     */
    private long mTotalDuration = 0;
    /**
     * Guards only the forwarding of errors to mErrorListener.
     */
    private Object mErrorSync = new Object();
    private boolean mIsLoopbackMode = false;
    private boolean mIsPlaying = false;
    private OnLoopBackAgainListener mPlayingLoopListener;
    private long mCurPlayingPts = 0;
    //最后播放pts
    private long mLastPlayingPts = 0;
    /**
     * Lock held while the video callback computes and reports the playing position.
     */
    private Object mPlayingObj = new Object();
    /**
     * Offset of the last seek (ms × 1000), added to each callback timestamp to give the absolute
     * playing position; zeroed on loopback and by update().
     */
    private long mSeekStartPts = 0;
    /**
     * Set once prepare() or update() succeeds; start() refuses to run without it.
     */
    private boolean mInitFlag = false;
    private OnPlayingStatusListener mPlayingStatusListener;
    /**
     * When true, the next rendered first frame triggers pause(), and the seek-complete handler
     * leaves audio paused.
     */
    private boolean mSeekWithPause = false;
    private OnSeekCompleteListener mSeekCompleteListener;

    /**
     * Passed to the decoders, the encoder and the sink, so their errors reach whichever public
     * error listener is current when the error happens.
     */
    private MRecorderActions.OnProcessErrorListener mInternalErrorListener = new MRecorderActions.OnProcessErrorListener() {
        @Override
        public void onErrorCallback(int errorNum, int typeOne, String lparam) {
            synchronized (mErrorSync) {
                if (mErrorListener != null) {
                    mErrorListener.onErrorCallback(errorNum, typeOne, lparam);
                }
            }
        }
    };
    /**
     * Public error listener, replaced through setOnProcessErrorListener and read only through
     * mInternalErrorListener.
     */
    private MRecorderActions.OnProcessErrorListener mErrorListener;
    MRCoreParameters mrCoreParameters;
    /**
     * EGL context shared by decoders, sinks and the independent texture; created in prepare from
     * sharedEglContex and dropped with it in release().
     */
    private EGL14Wrapper mSharedDumyContex;
    MediaSourceManager mSourceManager;
    MediaRenderSink mMediaSink;
    MediaEncoderWrapper encoder;
    AudioPlayer mAudioPlayer;
    private WeakReference<SurfaceHolder> mHolder;
    private boolean mIsProcessing = false;
    private boolean mIsPreviewMode = false;
    /**
     * Shared with the render sink as its exit flag; release() sets it first, and prepare()
     * installs a fresh false flag because the old one stays set.
     */
    private AtomicBoolean mExitFlag = new AtomicBoolean(false);
    /**
     * Main lock for configuration, prepare, start, stop and release; the listener setters also
     * take it.
     */
    private Object mSync = new Object();

    SpeedControlProcesser mSpeedControl;
    AudioScaleProcessor mScaleProcessor;
    ExternTextureInputRender mRender;
    AudioVolumeControl mVolumeControlProcessor;
    /**
     * Effect model currently applied; while it is non-null, prepare() takes the update path
     * instead of building a new pipeline.
     */
    EffectModel mEffectCofnig;
    AudioPitchShiftProcessor pitchShiftProcessor;

    /**
     * At most one mixer is in the audio chain at a time, and it takes precedence over
     * mVolumeControlProcessor.
     */
    AudioMixerProcessor mMixProcessor;

    private SharedEglContex sharedEglContex;
    /**
     * Mode stored by setPitchShiftProcessMode; a value of 0 keeps the pitch-shift processor from
     * being created.
     */
    private int pitchMode = 6;

    /**
     * Second sink used on the independent-surface preview path: it reads the texture the main sink
     * renders into, applies filters and draws to the screen.
     */
    FilterRenderSink filterRenderSink;
    ExternTextureInputRender filterRender;
    private SurfaceTexture filterRenderTexture;
    private int filterRenderTextureId;
    private BasicFilter mFilterGroup;
    /**
     * Selects that preview path; when false, the main sink draws straight to the screen surface.
     */
    private boolean useIndependentSurface = false;
    private IndependentSurfaceTexture independentSurfaceTexture;

    /**
     * Receives decoded data and lifecycle events from the MediaSourceManager built in start(), and
     * forwards them to the render sink, the listeners and position tracking.
     */
    private MediaSourceManager.DataOutPutCallback mDataOutputCallback = new MediaSourceManager.DataOutPutCallback() {

        @Override
        public void onAudioDataCallback(ByteBuffer byteBuffer, int byteCount, long pts) {
            // Audio frames also advance mLastPlayingPts, which keeps the larger of its old value
            // and the new absolute pts, so audio and video arriving out of step never move it
            // backwards.
            if (mMediaSink != null) {
                mMediaSink.handleAudioFrame(byteBuffer, byteCount, pts);
                pts += mSeekStartPts;
                mLastPlayingPts = mLastPlayingPts >= pts ? mLastPlayingPts : pts;
            }
        }

        @Override
        public void onAudioDataFormat(MediaFormat mediaFormat) {
            if (mMediaSink != null) {
                mMediaSink.updateAudioInfo(mediaFormat);
            }
        }

        @Override
        public boolean beforeVideoDataCallback(MediaCodec.BufferInfo info) {
            // Returns true only when a sink exists to take the frame's buffer info before texture
            // rendering.
            if (mMediaSink != null) {
                mMediaSink.beforeTextureRender(info);
                return true;
            }
            return false;
        }

        @Override
        public void onVideoDataCallback(ByteBuffer byteBuffer, int byteCount, long pts, int flag) {
            // Progress is the absolute position over the total, e.g. a seek offset of 2,000,000
            // plus pts 1,000,000 over a total of 10,000,000 gives 0.3.
            if (mOnProcessListener != null && mTotalDuration != 0) {
                mOnProcessListener.onProcessProgress(((float) (mSeekStartPts + pts) * 1.0f) / mTotalDuration);
            }

            synchronized (mPlayingObj) {
                // After seek(3000) the offset is 3,000,000, so pts 500,000 becomes 3,500,000 and
                // is reported as 3500 ms.
                long playingPts = mSeekStartPts + pts;
                if (mPlayingPositionListener != null) {
                    mPlayingPositionListener.onPlaying(playingPts / 1000);
                }
                mLastPlayingPts = mLastPlayingPts >= playingPts ? mLastPlayingPts : playingPts;
            }
            // Unlike the position above, the sink receives the raw pts, without the seek offset.
            if (mMediaSink != null) mMediaSink.handleVideoFrame(byteBuffer, byteCount, pts);
            // Only recording mode queues timestamps, and frames arriving while 50 are already
            // queued are not recorded.
            if (!mIsPreviewMode) {
                try {
                    if (mVidePtsList.size() < 50) {
                        mVidePtsList.offer(pts);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void onVideoDataFormat(MediaFormat mediaFormat) {
            // The display surface is resized to the output size on the main-looper handler, while
            // the format is stamped with out-width and out-height before both sinks read it.
            if (mMediaSink != null) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mHolder == null)
                            return;
                        SurfaceHolder holder = mHolder.get();
                        if (holder != null)
                            holder.setFixedSize(mOutWidth, mOutHeight);
                    }
                });


                mediaFormat.setInteger("out-width", mOutWidth);
                mediaFormat.setInteger("out-height", mOutHeight);
                int rotation = 0;
                // Rotation comes from the ext-rotation key when the decoder set it; otherwise it
                // is 0.
                if (mediaFormat.containsKey("ext-rotation")) {
                    rotation = (int) mediaFormat.getInteger("ext-rotation");
                }
                mMediaSink.updateVideoInfo(mediaFormat, rotation);
                if (filterRenderSink != null) {
                    filterRenderSink.updateVideoInfo(mediaFormat, rotation);
                }
            }
        }

        @Override
        public void onOutputTextureChanged(int textureId) {
            if (mMediaSink != null)
                mMediaSink.setInputTextureId(textureId);

            // The filter sink reads the independent surface texture that the main sink renders
            // into, not the decoder's texture.
            if (filterRenderSink != null) {
                filterRenderSink.setInputTextureId(filterRenderTextureId);
            }
        }

        @Override
        public void onTextureFrameAvailable(SurfaceTexture surfaceTexture) {
            // New decoder frames are announced only to the main sink; the filter sink is woken by
            // its own texture listener in addScreenSurface.
            if (mMediaSink != null)
                mMediaSink.textureFrameAvailable(surfaceTexture);
        }

        @Override
        public void onFinished() {
            // In recording mode everything, the encoder included, is released before listeners
            // learn of completion; preview keeps the pipeline so it can be played again.
            if (!mIsPreviewMode) {
                release();
            }

            if (mOnProcessListener != null) {
                mOnProcessListener.onProcessProgress(1.0f);
                mOnProcessListener.onProcessFinished();
            }

            // Reports the final position in milliseconds, then clears it so the next run starts
            // from 0.
            if (mPlayingPositionListener != null) {
                mPlayingPositionListener.onPlaying(mLastPlayingPts / 1000);
                mLastPlayingPts = 0;
            }

            // mIsPlaying is cleared here only when a status listener is set.
            if (mPlayingStatusListener != null) {
                mIsPlaying = false;
                mPlayingStatusListener.onPlayingPaused();
            }

        }

        @Override
        public void onLoopbackAgain() {
            // On each loop the sink, speed control, audio processors and player are reset and all
            // position offsets are zeroed, so the next pass reports positions from the start.
            if (mPlayingLoopListener != null) {
                mPlayingLoopListener.onLoopbackAgain();
            }
            if (mMediaSink != null)
                mMediaSink.reset();

            if (mSpeedControl != null) {
                mSpeedControl.reset();
            }
            if (mScaleProcessor != null) {
                mScaleProcessor.reset();
            }
            if (mMixProcessor != null) {
                mMixProcessor.reset();
            }
            if (pitchShiftProcessor != null)
                pitchShiftProcessor.reset();

            if (mAudioPlayer != null)
                mAudioPlayer.reset();

            mLastPlayingPts = 0;
            mCurPlayingPts = 0;
            mSeekStartPts = 0;
        }

        @Override
        public int getTextureFrameRenderStatus() {
            // Reports 0 when no sink exists.
            if (mMediaSink != null)
                return mMediaSink.getTextureFrameRenderStatus();
            return 0;
        }
    };
    /**
     * Sources keyed by media path plus their time-range actions; release() nulls it and prepare()
     * recreates it.
     */
    MediaSourceConfig mSourceConfig = new MediaSourceConfig();
    /**
     * Main-looper handler used to resize the SurfaceHolder; release() nulls it and prepare()
     * recreates it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public MomoProcess() {
        initParameter();
    }

    public MomoProcess(MRConfig config) {
        mConfig = config;
        initParameter();
    }

    /**
     * Creates the process-wide EGL context through EGL14Wrapper; pair it with
     * UinitGloabalEglResource, which releases it.
     */
    public static void InitGloabalEglResource() {
        EGL14Wrapper.getGloableContex();
    }

    public static void UinitGloabalEglResource() {
        EGL14Wrapper.release();
    }


    @Override
    public void onRenderFirstFrame() {
        // Pausing runs on a new thread once the first frame after the seek is drawn, so a paused
        // seek still shows the target frame; the flag is cleared afterwards.
        if (mSeekWithPause) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log4Cam.e(TAG, "jdoe =========== pause video after first frame !!!");
                    pause();
                    mSeekWithPause = false;
                }
            }).start();
        }
    }

    @Override
    public void onAudioSinkCallback(ByteBuffer buffer, int byteCount, long pts) {
        // Copies the sink's processed audio into a new PacketData, so the player and the encoder
        // each read the same bytes starting from position 0.
        PacketData originData = new PacketData(byteCount);
        buffer.position(0);
        originData.getFrameBuffer().position(0);
        buffer.get(originData.getFrameBuffer().array());
        originData.setBuffInfo(byteCount, 0, 0, pts, 0);
        originData.getFrameBuffer().position(0);
        buffer.position(0);

        if (mAudioPlayer != null)
            mAudioPlayer.writeAudio(originData);
        // Both consumers share one PacketData, so its buffer is rewound between them.
        originData.getFrameBuffer().position(0);
        if (encoder != null) encoder.feedingAudioData(originData);
    }

    @Override
    public void onAudioPlayingPosition(long pts) {
        // Forwards the player's current audio pts to the sink during preview.
        if (mMediaSink != null) {
            mMediaSink.setCurAudioPlayingPts(pts);
        }
    }

    public interface OnPlayingPositionListener {
        void onPlaying(long pts);
    }

    public interface OnPlayingStatusListener {
        void onPlayingPaused();
    }

    public void initParameter() {
        // With a config, the visual and encode sizes, bitrate and fps come from it, and the video
        // size stays 0 so prepare() fills it from the output size; without one, every size field
        // is 0.
        mrCoreParameters = new MRCoreParameters();
        if (mConfig != null) {
            mrCoreParameters.videoWidth = 0;
            mrCoreParameters.videoHeight = 0;
            mrCoreParameters.visualWidth = mConfig.getVisualSize().getWidth();
            mrCoreParameters.visualHeight = mConfig.getVisualSize().getHeight();
            mrCoreParameters.encodeWidth = mConfig.getEncodeSize().getWidth();
            mrCoreParameters.encodeHeight = mConfig.getEncodeSize().getHeight();
            mrCoreParameters.videoBitrate = mConfig.getVideoBitRate();
            mrCoreParameters.videoFPS = mConfig.getVideoFPS();
        } else {
            mrCoreParameters.videoWidth = 0;
            mrCoreParameters.videoHeight = 0;
            mrCoreParameters.visualWidth = 0;
            mrCoreParameters.visualHeight = 0;
            mrCoreParameters.previewVideoWidth = 0;
            mrCoreParameters.previewVideoHeight = 0;
            mrCoreParameters.encodeWidth = 0;
            mrCoreParameters.encodeHeight = 0;
        }

    }

    public void setOnStatusListener(MRecorderActions.OnProcessProgressListener listener) {
        synchronized (mSync) {
            mOnProcessListener = listener;
        }
    }

    public void setOnPlayingListener(OnPlayingPositionListener listener) {
        synchronized (mSync) {
            mPlayingPositionListener = listener;
        }
    }

    public void setOnProcessErrorListener(MRecorderActions.OnProcessErrorListener listener) {
        synchronized (mSync) {
            mErrorListener = listener;
        }

    }

    public interface OnLoopBackAgainListener {
        void onLoopbackAgain();
    }

    public void setOnLoopbackListener(OnLoopBackAgainListener listener) {
        synchronized (mSync) {
            mPlayingLoopListener = listener;
        }
    }

    public void setPlayingStatusListener(OnPlayingStatusListener listener) {
        synchronized (mSync) {
            mPlayingStatusListener = listener;
        }
    }

    public void setmSeekCompleteListener(OnSeekCompleteListener listener) {
        synchronized (mSync) {
            mSeekCompleteListener = listener;
        }
    }

    /**
     * Both dimensions are rounded down to a multiple of 16, e.g. 1080 becomes 1072 and 720 stays
     * 720; only later prepare() calls see the new values.
     */
    public void setOutMediaVideoInfo(int width, int height, int fps, int bitrate, int rotation, boolean useCQ) {
        synchronized (mSync) {
            mOutWidth = (width >> 4 << 4);
            mOutHeight = (height >> 4 << 4);
            mOutVideoBitrate = bitrate;
            mOutVideoFps = fps;
            mOutVideoRotation = rotation;
            mOutVideoUseCQ = useCQ;
        }
    }

    public void setOutMediaVideoInfo(int width, int height, int fps, int bitrate, boolean useCQ) {
        setOutMediaVideoInfo(width, height, fps, bitrate, 0, useCQ);
    }

    /**
     * Takes effect only for decoders and processors created afterwards, so call it before
     * prepare().
     */
    public void setOutAudioInfo(int sampleRate, int channels, int bits, int bitrate) {
        synchronized (mSync) {
            mOutSampleRate = sampleRate;
            mOutChannels = channels;
            mOutBits = bits;
            mOutAudioBitrate = bitrate;
        }
    }


    /**
     * Opens a decoder for one path; returns null on a null path, on a failed decoder prepare, or
     * when no positive output size can be derived.
     */
    private MediaSource createNewMediaSource(String path) {
        if (path == null) return null;

        // The decoder outputs the current audio format and renders into the shared EGL context,
        // and its errors go through the internal error listener.
        MediaDecoderWrapper decoderWrapper = new MediaDecoderWrapper();
        decoderWrapper.setAudioOutputInfo(mOutSampleRate, mOutBits, mOutChannels);
        decoderWrapper.setmSharedContex(mSharedDumyContex);
        decoderWrapper.setProcessErrorListener(mInternalErrorListener);
        if (!decoderWrapper.prepare(path, 17)) {
            return null;
        }
        decoderWrapper.setExitAuto(false);
        // The first source fixes the output size when none was set; a rotation of 90 or 270 swaps
        // the dimensions, e.g. a 1920×1080 source rotated 90 gives 1080×1920. Later sources find a
        // nonzero size and leave it.
        if (mOutWidth == 0 || mOutHeight == 0) {
            int degress = decoderWrapper.getRotation();
            if (degress == 90 || degress == 270) {
                mOutWidth = decoderWrapper.getHeight();
                mOutHeight = decoderWrapper.getWidth();
            } else {
                mOutWidth = decoderWrapper.getWidth();
                mOutHeight = decoderWrapper.getHeight();
            }

            if (mOutWidth <= 0 || mOutHeight <= 0)
                return null;
        }
        return decoderWrapper;
    }

    private void initFilter(List<VideoFilter> filterList) {
        if (filterList == null) {
            return;
        }
        for (VideoFilter item : filterList) {
            item.getFilterType();
        }
    }

    /**
     * @param effectModel     EffectModel实例
     * @param outputMediaPath 不需要输出文件时可为null
     * @param isPreview       是否需要播放音视频
     */
    public boolean prepare(Activity activity, EffectModel effectModel, String outputMediaPath, boolean isPreview) {
        // Preview mode needs no output file; recording mode needs one.
        synchronized (mSync) {
            if (effectModel == null || activity == null)
                return false;
            if (!isPreview && outputMediaPath == null)
                return false;
            mIsPreviewMode = isPreview;
            return prepare(activity, effectModel, outputMediaPath);
        }
    }

    /**
     * @param configPath      EffectModel.toEffectCmd 生成的命令(JSON文本)
     * @param outputMediaPath 不需要输出文件时可为null
     * @param isPreview       是否需要播放音视频
     */
    public boolean prepare(Activity activity, String configPath, String outputMediaPath, boolean isPreview) {
        // The command text is parsed into an EffectModel by EffectModel.getEffectModel before the
        // shared prepare runs.
        synchronized (mSync) {
            if (configPath == null)
                return false;
            if (!isPreview && outputMediaPath == null)
                return false;
            mIsPreviewMode = isPreview;
            return prepare(activity, EffectModel.getEffectModel(configPath), outputMediaPath);
        }
    }

    /**
     * Creates the pitch-shift processor only once and only for a nonzero mode, using the current
     * audio format; call it before prepare() so the first audio chain includes it. Later calls
     * only change pitchMode.
     */
    public void setPitchShiftProcessMode(String tmpDirPath, String soudtouchLibPath, int processMode, MRecorderActions.DataProcessListener progressListener) {
        pitchMode = processMode;
        if (pitchShiftProcessor == null && pitchMode != 0) {
            pitchShiftProcessor = new AudioPitchShiftProcessor();
            pitchShiftProcessor.setTmpLocalDataPath(tmpDirPath);
            pitchShiftProcessor.setProcessProgressListener(progressListener);
            pitchShiftProcessor.setAudioInfo(mOutSampleRate, mOutBits, mOutChannels);
            pitchShiftProcessor.initAudioPitchShift(soudtouchLibPath, processMode);
        }
    }

    /**
     * Builds the whole pipeline on the first call; once an effect model is held, a later call only
     * reconfigures through update() and keeps the existing sinks, encoder and player.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean prepare(Activity activity, EffectModel effectCofnig, String outputMediaPath) {
        synchronized (mSync) {
            mCurPlayingPts = 0;
            if (mEffectCofnig != null) {
                return update(effectCofnig);
            }


            mEffectCofnig = effectCofnig;
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            if (sharedEglContex == null) {
                sharedEglContex = new SharedEglContex();
            }

            // The dummy shared context is made once and reused by every decoder and sink created
            // below.
            if (mSharedDumyContex == null && sharedEglContex != null)
                mSharedDumyContex = sharedEglContex.createSharedEglContex(null);

            if (mSourceConfig == null) {
                mSourceConfig = new MediaSourceConfig();
            }

            VideoEffects videoEffects = mEffectCofnig.getVideoEffects();
            AudioEffects audioEffects = mEffectCofnig.getAudioEffects();
            boolean needPlayAll = true;
            mTotalDuration = 0;
            if (videoEffects != null) {
                List<VideoCut> videoCuts = videoEffects.getVideoCuts();
                if (videoCuts != null && videoCuts.size() > 0) {
                    for (VideoCut item : videoCuts) {
                        // Cuts without media are skipped, while a cut whose source fails to open
                        // releases everything and fails the prepare.
                        if (item.getMedia() == null) {
                            continue;
                        }
                        MediaSource source = createNewMediaSource(item.getMedia());
                        if (source == null) {
                            release();
                            return false;
                        }
                        mSourceConfig.addSource(item.getMedia(), source);
                        mSourceConfig.addActions(item.getMedia(), item.getStart() * 1000L, item.getEnd() * 1000L);

                        // Each cut adds its selected range, cut off at the source's end; e.g.
                        // start 2000 and end 12000 on a source of 8,000,000 add 8,000,000 −
                        // 2,000,000 = 6,000,000, whereas end 5000 would add 3,000,000.
                        long duration = source.getDuration();
                        if (item.getEnd() * 1000L > duration) {
                            mTotalDuration += (duration - (item.getStart() * 1000L));
                        } else {
                            //end - start
                            mTotalDuration += ((item.getEnd() - item.getStart()) * 1000L);
                        }
                    }
                    // When every cut is empty or skipped, the total stays zero and prepare fails.
                    if (mTotalDuration == 0) {
                        release();
                        return false;
                    }
                    needPlayAll = false;
                }

                List<TimeRangeScale> timeScales = videoEffects.getTimeRangeScales();
                // A speed control is always created when video effects exist, even without time
                // scales; the audio scale processor is created only when scales are given.
                mSpeedControl = new SpeedControlProcesser();
                if (timeScales != null && timeScales.size() > 0) {
                    mSpeedControl.setSpeedControlList(timeScales);
                    mScaleProcessor = new AudioScaleProcessor();
                    mScaleProcessor.setAudioInfo(mOutSampleRate, mOutBits, mOutChannels);
                    mScaleProcessor.setSpeedControlList(timeScales);
                    mScaleProcessor.prepare();
                }

                initFilter(videoEffects.getVideoFilters());
            }

            // Without cuts, the single media path is played whole: it is registered with start 0
            // and end -1, and its duration becomes the total.
            if (needPlayAll) {
                if (mEffectCofnig.getMediaPath() == null) {
                    release();
                    return false;
                }
                MediaSource source = createNewMediaSource(mEffectCofnig.getMediaPath());
                if (source == null) {
                    release();
                    return false;
                }
                mSourceConfig.addSource(mEffectCofnig.getMediaPath(), source);
                mSourceConfig.addActions(mEffectCofnig.getMediaPath(), 0, -1);
                mTotalDuration = source.getDuration();
            }

            if (audioEffects != null) {
                List<AudioBackground> bg = audioEffects.getAudioBackgrounds();
                AudioEffects.AudioSource srcParam = audioEffects.getAudioSource();
                float srcRatio = 1.0f;
                // The source ratio defaults to 1.0 without source parameters. Each background with
                // a path gets a new mixer, so mMixProcessor ends up holding the last one; a
                // background that fails to prepare releases everything.
                if (bg != null) {
                    if (srcParam != null)
                        srcRatio = srcParam.getRatio();
                    for (AudioBackground item : bg) {
                        if (item.getBgPath() == null) {
                            continue;
                        }
                        mMixProcessor = new AudioMixerProcessor();
                        mMixProcessor.setAudioInfo(mOutSampleRate, mOutBits, mOutChannels);
                        if (!mMixProcessor.prepare(item.getBgPath(), item.getStart(), item.getEnd())) {
                            Log4Cam.e(TAG, "Init Audio Mixer error !! Audio File [" + item.getBgPath() + "] maybe not exist !!");
                            release();
                            return false;
                        }
                        mMixProcessor.setMixRaio(srcRatio, item.getRatio());

                    }
                } else if (srcParam != null) {
                    // With no backgrounds, the source ratio is applied through a plain volume
                    // control.
                    mVolumeControlProcessor = new AudioVolumeControl();
                    mVolumeControlProcessor.setAudioRatio(srcParam.getRatio());
                }
            }
            //编码宽度
            int encodeWidth = (mOutWidth >> 4) << 4;
            // The encoder gets both dimensions rounded down to multiples of 16, so a size derived
            // from a 1080×1920 source encodes at 1072×1920.
            int encodeHeight = (mOutHeight >> 4) << 4;

            // Video and preview sizes are filled only while zero, so a size already set is kept.
            if (mrCoreParameters.videoWidth == 0 || mrCoreParameters.videoHeight == 0) {
                mrCoreParameters.videoWidth = mOutWidth;
                mrCoreParameters.videoHeight = mOutHeight;
            }

            mrCoreParameters.encodeWidth = encodeWidth;
            mrCoreParameters.encodeHeight = encodeHeight;

            if (mrCoreParameters.previewVideoHeight == 0 || mrCoreParameters.previewVideoWidth == 0) {
                mrCoreParameters.previewVideoWidth = mOutWidth;
                mrCoreParameters.previewVideoHeight = mOutHeight;
            }

            // Bitrate, fps and rotation override the core parameters only when nonzero.
            if (mOutVideoBitrate != 0) {
                mrCoreParameters.videoBitrate = mOutVideoBitrate;
            }

            if (mOutVideoFps != 0) {
                mrCoreParameters.videoFPS = mOutVideoFps;
            }

            if (mOutVideoRotation != 0) {
                mrCoreParameters.videoRotation = mOutVideoRotation;
            }


            // mRender draws the decoded texture and is the main sink's render handler.
            mRender = new ExternTextureInputRender(mrCoreParameters);

            MediaRenderSink sink = new MediaRenderSink();
            sink.setSharedContex(mSharedDumyContex);
            sink.addRenderHandler(mRender);

            // Recording mode: the encoder takes video from its input surface, which the sink
            // renders into, and takes audio through onAudioSinkCallback.
            if (!mIsPreviewMode) {

                encoder = new MediaEncoderWrapper();
                encoder.setOutputFilePath(outputMediaPath);
                encoder.setVideoInfo(mrCoreParameters.encodeWidth, mrCoreParameters.encodeHeight, mrCoreParameters.videoFPS, mrCoreParameters.videoBitrate,
                        mrCoreParameters.videoGopSize, mrCoreParameters.videoRotation, MediaEncoderWrapper.VIDEO_MEDIA_SRC_TYPE_SURFACE);
                encoder.setAudioInfo(mOutSampleRate, mOutBits, mOutChannels, mOutAudioBitrate, 1024 * 8);
                encoder.setProcessErrorListener(mInternalErrorListener);
                // By default each encoded frame's timestamp is taken from mVidePtsList, blocking
                // until a video callback has queued one; an interrupt yields 0.
                encoder.setVideoFeedingTimeStampListener(new MediaEncoderWrapper.OnFeedingTimestampFromOutter() {
                    @Override
                    public long getCurVideoFramePts() {
                        long pts = 0;
                        try {
                            pts = mVidePtsList.take();
                        } catch (InterruptedException e) {
                        }
                        return pts;
                    }
                });

                if (mOutVideoUseCQ) {
                    encoder.setEnableConstantQuality();
                }

                // When a speed control exists, which is always the case with video effects, the
                // encoder instead asks it for the head frame timestamp, and this listener replaces
                // the queue-based one.
                if (mSpeedControl != null) {
                    encoder.setVideoFeedingTimeStampListener(new MediaEncoderWrapper.OnFeedingTimestampFromOutter() {
                        @Override
                        public long getCurVideoFramePts() {
                            return getHeaderFramePts();
                        }
                    });
                }

                // A failure to start encoding releases everything built so far.
                if (!encoder.startEncoding()) {
                    release();
                    return false;
                }

                // Audio processors run in the order pitch shift, speed scale, then either the
                // mixer or the volume control, with the mixer taking precedence.
                if (pitchShiftProcessor != null)
                    sink.addAudioPcmProcessor(pitchShiftProcessor);
                sink.addAudioPcmProcessor(mScaleProcessor);
                if (mMixProcessor != null)
                    sink.addAudioPcmProcessor(mMixProcessor);
                else if (mVolumeControlProcessor != null)
                    sink.addAudioPcmProcessor(mVolumeControlProcessor);
                sink.setCodecSurface(encoder.getVideoCodecSurface());
            } else {
                // Preview mode: an AudioPlayer plays the processed audio, reports its position
                // back through onAudioPlayingPosition, and gets the same processor order.
                mAudioPlayer = new AudioPlayer();
                mAudioPlayer.setAudioPlayingPtsCallbackListener(this);
                if (!mAudioPlayer.prepare(mOutSampleRate, mOutBits, mOutChannels)) {
                    release();
                    return false;
                }
                if (mAudioPlayer != null) {
                    mAudioPlayer.addAudioProcessor(pitchShiftProcessor);
                    mAudioPlayer.addAudioProcessor(mScaleProcessor);
                    if (mMixProcessor != null) {
                        mAudioPlayer.addAudioProcessor(mMixProcessor);
                    } else if (mVolumeControlProcessor != null) {
                        mAudioPlayer.addAudioProcessor(mVolumeControlProcessor);
                    }
                }
            }
            // The speed control, error listener and audio callback are wired in both modes before
            // the sink is published in mMediaSink.
            sink.setVideoSpeedControlProcessor(mSpeedControl);
            sink.setProcessErrorListener(mInternalErrorListener);
            sink.setAudioSinkCallback(this);
            mMediaSink = sink;
            // A fresh exit flag is needed because release() leaves the previous one set.
            mExitFlag = new AtomicBoolean(false);
            mMediaSink.setRenderExitFlag(mExitFlag);
            // On the independent-surface preview path, the main sink's playing position is
            // forwarded to the filter sink, which has its own renderer on the same core parameters
            // and shares the EGL context.
            if (mIsPreviewMode && useIndependentSurface) {
                mMediaSink.setPlayingPositionListener(new MediaRenderSink.OnPlayingPositionListener() {
                    @Override
                    public void onPlayingPosition(long playPts) {
                        if (filterRenderSink != null) {
                            filterRenderSink.setPlayPts(playPts);
                        }
                    }
                });
                filterRenderSink = new FilterRenderSink();
                filterRender = new ExternTextureInputRender(mrCoreParameters);
                filterRenderSink.setSharedContex(mSharedDumyContex);
                filterRenderSink.setTextureInputRender(filterRender);
            }
            mInitFlag = true;
            return true;
        }
    }

    /**
     * Reconfigures a prepared pipeline for a new model: pauses decoding and playback, rebuilds the
     * actions and total while reusing sources by path, rebuilds the audio chain, resets the sink
     * and source manager, then resumes.
     */
    private boolean update(EffectModel effectModel) {
        if (mSourceManager != null)
            mSourceManager.pause();
        if (mAudioPlayer != null)
            mAudioPlayer.pause();

        mSourceConfig.clearAllActions();
        mTotalDuration = 0;
        List<VideoCut> videoCuts = effectModel.getVideoEffects() != null ? effectModel.getVideoEffects().getVideoCuts() : null;
        MediaSource source;
        if (videoCuts != null && videoCuts.size() > 0) {
            for (VideoCut item : videoCuts) {
                // Sources are looked up by media path first, so a path used before is not opened
                // again; unlike prepare, a cut whose source cannot be created is skipped instead
                // of failing.
                source = (MediaSource) mSourceConfig.getSourceGroup().get(item.getMedia());
                if (source == null) {
                    source = createNewMediaSource(item.getMedia());
                    if (source == null)
                        continue;
                    mSourceConfig.addSource(item.getMedia(), source);
                }
                mSourceConfig.addActions(item.getMedia(), item.getStart() * 1000L, item.getEnd() * 1000L);

                long duration = source.getDuration();
                if (item.getEnd() * 1000L > duration) {
                    mTotalDuration += (duration - (item.getStart() * 1000L));
                } else {
                    //end - start
                    mTotalDuration += ((item.getEnd() - item.getStart()) * 1000L);
                }
            }
        } else {
            // Without cuts, the whole media path is used with the same start 0 and end -1 as in
            // prepare.
            if (effectModel.getMediaPath() == null) {
                return false;
            }
            source = (MediaSource) mSourceConfig.getSourceGroup().get(effectModel.getMediaPath());
            if (source == null) {
                source = createNewMediaSource(effectModel.getMediaPath());
                if (source == null)
                    return false;
                mSourceConfig.addSource(effectModel.getMediaPath(), source);
            }
            mSourceConfig.addActions(effectModel.getMediaPath(), 0, -1);
            mTotalDuration = source.getDuration();
        }
        VideoEffects videoEffects = effectModel.getVideoEffects();
        AudioEffects audioEffects = effectModel.getAudioEffects();
        // The chain is rebuilt from scratch in prepare's order: pitch shift, scale, then mixer or
        // volume control.
        List<AudioProcessor> pcmProcessor = new ArrayList<>();
        if (pitchShiftProcessor != null) {
            pitchShiftProcessor.reset();
            pcmProcessor.add(pitchShiftProcessor);
        }

        if (videoEffects == null && audioEffects == null) {
            Log4Cam.e(TAG, "Config file error !");
            return false;
        }

        if (videoEffects != null) {
            List<TimeRangeScale> timeScale = videoEffects.getTimeRangeScales();
            if (mSpeedControl == null) {
                mSpeedControl = new SpeedControlProcesser();
            }
            mSpeedControl.setSpeedControlList(timeScale);
            // Without time scales the speed control gets a null list and no scale processor joins
            // the chain, though an existing one is kept.
            if (timeScale != null) {
                if (mScaleProcessor != null)
                    mScaleProcessor.setSpeedControlList(timeScale);
                else {
                    mScaleProcessor = new AudioScaleProcessor();
                    mScaleProcessor.setAudioInfo(mOutSampleRate, mOutBits, mOutChannels);
                    mScaleProcessor.setSpeedControlList(timeScale);
                    mScaleProcessor.prepare();
                }
                pcmProcessor.add(mScaleProcessor);
            }
        } else {
            if (mSpeedControl == null) {
                mSpeedControl = new SpeedControlProcesser();
            }
            mSpeedControl.setSpeedControlList(null);
        }

        if (audioEffects != null) {
            List<AudioBackground> bg = audioEffects.getAudioBackgrounds();
            AudioEffects.AudioSource srcParam = audioEffects.getAudioSource();
            float srcRatio = 1.0f;
            if (bg != null) {
                if (srcParam != null)
                    srcRatio = audioEffects.getAudioSource().getRatio();
                // only the first background track is used
                for (AudioBackground item : bg) {
                    // Any previous mixer is released before the new background's mixer replaces
                    // it.
                    if (mMixProcessor != null) {
                        mMixProcessor.release();
                        mMixProcessor = null;
                    }
                    mMixProcessor = new AudioMixerProcessor();
                    mMixProcessor.setAudioInfo(mOutSampleRate, mOutBits, mOutChannels);
                    if (!mMixProcessor.prepare(item.getBgPath(), item.getStart(), item.getEnd())) {
                        Log4Cam.e(TAG, "Init Audio Mixer error !! Audio File [" + item.getBgPath() + "] maybe not exist !!");
                        return false;
                    }
                    mMixProcessor.setMixRaio(srcRatio, item.getRatio());
                    break;
                }
            } else {
                // Without backgrounds the old mixer is released, so a volume control set here, or
                // one kept from earlier, takes its place in the chain.
                if (mMixProcessor != null) {
                    mMixProcessor.release();
                    mMixProcessor = null;
                }
                if (srcParam != null) {
                    mVolumeControlProcessor = new AudioVolumeControl();
                    mVolumeControlProcessor.setAudioRatio(srcParam.getRatio());
                }
            }
        }

        if (mMixProcessor != null) pcmProcessor.add(mMixProcessor);
        else if (mVolumeControlProcessor != null) {
            pcmProcessor.add(mVolumeControlProcessor);
        }

        // The rebuilt chain goes to the player in preview and to the sink in recording mode.
        if (mIsPreviewMode) {
            if (mAudioPlayer != null) {
                mAudioPlayer.reset();
                mAudioPlayer.addAudioProcessList(pcmProcessor);
            }
        } else {
            if (mMediaSink != null)
                mMediaSink.addAudioPcmProcessor(pcmProcessor);
        }
        // The sink gets the updated speed control and is reset so no frames from the old model
        // stay queued.
        if (mMediaSink != null) {
            mMediaSink.setVideoSpeedControlProcessor(mSpeedControl);
            mMediaSink.reset();
        }

        // Positions restart from 0 and the source manager rewinds all sources before the player
        // resumes.
        mSeekStartPts = 0;
        if (mSourceManager != null) {
            mSourceManager.resetAll();
        }

        mEffectCofnig = effectModel;
        mIsPlaying = true;
        if (mAudioPlayer != null)
            mAudioPlayer.resume();
        mInitFlag = true;
        return true;
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    /**
     * Pauses the sink, the player and the source manager, then notifies the status listener on a
     * new thread.
     */
    public void pause() {
        if (mMediaSink != null)
            mMediaSink.pause();
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
        }
        if (mSourceManager != null) {
            mSourceManager.pause();
        }

        mIsPlaying = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mPlayingStatusListener != null) {
                    mPlayingStatusListener.onPlayingPaused();
                }
            }
        }).start();
    }

    /**
     * Resumes the sink, the player and the source manager in that order and marks playback as
     * active.
     */
    public void resmue() {
        if (mMediaSink != null)
            mMediaSink.resume();
        if (mAudioPlayer != null) {
            mAudioPlayer.resume();
        }
        if (mSourceManager != null) {
            mSourceManager.resume();
        }
        mIsPlaying = true;
    }

    /**
     * Starts the pipeline after a successful prepare and returns true at once if already
     * processing. The sink starts preview, and recording only when an encoder exists, before the
     * source manager is created and started; a failed start releases only the manager and returns
     * false.
     */
    public boolean start() {
        synchronized (mSync) {
            if (!mInitFlag)
                return mInitFlag;

            if (mIsProcessing)
                return true;

            if (mMediaSink != null) {
                mMediaSink.setOnRenderFirstFrame(this);
                mMediaSink.prepare();
                mMediaSink.startPreview();
                if (encoder != null) mMediaSink.startRecording();
            }

            if (filterRenderSink != null && mIsPreviewMode) {
                filterRenderSink.prepare();
                filterRenderSink.startPreview();
            }

            // The manager is created once, so loop mode and the recording exit mode are fixed
            // here; start(boolean) must set the loop flag before this point.
            if (mSourceManager == null) {
                mSourceManager = new MediaSourceManager();
                mSourceManager.setLoopPlayback(mIsLoopbackMode);
                mSourceManager.addSourceGroup(mSourceConfig);
                mSourceManager.setDataOutputCallback(mDataOutputCallback);
                mSourceManager.setStatusListener(new MediaSourceManager.SourceManagerStatusListener() {
                    @Override
                    public void onSeekComplete() {
                        if (mSeekCompleteListener != null)
                            mSeekCompleteListener.onSeekComplete();
                        if (mAudioPlayer != null && !mSeekWithPause) {
                            mAudioPlayer.resume();
                        }
                    }
                });
                if (!mIsPreviewMode)
                    mSourceManager.setExitMode(1);
                if (!mSourceManager.start()) {
                    mSourceManager.release();
                    mSourceManager = null;
                    return false;
                }
            }
            mIsProcessing = true;
            mIsPlaying = true;
            return true;
        }
    }

    public boolean start(boolean isLoop) {
        mIsLoopbackMode = isLoop;
        return start();
    }

    /**
     * Releases everything, but only if start() succeeded since the last release.
     */
    public void stop() {
        synchronized (mSync) {
            if (mIsProcessing) {
                mIsProcessing = false;
                release();
            }
        }
    }

    /**
     * Returns -1 when no speed control exists.
     */
    private long getHeaderFramePts() {
        if (mSpeedControl != null)
            return mSpeedControl.getHeadPts();
        return -1;
    }

    /**
     * Holds the holder weakly and routes the display surface either straight to the main sink or,
     * on the independent-surface preview path, through an intermediate SurfaceTexture that the
     * filter sink draws to the screen. The sinks must already exist, so call it after prepare().
     */
    public void addScreenSurface(SurfaceHolder holder) {
        mHolder = new WeakReference<SurfaceHolder>(holder);
        if (mIsPreviewMode) {
            if (useIndependentSurface) {
                independentSurfaceTexture = new IndependentSurfaceTexture(mSharedDumyContex);
                // The intermediate texture uses the output size, and each new frame on it wakes
                // the filter sink.
                independentSurfaceTexture.setDefaultBufferSize(mOutWidth, mOutHeight);
                filterRenderTexture = independentSurfaceTexture.createSurfaceTexture();
                filterRenderTextureId = independentSurfaceTexture.getmSurfaceTextureId();
                if (filterRenderTexture != null) {
                    filterRenderTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                        @Override
                        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                            if (filterRenderSink != null)
                                filterRenderSink.textureFrameAvailable(surfaceTexture);
                        }
                    });
                }

                if (filterRenderSink != null){
                    filterRenderSink.setScreenSurface(mHolder.get().getSurface());
                }

                if (mMediaSink != null)
                    mMediaSink.setScreenSurface(filterRenderTexture);
            } else {
                if (mMediaSink != null)
                    mMediaSink.setScreenSurface(mHolder.get().getSurface());
            }
        } else {
            if (mMediaSink != null)
                mMediaSink.setScreenSurface(mHolder.get().getSurface());
        }

    }

    /**
     * Tears down in order: the exit flag first so the render side can stop, then sources, sinks,
     * textures, processors, encoder, player and the EGL context. Clearing mEffectCofnig makes the
     * next prepare() a full build; it runs from stop() and, in recording mode, from onFinished.
     */
    public void release() {
        synchronized (mSync) {
            mExitFlag.set(true);
            // In preview, looping is turned off and decoding paused before the manager is
            // released.
            if (mSourceManager != null && mIsPreviewMode) {
                mSourceManager.setLoopPlayback(false);
                mSourceManager.pause();
            }
            if (mSourceManager != null) {
                mSourceManager.release();
                mSourceManager = null;
            }
            if (mSourceConfig != null) {
                mSourceConfig.release();
                mSourceConfig = null;
            }

            if (mMediaSink != null) {
                mMediaSink.release();
                mMediaSink = null;
            }

            if (filterRenderSink != null) {
                filterRenderSink.release();
                filterRenderSink = null;
            }

            if (independentSurfaceTexture != null) {
                independentSurfaceTexture.releaseSurfaceTexture();
                independentSurfaceTexture = null;
            }

            if (mMixProcessor != null) {
                mMixProcessor.release();
                mMixProcessor = null;
            }

            if (mSpeedControl != null) {
                mSpeedControl.release();
                mSpeedControl = null;
            }

            if (mScaleProcessor != null) {
                mScaleProcessor.release();
                mScaleProcessor = null;
            }

            if (pitchShiftProcessor != null) {
                pitchShiftProcessor.release();
                pitchShiftProcessor = null;
            }

            if (mRender != null) {
                mRender = null;
            }

            if (encoder != null) {
                encoder.stopEncoding();
                encoder = null;
            }

            if (mAudioPlayer != null) {
                mAudioPlayer.release();
                mAudioPlayer = null;
            }

            if (handler != null) {
                handler = null;
            }

            // The dummy context came from sharedEglContex, so both references are dropped
            // together.
            if (sharedEglContex != null) {
                sharedEglContex.releaseSharedEglConetx();
                sharedEglContex = null;
                mSharedDumyContex = null;
            }
            mHolder = null;
            mEffectCofnig = null;
            mIsProcessing = false;
        }
    }

    /**
     * Filters go to the filter sink on the independent-surface preview path and otherwise to the
     * main sink; the group is also kept in mFilterGroup.
     */
    public void addFilters(BasicFilter filterGroup) {
        mFilterGroup = filterGroup;
        if (filterRenderSink != null && mIsPreviewMode && useIndependentSurface) {
            filterRenderSink.addFilters(mFilterGroup);
        } else {
            if (mMediaSink != null)
                mMediaSink.addFilters(mFilterGroup);
        }
    }

    /**
     * only preview mode
     */
    public boolean isPlaying() {
        if (mIsPreviewMode) {
            return mIsPlaying;
        }
        return false;
    }

    /**
     * Changes the background music level live; it does nothing without a mixer.
     */
    public void setPlayingMusicAudioRatio(float ratio) {
        if (mMixProcessor != null) {
            mMixProcessor.setMusicRatio(ratio);
        }
    }

    /**
     * Changes the source audio level on the mixer and on the volume control, whichever exist.
     */
    public void setPlayingSrcAudioRatio(float ratio) {
        if (mMixProcessor != null) {
            mMixProcessor.setSrcRatio(ratio);
        }

        if (mVolumeControlProcessor != null) {
            mVolumeControlProcessor.setAudioRatio(ratio);
        }
    }

    /**
     * Seeks only after start() has created the source manager. Decoding pauses, the sink, speed
     * control, mixer, scaler and player are reset, and the offset is stored as ms × 1000, e.g.
     * seek(3000) stores 3,000,000.
     */
    public void seek(long ms) {
        if (mSourceManager != null) {
            mSourceManager.pause();
            if (mMediaSink != null) {
                mMediaSink.reset();
            }

            if (mSpeedControl != null) {
                mSpeedControl.reset();
            }

            if (mMixProcessor != null) {
                mMixProcessor.reset();
            }

            if (mScaleProcessor != null)
                mScaleProcessor.reset();

            if (mAudioPlayer != null) {
                mAudioPlayer.reset();
            }
            // Marks playback as active; the two-argument seek sets it false again afterwards.
            mIsPlaying = true;
            mSeekStartPts = ms * 1000;
            mSourceManager.seek(mSeekStartPts);
        }

    }

    /**
     * Sets the flag before seek(ms) so the first rendered frame pauses playback and the
     * seek-complete handler keeps audio paused.
     */
    public void seek(long ms, boolean seekWithPauseAfterSeek) {
        mSeekWithPause = seekWithPauseAfterSeek;
        seek(ms);
        mIsPlaying = false;
        if (mSeekWithPause && mAudioPlayer != null) {
            mAudioPlayer.pause();
        }
    }

    /**
     * Asks the main sink to draw again; nothing happens without a sink.
     */
    public void requestRender() {
        if (mMediaSink != null) {
            mMediaSink.requestRender();
        }
    }

    /**
     * Filters to destroy go to the renderer that draws them: the filter render on the
     * independent-surface path, otherwise mRender.
     */
    public void addFilterToDestroy(BasicFilter imgFilterBase) {
        if (filterRenderSink != null && useIndependentSurface) {
            if (filterRender != null) {
                filterRender.addFilterToDestroy(imgFilterBase);
            }
        } else {
            if (mRender != null)
                mRender.addFilterToDestroy(imgFilterBase);
        }
    }
}
