/*
 * Holds log type and publisher type names for player and pusher events. Each report's type and
 * body go to one registered LogUploadCallBack, and the full report is also written to logcat.
 * Callers get the shared instance from getInstance, register with updataLogUploadCallBack, build a
 * body with makeLogItem and pass it to reportLog or playbackReportLog. Once release or finalize
 * drops the callback, reports reach only logcat. ReportLog bundles the fields of one report in
 * serializable form.
 */
package com.talvetra.vodcacheproxy.logManger;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import java.io.Serializable;
import java.util.UUID;

/**
 * Log 管理
 */

public class MediaVodReportLogManger {
    private static final String LOG_TAG = "MediaReportLogManager";

    // 播放器相关
    public static final String LOG_TYPE_PULL_INIT = "v1.vodPullInit";
    public static final String LOG_TYPE_PULL_PREPARED = "v1.vodPullPrepared";
    public static final String LOG_TYPE_PULL_START = "v1.vodPullStart";
    public static final String LOG_TYPE_PULL_WATCH = "v1.vodPullWatch";
    public static final String LOG_TYPE_PULL_DETECT = "v1.vodPullDetect";
    public static final String LOG_TYPE_PULL_STOP = "v1.vodPullStop";
    public static final String LOG_TYPE_PULL_SEEK = "v1.pullSeek";
    public static final String LOG_TYPE_DROP_FRAME_START = "v1.dropFrameStart";
    public static final String LOG_TYPE_DROP_FRAME_STOP = "v1.dropFrameStop";
    public static final String LOG_TYPE_FAST_START = "v1.fastStart";
    public static final String LOG_TYPE_FAST_STOP = "v1.fastStop";
    public static final String LOG_TYPE_BUFFER_INIT_START = "v1.vodBufferInitStart";
    public static final String LOG_TYPE_BUFFER_INIT_STOP = "v1.vodBufferInitStop";
    public static final String LOG_TYPE_BUFFER_START = "v1.vodBufferStart";
    public static final String LOG_TYPE_BUFFER_STOP = "v1.vodBufferStop";
    public static final String LOG_TYPE_BIT_RATE_ADAPT_START = "v1.bitRateAdaptStart";
    public static final String LOG_TYPE_BIT_RATE_ADAPT_STOP = "v1.bitRateAdaptStop";

    // 推流器相关
    public static final String LOG_TYPE_PUSH_START = "v1.vodPushStart";
    public static final String LOG_TYPE_PUSH_WATCH = "v1.vodPushWatch";
    public static final String LOG_TYPE_PUSH_FILTER = "v1.vodPushFilter";
    public static final String LOG_TYPE_PUSH_STOP = "v1.vodPushStop";

    public static final String LOG_TYPE_PUSH_BUFFER_START = "v1.pushBufferStart";
    public static final String LOG_TYPE_PUSH_BUFFER_STOP = "v1.pushBufferStop";

    public static final String LOG_TYPE_CONFERENCE_START = "v1.conferenceStart";
    public static final String LOG_TYPE_CONFERENCE_STOP = "v1.conferenceStop";
    public static final String LOG_TYPE_PULL_STREAM_TO_CONF_SUCCESS = "";
    public static final String LOG_TYPE_PULL_STREAM_TO_CONF_FAIL = "";

    public static final String LOG_TYPE_PUSH_AID_START = "v1.pushLiveAidStart";
    public static final String LOG_TYPE_PUSH_AID_WATCH = "v1.pushLiveAidWatch";
    public static final String LOG_TYPE_PUSH_AID_STOP = "v1.pushLiveAidStop";

    public static final String PUBLISHER_TYPE_WL_MASTER = "confMaster"; // 连麦主播
    public static final String PUBLISHER_TYPE_WL_SLAVE = "confSlaver";  // 连麦嘉宾
    public static final String PUBLISHER_TYPE_AGORA_MASTER = "AgoraMaster";  // 声网连麦主播
    public static final String PUBLISHER_TYPE_AGORA_SLAVE = "AgoraSlaver";   // 声网连麦嘉宾
    public static final String PUBLISHER_TYPE_NON_CONF = "nonconf";  // 推流器推非连麦

