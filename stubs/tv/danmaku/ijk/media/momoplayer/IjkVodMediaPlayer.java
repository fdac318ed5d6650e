// Stands in for the player fork's native VOD player: reads the MP4 header for length and size, then walks the playback clock.
package tv.danmaku.ijk.media.momoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.talvetra.mmutil.HostSetting;
import com.talvetra.vodcacheproxy.logManger.MediaVodReportLogManger;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.momoplayer.option.format.AvFormatOption_HttpDetectRangeSupport;

public class IjkVodMediaPlayer implements IMediaPlayer {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mOptions = new HashMap<>();
    private final IjkMediaInfo mMediaInfo = new IjkMediaInfo();
    private OnPreparedListener mOnPrepared;
    private OnCompletionListener mOnCompletion;
    private OnSeekCompleteListener mOnSeekComplete;
    private OnVideoSizeChangedListener mOnSizeChanged;
    private OnErrorListenerWithInfo mOnError;
    private OnInfoListenerWithInfo mOnInfo;
    private IjkVodCachePlayerLogHelper mLogHelper;
    private String mDataSource;
    private String mVideoId = "";
    private pullDetect mDetect;
    private volatile boolean mReleased;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mFirstFrame;
    private long mDuration;
    private long mPosition;
    private long mStartClock;
    private long mReadSize;

    private final Runnable mComplete = new Runnable() {
        @Override
        public void run() {
            mPosition = mDuration;
            mPlaying = false;
            if (mLogHelper != null) mLogHelper.playFinish();
            if (mOnCompletion != null) mOnCompletion.onCompletion(IjkVodMediaPlayer.this);
        }
    };

    public IjkVodMediaPlayer(Context context) {
        mContext = context;
    }

    public void setOption(int category, String name, long value) {
        mOptions.put(name, String.valueOf(value));
    }

    public void setOption(int category, String name, String value) {
        mOptions.put(name, value);
    }

    public void setAvOption(AvFormatOption_HttpDetectRangeSupport option) {
        setOption(1, option.name, option.value);
    }

    public void setMediaCodecEnabled(boolean enabled) {
        setOption(4, "mediacodec", enabled ? 1 : 0);
    }

    public void setOnPreparedListener(OnPreparedListener l) { mOnPrepared = l; }

    public void setOnCompletionListener(OnCompletionListener l) { mOnCompletion = l; }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { mOnSeekComplete = l; }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { mOnSizeChanged = l; }

    public void setOnErrorListener(OnErrorListenerWithInfo l) { mOnError = l; }

    public void setOnInfoListener(OnInfoListenerWithInfo l) { mOnInfo = l; }

    public void setVideoID(String videoId) { mVideoId = videoId; }

    public void setPlayerKey(String key) { mOptions.put("player_key", key); }

    public void setSurface(Surface surface) { }

    public void setVolume(float left, float right) { }

    /**
     * A null callback drops the pull log; otherwise the project's log helper reports through it.
     */
    public void setLogUploadCallBack(int interval, int count, MediaVodReportLogManger.LogUploadCallBack callBack) {
        if (mLogHelper != null) {
            mLogHelper.release();
            mLogHelper = null;
        }
        if (callBack != null) {
            mLogHelper = new IjkVodCachePlayerLogHelper(mContext, this, interval, count, callBack);
        }
    }

    public void setDataSource(String path) {
        mDataSource = path;
    }

