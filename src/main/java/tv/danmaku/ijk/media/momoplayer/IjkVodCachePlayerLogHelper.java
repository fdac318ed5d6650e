/*
 * Collects playback statistics from a VOD media player and sends them as named log events through
 * the MediaVodReportLogManger singleton. Single events (pull init, start, prepared, stop, seek,
 * detect, stall start and stop, fast and drop-frame markers) each build one item from timestamps
 * and player statistics and report it right away. A LoopLogReporter records per-interval increases
 * of read, decode and render counters into a buffer and flushes them as "v1.vodPullWatch". Shared
 * flags for first render, seek, play completion and the logStatus fields decide which events are
 * sent, so the gating expects logPullInit, then logPullStart, then stalls and seeks, then
 * logPullStop. release() stops the loop and drops the context and player references.
 */
package tv.danmaku.ijk.media.momoplayer;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.talvetra.baseutil.DebugLog;
import com.talvetra.vodcacheproxy.logManger.MediaVodReportLogManger;

import tv.danmaku.ijk.media.logManger.LoopLogReporter;
import tv.danmaku.ijk.media.logManger.NetUtil;

public class IjkVodCachePlayerLogHelper {
    /**
     * Tag shared by the DebugLog output in onRecord and by printLog.
     */
    private static final String TAG = "IjkPlayerLogHelper";
    /**********播放器引用***********/
    private IMediaPlayer mMediaPlayer = null;
    /**********拉流回放参数***********/
    private String mRoomID;
    /**
     * Room, session and provider are passed unchanged as the routing fields of every report this
     * class sends.
     */
    private String mSessionTime;
    private int mProvider;
    /**********拉流启动参数***********/
    private long mPullInitTime;               //拉流初始化记录的时间
    /**
     * Becomes true only after logPullStart has sent its report. Until then, stall and seek events
     * are dropped.
     */
    private boolean mIsFirstRender = false; //是否已经出图
    /**
     * Set by logPullSeek and cleared by the next logBufferStop. The buffering that follows a seek
     * is therefore not reported as a stall.
     */
    private boolean mIsSeek = false;        //是否进行了seek
    /**********拉流状态***********/
    private boolean mVerbose = true;
    /**
     * Goes to STARTWATCH or STOPWATCH so that repeated start or stop calls do nothing.
     */
    private logStatus mLogWatchStatus = logStatus.PULLNULL; //观看日志上传的状态
    /**
     * logPullStart sets this to PULLSTART and logPullStop sets it to PULLSTOP. While it is
     * PULLSTOP, stall and seek events are suppressed. Because logPullStart only rejects PULLSTART,
     * a new start can be logged after a stop.
     */
    private logStatus mLogPullStatus = logStatus.PULLNULL;  //Pull日志的状态
    private logStatus mLogBufferlingStatus = logStatus.PULLNULL;    //logBuffering日志的状态
    /**
     * Once PULLDETECT, logPullDetect returns early, and nothing here resets it, so the detail
     * report goes out at most once per helper.
     */
    private logStatus mLogPullDetectStatus = logStatus.PULLNULL;    //详细拉流检测日志的状态
    /**********拉流信息统计***********/
    private int mInterval;     //记录日志以及上传日志的间隔
    /**
     * Passed to the loop reporter as its report count.
     */
    private int mCount;        //循环上传日志的个数
    /**********拉流结束信息统计***********/
    Context mContext = null;
    private NetUtil mNetUtil = null;
    /**
     * Stamped by logBufferInitStart and used as the base of the duration in logBufferInitStop.
     */
    private long mBufferInitTime;
    /**
     * Start of the current stall. logBufferStop reports both this value and now minus this value.
     */
    private long mBufferlingTime;
    /**
     * Stamped by logPullStart and used by logPullStop as the base of the pull duration.
     */
    private long pulllStartTime;
    /**
     * Set by playFinish and cleared by logPullInit. While it is true, stall events are skipped,
     * and logPullStop reports it as 1 or 0.
     */
    private boolean mPlayComplete = false;
    /**
     * The last* fields hold the counters from the previous record, so each item carries increases
     * rather than totals. For example, if video read size was 500 at the last record and is 800
     * now, the item holds 300.
     */
    protected LoopLogReporter mLoopLogReporter = new LoopLogReporter() {
        long lastReadByte;
        long lastVideoReadSize;
        long lastAudioReadSize;
        float lastVideoDecodeFrames;
        long lastAudioDecoderSize;
        float lastVideoOutputFrames;
        long lastAudioRenderSize;
        @Override
        public void onRecord() {
            // Audio and video read sizes are summed here for the combined byte delta, and read
            // again below for the separate deltas.
            long currentReadByte = getAudioReadSize() + getVideoReadSize();
            long currentVideoReadSize = getVideoReadSize();
            long currentAudioReadSize = getAudioReadSize();
            float currentVideoDecodeFrames = getVideoDecodeFrames();
            long currentAudioDecoderSize = getAudioDecoderSize();
            float currentVideoOutputFrames = getVideoOutputFrames();
            long currentAudioRenderSize = getAudioRenderSize();
            // Cached durations, free memory, delay time and sample rate are sent as current
            // values, not deltas. Literal zeros fill fixed positions in the item.
            String item = MediaVodReportLogManger.getInstance().makeLogItem(
                    System.currentTimeMillis(),
                    (currentReadByte - lastReadByte),
                    currentVideoReadSize - lastVideoReadSize,
                    currentAudioReadSize - lastAudioReadSize,
                    getVideoCachedDuration(),
                    getAudioCachedDuration(),
                    currentVideoDecodeFrames - lastVideoDecodeFrames,
                    currentAudioDecoderSize - lastAudioDecoderSize,
                    currentVideoOutputFrames - lastVideoOutputFrames,
                    currentAudioRenderSize - lastAudioRenderSize,
                    0,
                    getAvailMemory(),
                    0,
                    0,
                    0,
                    getDelayTime(),
                    getAudioSampleRate()
            );
            DebugLog.e(TAG, "onRecord:" + item );
            // reportLogs comes from LoopLogReporter. Items pile up there until onReport flushes
            // them.
            reportLogs.add(item);
            // Baselines are updated only after the item is built, so the next record measures from
            // this point.
            lastReadByte = currentReadByte;
            lastVideoReadSize = currentVideoReadSize;
            lastAudioReadSize = currentAudioReadSize;
            lastVideoDecodeFrames = currentVideoDecodeFrames;
            lastAudioDecoderSize = currentAudioDecoderSize;
            lastVideoOutputFrames = currentVideoOutputFrames;
            lastAudioRenderSize = currentAudioRenderSize;
            super.onRecord();
        }

        @Override
        public void onReport() {
            // When nothing is buffered or the player has been released, no report is sent. In the
            // second case the buffered items are kept, not cleared.
            if (reportLogs.size() == 0 || mMediaPlayer == null) {
                return;
            }
            // Buffered items are joined with no separator between them.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < reportLogs.size(); i++) {
                sb.append(reportLogs.get(i));
            }
            // The buffer is cleared before sending so that the next flush carries only newer
            // items.
            reportLogs.clear();
            MediaVodReportLogManger.getInstance().reportLog("v1.vodPullWatch", mRoomID, mSessionTime, sb.toString(), mProvider, "");
        }