    public static final int MAX_RESTORE_CACHE_COUNT = 20;
    private static String MEDIA_REPORT_CACHE = "MEDIA_REPORT_CACHE";


    private boolean mLogEventEnable = false;
    static MediaVodReportLogManger sInstance;

    LogUploadCallBack mLogUploadCallBack;

    /**
     * Receives only the log type and the body; room id, session time and provider go only to
     * logcat.
     */
    public interface LogUploadCallBack {
        void LogUpload(String tag, String log);
    }

    public void updataLogUploadCallBack(LogUploadCallBack logUploadCallBack) {
        mLogUploadCallBack = logUploadCallBack;
    }

    /**
     * Double-checked locking takes the lock only while no instance exists, and init runs once on
     * the new instance inside the lock.
     */
    public static MediaVodReportLogManger getInstance() {
        if (sInstance == null) {
            synchronized (MediaVodReportLogManger.class) {
                if (sInstance == null) {
                    sInstance = new MediaVodReportLogManger();
                    sInstance.init();

                }
            }
        }
        return sInstance;
    }

    /**
     * Joins the arguments' string forms with commas inside braces, without quoting.
     * makeLogItem("a", 1, null) gives "{a,1,null}", and a null array or no arguments gives "{}".
     */
    public String makeLogItem(Object... objects) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(objects[i]);
            }
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Writes to logcat before invoking the callback; reportLog does the same two steps in the
     * reverse order.
     */
    public void playbackReportLog(String type, String room_id, String seesion_time, String log, int adapter) {
        Log.d(LOG_TAG, "reportLog, type:" + type + ", roomId:" + room_id + ", sessionTime:" + seesion_time + ", provider:" + adapter + ", body:" + log);

        // With no callback, before registration or after release, the upload is simply skipped.
        if (mLogUploadCallBack != null) {
            mLogUploadCallBack.LogUpload(type, log);
        }
    }

    public void reportLog(String type, String room_id, String seesion_time, String log, int adapter, String publisherType) {
        if (mLogUploadCallBack != null) {
            mLogUploadCallBack.LogUpload(type, log);
        }

        Log.d(LOG_TAG, "reportLog, type:" + type + ", roomId:" + room_id + ", sessionTime:" + seesion_time + ", provider:" + adapter + ", body:" + log);
    }



    /**
     * Builds an IntentFilter for connectivity changes but never registers it, so no broadcast
     * reaches this class.
     */
    public void init() {
        /* 网络变化的 IntentFilter（未注册）
       */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

    }



    public MediaVodReportLogManger() {

    }


    public void setLogEventEnable(boolean logEventEnable) {
        mLogEventEnable = logEventEnable;
    }


    /**
     * A start of 0 means the event never started and yields 0. Otherwise negative gaps clamp to 0:
     * endTs 100 and startTs 40 give 60, while endTs 30 and startTs 40 give 0.
     */
    public static long calcDuration(long endTs, long startTs) {
        if (startTs == 0) {
            return 0;
        } else {
            return Math.max(0, endTs - startTs);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        mLogUploadCallBack = null;
    }

    /**
     * The singleton stays in place but stops forwarding reports until a new callback is
     * registered.
     */
    public void release() {
        mLogUploadCallBack = null;
    }


    /**
     * Holder for one report with its own UUID. Its only member besides the fields is the
     * constructor, so the package-private fields are read directly.
     */
    public static class ReportLog implements Serializable{
        UUID id;
        String type;
        String roomId;
        String sessionTime;
        String body;
        int provider;
        String publisherType;

        public ReportLog(UUID id, String type, String roomId, String sessionTime, String body, int provider, String publisherType) {
            this.id = id;
            this.type = type;
            this.roomId = roomId;
            this.sessionTime = sessionTime;
            this.body = body;
            this.provider = provider;
            this.publisherType = publisherType;
        }
    }
}