    /**
     * Reads the header on a worker, then reports size and prepared, or error -1004, on the main
     * thread.
     */
    public void prepareAsync() {
        if (mLogHelper != null) mLogHelper.logPullInit(null);
        final String source = mDataSource;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long[] header = new long[3];
                String error = null;
                try {
                    readHeader(source, header);
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }
                final String message = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mReleased) return;
                        if (message != null) {
                            if (mOnError != null) mOnError.onError(IjkVodMediaPlayer.this, -1004, 0, message);
                            return;
                        }
                        mDuration = header[0];
                        IjkMediaMeta meta = mMediaInfo.mMeta;
                        meta.mVideoStream.mWidth = (int) header[1];
                        meta.mVideoStream.mHeight = (int) header[2];
                        meta.mMediaMeta.putInt("datasize", (int) mReadSize);
                        meta.mVideoStream.mBitrate = mDuration > 0 ? mReadSize * 8000 / mDuration : 0;
                        mPrepared = true;
                        if (mOnSizeChanged != null) mOnSizeChanged.onVideoSizeChanged(IjkVodMediaPlayer.this, (int) header[1], (int) header[2], 1, 1);
                        if (mOnPrepared != null) mOnPrepared.onPrepared(IjkVodMediaPlayer.this);
                    }
                });
            }
        }).start();
    }

    /**
     * Starting at the end plays again from 0 through a seek, which buffers (info 701, then 702);
     * the first start reports the first frame (info 3).
     */
    public void start() {
        if (!mPrepared || mPlaying) return;
        if (mPosition >= mDuration && mFirstFrame) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOnInfo == null || mReleased) return;
                    mOnInfo.onInfo(IjkVodMediaPlayer.this, 701, 0, "");
                    mOnInfo.onInfo(IjkVodMediaPlayer.this, 702, 0, "");
                }
            });
        }
        if (mPosition >= mDuration) mPosition = 0;
        mPlaying = true;
        mStartClock = SystemClock.uptimeMillis();
        mHandler.postDelayed(mComplete, mDuration - mPosition);
        if (!mFirstFrame) {
            mFirstFrame = true;
            if (mLogHelper != null) {
                mLogHelper.logPullStart(null);
                mLogHelper.startPullWatch();
            }
            if (mOnInfo != null) mOnInfo.onInfo(this, 3, 0, "");
        }
    }

    public void pause() {
        if (!mPlaying) return;
        mPosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mComplete);
    }

    public void stop() {
        pause();
        if (mLogHelper != null) mLogHelper.logPullStop(0, "");
    }

    public void release() {
        mReleased = true;
        stop();
        mHandler.removeCallbacksAndMessages(null);
        setLogUploadCallBack(0, 0, null);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void seekTo(long msec) {
        if (!mPrepared) return;
        boolean playing = mPlaying;
        pause();
        mPosition = Math.max(0, Math.min(msec, mDuration));
        if (playing) start();
        if (mLogHelper != null) mLogHelper.logPullSeek();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekComplete != null) mOnSeekComplete.onSeekComplete(IjkVodMediaPlayer.this);
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        return mPlaying ? Math.min(mDuration, mPosition + SystemClock.uptimeMillis() - mStartClock) : mPosition;
    }

    public long getDuration() {
        return mDuration;
    }

    public IjkMediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public pullDetect[] getPullDetectStatus() {
        return mDetect == null ? null : new pullDetect[]{mDetect};
    }

    public String getVideoId() { return mVideoId; }

    public long getVideoReadSize() { return mReadSize; }

    public long getAudioReadSize() { return 0; }

    public float getVideoOutputFrames() { return 0; }

    public float getVideoDecodeFrames() { return 0; }

    public float getConnetTimes() { return mDetect == null ? 0 : mDetect.httpTime; }

    public float getFirstVRenderTimes() { return 0; }

    public float getFirstARenderTimes() { return 0; }

    public float getFirstAPacketTimes() { return 0; }

    public float getFirstVPacketTimes() { return mDetect == null ? 0 : mDetect.firstPacketTime; }

    public float getFirstIFrameTimes() { return 0; }

    public float getFirstAFrameTimes() { return 0; }

    public long getAudioDecoderSize() { return 0; }

    public long getAudioRenderSize() { return 0; }

    public long getVideoCachedDuration() { return 0; }

    public long getAudioCachedDuration() { return 0; }

    public long getMetaSystemTime() { return 0; }

    public long getStreamCount() { return 1; }

    public long getDelayTime() { return 0; }

    public float getAudioSampleRate() { return 0; }

    /**
     * Fills duration (ms), width and height from the MP4 boxes moov/mvhd and moov/trak/tkhd.
     */
    private void readHeader(String source, long[] out) throws IOException {
        InputStream in;
        pullDetect detect = new pullDetect();
        detect.timestamp = System.currentTimeMillis();
        if (source.startsWith("http")) {
            detect.url = HostSetting.apply(source);
            HttpURLConnection conn = (HttpURLConnection) new URL(detect.url).openConnection();
            String headers = mOptions.get("headers");
            if (headers != null) {
                for (String line : headers.split("\r\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) conn.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            detect.httpResponseCode = conn.getResponseCode();
            detect.httpTime = System.currentTimeMillis() - detect.timestamp;
            detect.cdnIp = conn.getURL().getHost();
            if (detect.httpResponseCode >= 400) throw new IOException("http " + detect.httpResponseCode);
            in = conn.getInputStream();
        } else {
            detect.url = source;
            in = new FileInputStream(source.startsWith("file://") ? source.substring(7) : source);
        }
        mDetect = detect;
        DataInputStream data = new DataInputStream(in);
        try {
            long timescale = 0;
            boolean moovSeen = false;
            while (!moovSeen || out[1] == 0) {
                long size = data.readInt() & 0xffffffffL;
                String type = readType(data);
                long header = 8;
                if (size == 1) {
                    size = data.readLong();
                    header = 16;
                }
                if (detect.firstPacketTime == 0) detect.firstPacketTime = System.currentTimeMillis() - detect.timestamp;
                mReadSize += header;
                if (type.equals("moov") || type.equals("trak")) {
                    moovSeen = true;
                    continue;
                }
                byte[] body = new byte[(int) Math.min(size - header, 256)];
                data.readFully(body);
                skip(data, size - header - body.length);
                mReadSize += size - header;
                DataInputStream box = new DataInputStream(new java.io.ByteArrayInputStream(body));
                if (type.equals("mvhd")) {
                    int version = box.readInt() >>> 24;
                    box.skipBytes(version == 1 ? 16 : 8);
                    timescale = box.readInt() & 0xffffffffL;
                    long duration = version == 1 ? box.readLong() : box.readInt() & 0xffffffffL;
                    out[0] = timescale > 0 ? duration * 1000 / timescale : 0;
                } else if (type.equals("tkhd") && body.length >= 8) {
                    out[1] = (readInt(body, body.length - 8) >>> 16);
                    out[2] = (readInt(body, body.length - 4) >>> 16);
                }
            }
        } catch (EOFException e) {
            if (out[0] == 0) throw new IOException("no moov box");
        } finally {
            in.close();
        }
    }

    private static String readType(DataInputStream in) throws IOException {
        byte[] type = new byte[4];
        in.readFully(type);
        return new String(type, "ISO-8859-1");
    }

    private static long readInt(byte[] b, int off) {
        return ((b[off] & 0xffL) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    private static void skip(InputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                if (in.read() < 0) throw new EOFException();
                skipped = 1;
            }
            n -= skipped;
        }
    }
}