        @Override
        public void stop() {
            // Baselines are zeroed after stopping. The first item after a restart therefore
            // reports the full counter values; with video read size at 800, it carries 800.
            super.stop();
            lastReadByte = 0;
            lastVideoReadSize = 0;
            lastAudioReadSize = 0;
            lastVideoDecodeFrames = 0;
            lastAudioDecoderSize = 0;
            lastVideoOutputFrames = 0;
            lastAudioRenderSize = 0;
        }
    };

    /********************** 状态 ************************/
    public enum logStatus {
        /**
         * PULLNULL is the starting value of every status field, so the first start or stop call
         * always passes its guard.
         */
        PULLNULL,   //初始化状态
        PULLINIT,   //记录开始拉流
        STARTWATCH, //开启观看日志上传
        STOPWATCH,  //结束观看日志上传
        PULLDETECT, //拉流详细检测日志
        PULLSTART,  //拉流启动或者Seek时候的日志
        PULLSTOP,   //停止拉流
        PULLBUFFERSTART,//开始去缓冲
        PULLBUFFERSTOP  //结束去缓冲
    }

    /**
     * Codec and transport flags copied as-is into every vodPullStart item.
     */
    private boolean useH265 = false;
    private boolean isSupportHevcDecoder = false;
    private boolean isHardwareDecoder = false;
    private boolean proxy=false;
    private boolean isCache=false;
    private boolean useP2p=false;

    /********************* 初始化 ******************************/
    public IjkVodCachePlayerLogHelper(Context context, IMediaPlayer mediaPlayer, int logInterval, int reportCount, MediaVodReportLogManger.LogUploadCallBack logUploadCallBack) {
        // The loop reporter is enabled and given its interval and count here, so startPullWatch
        // only has to start it. The upload callback goes to the shared manager, and NetUtil is
        // created for the wifi checks used by several events.
        mMediaPlayer = mediaPlayer;
        mInterval = logInterval;
        mCount = reportCount;
        mLoopLogReporter.setEnable(true);
        mLoopLogReporter.setRecordInterval(mInterval);
        mLoopLogReporter.setReportCount(mCount);
        mContext = context;
        MediaVodReportLogManger.getInstance().updataLogUploadCallBack(logUploadCallBack);
        mNetUtil = new NetUtil(mContext);
        // This is the reference point for the start delay logged in logPullStart until
        // logPullInit records the pull's own start time.
        mPullInitTime = System.currentTimeMillis();
    }

    /********************* 获取各种参数 ******************************/
    private float getVideoOutputFrames(){
        // This getter and the ones below follow one pattern: if the player is null (as after
        // release) or is not an IjkVodMediaPlayer, they return zero, or an empty string for the
        // video id.
        float result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getVideoOutputFrames();
            }
        }
        return result;
    }
    private float getVideoDecodeFrames() {
        float result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getVideoDecodeFrames();
            }
        }
        return result;
    }
    private float getConnetTimes() {
        float result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getConnetTimes();
            }
        }
        return result;
    }

    private float getFirstVRenderTimes() {
        float result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getFirstVRenderTimes();
            }
        }
        return result;
    }
    private float getFirstARenderTimes() {
        float result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getFirstARenderTimes();
            }
        }
        return result;
    }

    private float getFirstAPacketTimes() {
        float result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getFirstAPacketTimes();
            }
        }
        return result;
    }

    private float getFirstVPacketTimes() {
        float result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getFirstVPacketTimes();
            }
        }
        return result;
    }

    private float getFirstVDecoderTimes() {
        float result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getFirstVPacketTimes();
            }
        }
        return result;
    }

    private float getFirstADecoderTimes() {
        float result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getFirstVPacketTimes();
            }
        }
        return result;
    }

    private String getVideoId() {
        String result = "";
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getVideoId();
            }
        }
        return result;
    }

    private float getFirstIFrameTimes() {
        float result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getFirstIFrameTimes();
            }
        }
        return result;
    }

    private float getFirstAFrameTimes() {
        float result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getFirstAFrameTimes();
            }
        }
        return result;
    }

    private long getAudioDecoderSize() {
        long result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getAudioDecoderSize();
            }
        }
        return result;
    }

    private long getAudioRenderSize() {
        long result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getAudioRenderSize();
            }
        }
        return result;
    }

    private long getVideoCachedDuration() {
        long result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getVideoCachedDuration();
            }
        }
        return result;
    }

    private long getAudioCachedDuration() {
        long result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getAudioCachedDuration();
            }
        }
        return result;
    }

    private long getVideoReadSize() {
        long result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getVideoReadSize();
            }
        }
        return result;
    }

    private long getMetaSystemTime() {
        long result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getMetaSystemTime();
            }
        }
        return result;
    }

    private long getAudioReadSize() {
        long result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getAudioReadSize();
            }
        }
        return result;
    }

    private long getStreamCount() {
        long result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getStreamCount();
            }
        }
        return result;
    }

    private long getDelayTime() {
        long result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getDelayTime();
            }
        }
        return result;
    }

    private float getAudioSampleRate() {
        float result = 0;
        if (mMediaPlayer != null) {
            if (mMediaPlayer instanceof IjkVodMediaPlayer) {
                result = ((IjkVodMediaPlayer) mMediaPlayer).getAudioSampleRate();
            }
        }
        return result;
    }

    private long getAvailMemory() {
        // Free system memory in whole megabytes, using integer division. For example,
        // 3,221,225,472 bytes / 1,048,576 gives 3072.
        long availableMegs = 0;
        // Any failure, including a null context after release, leaves the result at 0.
        try {
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            //获取可用内存大小，单位MB
            availableMegs = memoryInfo.availMem / 1048576L;
        } catch (Throwable t) {
        }
        return availableMegs;
    }

    /********************* 拉流过程中的卡顿 ******************************/
    public void logBufferInitStart() {
        // The stamp is kept so that logBufferInitStop can report how long the initial buffering
        // took.
        mBufferInitTime = System.currentTimeMillis();
        String logItem = MediaVodReportLogManger.getInstance().makeLogItem(mBufferInitTime);
        MediaVodReportLogManger.getInstance().playbackReportLog("v1.vodBufferInitStart", mRoomID, mSessionTime, logItem, mProvider);
    }

    public void logBufferInitStop() {
        long nowTime = System.currentTimeMillis();
        // Start at 1,000 and stop at 1,450 gives 450 ms. Without a prior start, the base is 0 and
        // the duration equals the current epoch millis.
        long duration = nowTime - mBufferInitTime;
        String logItem = MediaVodReportLogManger.getInstance().makeLogItem(nowTime, duration);
        MediaVodReportLogManger.getInstance().playbackReportLog("v1.vodBufferInitStop", mRoomID, mSessionTime, logItem, mProvider);
    }

    public void logBufferStart() {
        // No stall is logged before the first start has been reported, while a seek is pending, or
        // after playback has finished.
        if (!mIsFirstRender || mIsSeek || mPlayComplete) {
            return;
        }
        String netStatus;
        if (mNetUtil.isWifi()) {
            netStatus = "wifi";
        } else {
            netStatus = "other";
        }
        // The stall start is stamped before the PULLSTOP check, so it updates even when no event
        // is sent.
        mBufferlingTime = System.currentTimeMillis();
        if (mLogPullStatus == logStatus.PULLSTOP) {
            return;
        }
        // The item carries the current cached durations, the constant transfer type and the
        // network kind.
        String logItem = MediaVodReportLogManger.getInstance().makeLogItem(mBufferlingTime,
                getVideoId(),
                getVideoCachedDuration(),
                getAudioCachedDuration(),
                transferType(),
                netStatus);
        MediaVodReportLogManger.getInstance().playbackReportLog("v1.vodBufferStart", mRoomID, mSessionTime, logItem, mProvider);
    }

    public void logBufferStop() {
        if (!mIsFirstRender || mIsSeek || mPlayComplete) {
            // A pending seek's buffering end is absorbed here. Clearing the flag lets the next
            // real stall be reported.
            if (mIsSeek) {
                mIsSeek = false;
            }
            return;
        }
        long nowTime = System.currentTimeMillis();
        long duration = nowTime - mBufferlingTime;
        String netStatus;
        if (mNetUtil.isWifi()) {
            netStatus = "wifi";
        } else {
            netStatus = "other";
        }
        if (mLogPullStatus == logStatus.PULLSTOP) {
            return;
        }
        // The item carries the stall's start stamp, not the end time, along with its duration.
        String logItem = MediaVodReportLogManger.getInstance().makeLogItem(mBufferlingTime, getVideoId(), getVideoCachedDuration(), getAudioCachedDuration(), duration, netStatus);
        MediaVodReportLogManger.getInstance().playbackReportLog("v1.vodBufferStop", mRoomID, mSessionTime, logItem, mProvider);
    }

    public void logFastStart() {
        String logItem = MediaVodReportLogManger.getInstance().makeLogItem(System.currentTimeMillis());
        MediaVodReportLogManger.getInstance().playbackReportLog("v1.fastStart", mRoomID, mSessionTime, logItem, mProvider);
    }

    public void logFastStop() {
        String logItem = MediaVodReportLogManger.getInstance().makeLogItem(System.currentTimeMillis());
        MediaVodReportLogManger.getInstance().playbackReportLog("v1.fastStop", mRoomID, mSessionTime, logItem, mProvider);
    }

    public void logDropFrameStart() {
        String logItem = MediaVodReportLogManger.getInstance().makeLogItem(System.currentTimeMillis());
        MediaVodReportLogManger.getInstance().playbackReportLog("v1.dropFrameStart", mRoomID, mSessionTime, logItem, mProvider);
    }

    public void logDropFrameStop() {
        String logItem = MediaVodReportLogManger.getInstance().makeLogItem(System.currentTimeMillis());
        MediaVodReportLogManger.getInstance().playbackReportLog("v1.dropFrameStop", mRoomID, mSessionTime, logItem, mProvider);
    }

    /********************* 开观看日志 ******************************/
    public void startPullWatch() {
        // If the interval is not positive, the status stays unchanged and a later call tries
        // again.
        if (mLogWatchStatus == logStatus.STARTWATCH) {
            return;
        }
        if (mInterval > 0) {
            mLoopLogReporter.start();
            mLogWatchStatus = logStatus.STARTWATCH;
        }
    }

    /********************* 关闭观看日志 ******************************/
    public void stopPullWatch() {
        // The initial PULLNULL status is not STOPWATCH, so the first call stops the loop even if
        // it was never started.
        if (mLogWatchStatus == logStatus.STOPWATCH) {
            return;
        }
        mLoopLogReporter.stop();
        mLogWatchStatus = logStatus.STOPWATCH;
    }

    /********************* 释放对象 ******************************/
    public void release() {
        // The watch loop is stopped first, while the player is still set, so no further record
        // reads the player during teardown.
        stopPullWatch();
        MediaVodReportLogManger.getInstance().release();
        if (mNetUtil != null) {
            mNetUtil.release();
            mNetUtil = null;
        }
        mContext = null;
        mMediaPlayer = null;
    }

    /********************* 开始拉流，可能需要处理qp */
    public void logPullInit(String qp) {
        // Each new pull clears completion and re-stamps the init time, so vodPullStart's start
        // delay is measured from here. An empty or null qp is sent as "0".
        mPlayComplete = false;
        mPullInitTime = System.currentTimeMillis();
        String result = MediaVodReportLogManger.getInstance().makeLogItem(System.currentTimeMillis(), TextUtils.isEmpty(qp) ? "0" : qp);
        MediaVodReportLogManger.getInstance().reportLog("v1.vodPullInit", mRoomID, mSessionTime, result, mProvider, "nonconf");
        printLog("=====logPullInit=====");
    }

    /********************* 播放正常结束 ******************************/
    public void playFinish() {
        mPlayComplete = true;
        printLog("=====playFinish=====");
    }

    /********************* 获取拉流检测结果 ******************************/
    public pullDetect[] getPullDetectStatus() {
        // Returns null once release has cleared the player.
        if (mMediaPlayer != null) {
            return ((IjkVodMediaPlayer) mMediaPlayer).getPullDetectStatus();
        }
        return null;
    }

    /********************** 拉流启动日志 ****************************/
    public void logPullStart(String qp) {
        // A repeated start is ignored until logPullStop moves the status to PULLSTOP.
        if (mLogPullStatus == logStatus.PULLSTART) {
            return;
        }
        // First render is cleared only when a start is about to be logged. Stall and seek logging
        // stay off until that start is actually logged.
        mIsFirstRender = false;
        pulllStartTime = System.currentTimeMillis();
        //检测结果判断
        pullDetect[] results = getPullDetectStatus();
        pullDetect finalResult = null;
        if (results != null) {
            // Only the last detect entry feeds the start item. The start delay is the start stamp
            // minus mPullInitTime, so init at 10,000 and start at 10,750 gives 750.
            finalResult = results[results.length - 1];
        }
        //联网情况判断
        String netStatus;
        if (mNetUtil.isWifi()) {
            netStatus = "wifi";
        } else {
            netStatus = "other";
        }
        String logItem = "";
        if (finalResult != null) {
            logItem = MediaVodReportLogManger.getInstance().makeLogItem(System.currentTimeMillis(),
                    getVideoId(),
                    pulllStartTime - mPullInitTime,
                    getMetaSystemTime(),
                    finalResult.dnsTime,
                    finalResult.tcpConnectTime,
                    finalResult.httpTime,
                    finalResult.httpResponseCode,
                    finalResult.firstPacketTime,
                    finalResult.firstIFrameTime,
                    finalResult.cdnIp,
                    getFirstVPacketTimes(),
                    getFirstAPacketTimes(),
                    getFirstVDecoderTimes(),
                    getFirstADecoderTimes(),
                    getFirstVRenderTimes(),
                    getFirstARenderTimes(),
                    getStreamCount(),
                    qp,
                    finalResult.unixErrno,
                    finalResult.ffmpegErrno,
                    useH265,
                    isSupportHevcDecoder,
                    isHardwareDecoder,
                    proxy,
                    isCache,
                    useP2p,
                    netStatus
            );
        } else {
            // With no detect results, zeros take the place of the network timing, response code,
            // address and error fields, and every player timing is still included.
            logItem = MediaVodReportLogManger.getInstance().makeLogItem(System.currentTimeMillis(),
                    getVideoId(),
                    pulllStartTime - mPullInitTime,
                    getMetaSystemTime(),
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    0,
                    getFirstVPacketTimes(),
                    getFirstAPacketTimes(),
                    getFirstVDecoderTimes(),
                    getFirstADecoderTimes(),
                    getFirstVRenderTimes(),
                    getFirstARenderTimes(),
                    getStreamCount(),
                    qp,
                    0,
                    0,
                    useH265,
                    isSupportHevcDecoder,
                    isHardwareDecoder,
                    proxy,
                    isCache,
                    useP2p,
                    netStatus
            );
        }

        MediaVodReportLogManger.getInstance().playbackReportLog("v1.vodPullStart", mRoomID, mSessionTime, logItem, mProvider);
        // The status and first-render flag are set only after the report is sent, which is when
        // stall and seek logging turn on.
        mLogPullStatus = logStatus.PULLSTART;
        mIsFirstRender = true;
        printLog("=====logPullStart=====");
        printLog(logItem);
    }

    /********************** 拉流准备完毕 ****************************/
    public void logPullPrepared() {
        String logItem = MediaVodReportLogManger.getInstance().makeLogItem(System.currentTimeMillis(), getAudioReadSize() + getVideoReadSize());
        MediaVodReportLogManger.getInstance().playbackReportLog("v1.vodPullPrepared", mRoomID, mSessionTime, logItem, mProvider);
        printLog("=====logPullPrepared=====");
        printLog(logItem);
    }

    /********************** 拉流停止 ****************************/
    public void logPullStop(int errOm, String errMsg) {
        // Further stop calls are ignored until another logPullStart.
        if (mLogPullStatus == logStatus.PULLSTOP) {
            return;
        }
        String netStatus;
        if (mNetUtil.isWifi()) {
            netStatus = "wifi";
        } else {
            netStatus = "other";
        }
        String logItem = MediaVodReportLogManger.getInstance().makeLogItem(System.currentTimeMillis(),
                getVideoId(),
                errMsg,
                errOm,
                getAudioReadSize() + getVideoReadSize(),
                MediaVodReportLogManger.calcDuration(System.currentTimeMillis(), pulllStartTime),
                netStatus,
                mPlayComplete ? 1 : 0);
        MediaVodReportLogManger.getInstance().playbackReportLog("v1.vodPullStop", mRoomID, mSessionTime, logItem, mProvider);
        mLogPullStatus = logStatus.PULLSTOP;
        printLog("=====logPullStop=====");
        printLog(logItem);
    }

    /********************* 拉流过程中用户拖动了seek ******************************/
    public void logPullSeek() {
        // Detect results are fetched before the gate. A seek before the first start report, or
        // after a stop, sends nothing and leaves mIsSeek unchanged.
        pullDetect[] results = getPullDetectStatus();
        StringBuilder sb = new StringBuilder();
        if (!mIsFirstRender || mLogPullStatus == logStatus.PULLSTOP) {
            return;
        }
        mIsSeek = true;
        if (results != null) {
            for (pullDetect result : results) {
                // One item per detect entry. The first I-frame time comes from the player, so it
                // is the same in every item.
                sb.append(MediaVodReportLogManger.getInstance().makeLogItem(result.timestamp, result.unixErrno, result.dnsTime, result.tcpConnectTime, result.httpTime, result.httpResponseCode, result.firstPacketTime, getFirstIFrameTimes(), result.url, result.cdnIp, result.ffmpegErrno));
            }
        }
        MediaVodReportLogManger.getInstance().playbackReportLog("v1.pullSeek", mRoomID, mSessionTime, sb.toString(), mProvider);
        printLog("=====logPullSeek=====");
        printLog(sb.toString());
    }

    /********************* 拉流详细检测日志 ******************************/
    public void logPullDetect() {
        // The report is sent once; later calls return here.
        if (mLogPullDetectStatus == logStatus.PULLDETECT) {
            return;
        }
        pullDetect[] results = getPullDetectStatus();
        StringBuilder sb = new StringBuilder();

        if (results != null) {
            for (pullDetect result : results) {
                sb.append(MediaVodReportLogManger.getInstance().makeLogItem(result.timestamp, result.unixErrno, result.dnsTime, result.tcpConnectTime, result.httpTime, result.httpResponseCode, result.firstPacketTime, getFirstIFrameTimes(), result.url, result.cdnIp, result.ffmpegErrno));
            }
        }
        MediaVodReportLogManger.getInstance().playbackReportLog("v1.vodPullDetect", mRoomID, mSessionTime, sb.toString(), mProvider);
        mLogPullDetectStatus = logStatus.PULLDETECT;
        printLog("=====logPullDetect=====");
        printLog(sb.toString());
    }

    public void showLog(boolean verbose) {
        mVerbose = verbose;
    }

    /**
     * Writes with android.util.Log at info level only while verbose output is on.
     */
    public void printLog(String log) {
        if (mVerbose) {
            Log.i(TAG, log);
        }
    }

    /**
     * Constant value placed into every vodBufferStart item.
     */
    private int transferType() {
        return 1;
    }

}
