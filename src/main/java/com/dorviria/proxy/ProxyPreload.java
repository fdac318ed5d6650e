/*
 * Bridges Java callers to a native proxy and P2P download engine. The static initializer loads the
 * native libraries, a lazily created singleton forwards control calls to native methods, and
 * native code calls back into the static post* methods. Task events arrive as JSON strings, are
 * parsed into HTTP, P2P live or P2P vod task objects, folded into the shared MTaskStats counters,
 * and then dispatched to listener lists. Each listener kind has a regular list and a live list,
 * both static CopyOnWriteArrayLists, so registration through the instance and dispatch from native
 * threads can overlap. proxyInit must succeed before proxyHttpServerStart has any effect.
 */
package com.dorviria.proxy;

import com.dorviria.proxystat.MTaskStats;
import com.dorviria.task.MHttpTaskJsonParser;
import com.dorviria.task.MP2PLiveTaskJsonParser;
import com.dorviria.task.MP2PVodTaskJsonParser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import unnamed.LibraryFallback;

public class ProxyPreload {

    public int m_status;
    private String mRoomId;
    public int            m_taskId;
    public String         m_url;
    public String         m_key;
    public String         m_httpHeader;
    public long           m_start;
    public long           m_milliSeconds;
    public long           m_bytes;
    public int            m_priority;
    public long           m_usedTime;
    public long           m_waitTime;
    public long           m_downloadedBytes;
    public long           m_downloadedDuration;
    public long           m_connectUsedTime;
    public long           m_downloadLimitRate;
    public long           m_downloadRate;
    public String         m_completeTimePoint;
    public int            m_endReasonCode;
    public String         m_endReasonStr;

    private final static String TAG = "ProxyPreload";
    static {

         // Runs once, at class initialization, which getInstance or any static post* call triggers
         // before the singleton exists. If any System.loadLibrary throws UnsatisfiedLinkError, the
         // catch repeats the whole list through LibraryFallback, in the same order, using whatever
         // ProxyContextHolder.sContext holds at that moment.
         try {
             System.loadLibrary("c++_shared");
             System.loadLibrary("ijkffmpeg");
             System.loadLibrary("mdlog");
             System.loadLibrary("coded");
             System.loadLibrary("mproxy");
         } catch (UnsatisfiedLinkError e) {
             LibraryFallback.loadLibrary(ProxyContextHolder.sContext, "c++_shared");
             LibraryFallback.loadLibrary(ProxyContextHolder.sContext, "ijkffmpeg");
             LibraryFallback.loadLibrary(ProxyContextHolder.sContext, "mdlog");
             LibraryFallback.loadLibrary(ProxyContextHolder.sContext, "coded");
             LibraryFallback.loadLibrary(ProxyContextHolder.sContext, "mproxy");
         }
    }

    /**
     * Set only by a successful proxyInit and cleared by proxyUninit; it gates both proxyInit and
     * proxyHttpServerStart.
     */
    private boolean mInit;

    /**
     * Java-side room id only: setRoomId stores it here and never reaches native code, while
     * proxySetRoomId sends a room id to native without storing it here.
     */
    public String getRoomId() {
        return this.mRoomId;
    }

    public void setRoomId(String roomId) {
        this.mRoomId = roomId;
    }


    /**
     * Private so that the only instance is the one held by SingletonHolder; class initialization,
     * and with it native library loading, has already run by the time this executes.
     */
    private ProxyPreload() {
        mInit = false;
        mServerStart = false;
        mPauseMonitorR = null;
    }
    /**
     * Set before nativeProxyHttpServerStart is called, so a repeat start does nothing until
     * proxyUninit clears it.
     */
    private boolean mServerStart;
    Runnable mPauseMonitorR;
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HH-mm-ss-SSS");
    /**
     * Regular-path listener lists. CopyOnWriteArrayList lets native callbacks iterate a snapshot
     * while Java code adds or removes, so a listener added during a dispatch misses that event.
     * The lists accept nulls and duplicates: nulls are skipped at dispatch, and a listener added
     * twice is called twice.
     */
    private static List<PreloadTaskCompleteListener> mTaskCompleteListeners = new CopyOnWriteArrayList<>();
    private static List<ProxyServerResultListener> mServerResultListeners = new CopyOnWriteArrayList<>();
    private static List<OnReportListener> mReportListeners = new CopyOnWriteArrayList<>();
    private static List<P2PUploadListener> mP2PUploadListeners = new CopyOnWriteArrayList<>();
    private static List<ProxyEventListener> mProxyEventListeners = new CopyOnWriteArrayList<>();

    /**
     * The live lists receive completion callbacks for business types 1, 2 and 3, plus every
     * report, server result and proxy event alongside the regular lists.
     */
    private static List<PreloadTaskCompleteListener> mLiveTaskCompleteListeners = new CopyOnWriteArrayList<>();//存放liveproxy相关的回调,为了和普通的code隔开
    private static List<ProxyServerResultListener> mLiveServerResultListeners = new CopyOnWriteArrayList<>();
    private static List<OnReportListener> mLiveReportListeners = new CopyOnWriteArrayList<>();
    private static List<P2PUploadListener> mLiveP2PUploadListeners = new CopyOnWriteArrayList<>();
    private static List<ProxyEventListener> mLiveProxyEventListeners = new CopyOnWriteArrayList<>();


    /**
     * The register methods are instance methods but write to static lists, so every caller of
     * getInstance shares the same registrations.
     */
    public void addOnPreloadTaskCompleteListener(PreloadTaskCompleteListener listener) {
        mTaskCompleteListeners.add(listener);
    }

    public void addP2PUploadListener(P2PUploadListener listener) {
        mP2PUploadListeners.add(listener);
    }

    public void addProxyServerResultListener(ProxyServerResultListener listener) {
        mServerResultListeners.add(listener);
    }

    public void addOnReportListener(OnReportListener listener) {
        mReportListeners.add(listener);
    }



    public void addLiveProxyEventListener(ProxyEventListener listener) {
        mLiveProxyEventListeners.add(listener);
    }

    public void addLiveOnPreloadTaskCompleteListener(PreloadTaskCompleteListener listener) {
        mLiveTaskCompleteListeners.add(listener);
    }



    public void addLiveP2PUploadListener(P2PUploadListener listener) {
        mLiveP2PUploadListeners.add(listener);
    }

    public void addLiveProxyServerResultListener(ProxyServerResultListener listener) {
        mLiveServerResultListeners.add(listener);
    }

    public void addLiveOnReportListener(OnReportListener listener) {
        mLiveReportListeners.add(listener);
    }

    /**
     * Empties only the five live lists; regular registrations stay in place.
     */
    public void clearAllLiveListener(){
        mLiveReportListeners.clear();
        mLiveServerResultListeners.clear();
        mLiveP2PUploadListeners.clear();
        mLiveTaskCompleteListeners.clear();
        mLiveProxyEventListeners.clear();
    }

    /**
     * Removes one occurrence matched by equals, so a listener added twice needs two calls.
     */
    public void removeOnPreloadTaskCompleteListener(PreloadTaskCompleteListener listener) {
        mTaskCompleteListeners.remove(listener);
    }

    public void removeP2PUploadListener(P2PUploadListener listener) {
        mP2PUploadListeners.remove(listener);
    }

    public void removeProxyServerResultListener(ProxyServerResultListener listener) {
        mServerResultListeners.remove(listener);
    }

    public void removeOnReportListener(OnReportListener listener) {
        mReportListeners.remove(listener);
    }


    public void addProxyEventListener(ProxyEventListener listener) {
        mProxyEventListeners.add(listener);
    }

    public void removeProxyEventListener(ProxyEventListener listener) {
        mProxyEventListeners.remove(listener);
    }

    /**
     * Entry point for native task reports. A null message is ignored. Transfer type 1 selects the
     * HTTP parser; type 0 selects the P2P live parser for business types 1, 2 or 3 and the vod
     * parser for any other business type.
     */
    public static void postEventFromNative(String msg) {
        if(msg == null) {
            return;
        }

        // Any exception ends handling silently: malformed JSON, a missing key, a parser failure,
        // or a listener throwing during dispatch. Listeners called earlier in that dispatch keep
        // whatever they already received.
        try {
            JSONObject jsonTask = new JSONObject(msg);
            ITaskInfo taskInfo = null;

            // getInt throws if the key is absent or not numeric, and the catch below drops the
            // event.
            int nTransType = jsonTask.getInt("mTransferType");
            int businessType = jsonTask.getInt("mBusinessType");

            if(1 == nTransType) { //http

                taskInfo = new MHttpTaskInfo();
                MHttpTaskJsonParser.parse(taskInfo, jsonTask);

            } else if(0 == nTransType) { //p2p
                if(businessType == 1 || businessType == 3 || businessType == 2) {
                    taskInfo = new MP2PLiveTaskInfo();
                    MP2PLiveTaskJsonParser.parse(taskInfo, jsonTask);
                } else {  //vod
                    taskInfo = new MP2PVodTaskInfo();
                    MP2PVodTaskJsonParser.parse(taskInfo, jsonTask);
                }
            }

            // A transfer type other than 0 or 1 leaves taskInfo null, so this call throws and the
            // catch drops the event. Stats are updated before any listener runs, so a listener
            // reading MTaskStats already sees this task counted.
            ProxyPreload.updateTaskStats(taskInfo);

            // Reason code, sub-code and transfer type are read from the parsed object, so dispatch
            // follows whatever the parser stored rather than the raw JSON.
            postEventFromNativeDeal(taskInfo.mEndReasonCode, taskInfo.mEndReasonSubCode, taskInfo.mTransferType, taskInfo);

        } catch (Exception e) {
            return;
        }

    }

    /**
     * Every event first goes to all report listeners, regular then live. Completion, error and
     * upload callbacks are then routed by transfer type, business type, task id and end reason
     * code.
     */
    private static void postEventFromNativeDeal(int nEndReasonCode, int nEndReasonSubCode, int nTransType, ITaskInfo taskInfo) {


        for (OnReportListener listener : mReportListeners) { //流量上报
            if(listener != null) {
                listener.onReport(taskInfo);
            }
        }

        for (OnReportListener listener : mLiveReportListeners) { //流量上报
            if(listener != null) {
                listener.onReport(taskInfo);
            }
        }


        // HTTP events with business type 1, 2 or 3 go to the live completion listeners whatever
        // the end reason. The method then returns, so regular completion listeners never see them.
        if(1 == nTransType) {
            MHttpTaskInfo hTaskInfo = (MHttpTaskInfo)taskInfo;

            if(taskInfo.getBusinessType() == 1 || taskInfo.getBusinessType() == 3 || taskInfo.getBusinessType() == 2) {
                for (PreloadTaskCompleteListener listener : mLiveTaskCompleteListeners) {
                    if(listener != null) {
                        listener.onPreloadTaskComplete(nTransType, hTaskInfo.mTaskId, hTaskInfo.mUrl.toString(), hTaskInfo.mKey.toString(), hTaskInfo.mSessionID, hTaskInfo.mDownloadedSize, hTaskInfo);
                    }
                }

                return;
            }

            // For regular HTTP tasks, reason 3, 5 or 6 calls onPreloadTaskComplete, and reason 1,
            // 2, 4 or 7 calls onPreloadError with the sub-code as errorCode. Any other reason
            // calls no completion listener. For example, reason 4 with sub-code 12 gives
            // onPreloadError(1, 12, taskId, ...).
            switch (nEndReasonCode) {
                case 3:
                    for (PreloadTaskCompleteListener listener : mTaskCompleteListeners) {
                        if(listener != null) {
                            listener.onPreloadTaskComplete(nTransType, hTaskInfo.mTaskId, hTaskInfo.mUrl.toString(), hTaskInfo.mKey.toString(), hTaskInfo.mSessionID, hTaskInfo.mDownloadedSize, hTaskInfo);
                        }
                    }

                    break;
                case 1:
                case 2:
                case 4:
                case 7:
                    for (PreloadTaskCompleteListener listener : mTaskCompleteListeners) {
                        if(listener != null) {
                            listener.onPreloadError(nTransType, nEndReasonSubCode, hTaskInfo.mTaskId, hTaskInfo.mUrl.toString(), hTaskInfo.mKey.toString(), hTaskInfo.mSessionID, hTaskInfo.mDownloadedSize, hTaskInfo);
                        }
                    }

                    break;
                case 5:
                case 6:
                    for (PreloadTaskCompleteListener listener : mTaskCompleteListeners) {
                        if(listener != null) {
                            listener.onPreloadTaskComplete(nTransType, hTaskInfo.mTaskId, hTaskInfo.mUrl.toString(), hTaskInfo.mKey.toString(), hTaskInfo.mSessionID, hTaskInfo.mDownloadedSize, hTaskInfo);
                        }
                    }

                    break;

                default:
                    break;
            }
        } else if(0 == nTransType) {

            // P2P events with business type 1, 2 or 3 were parsed as MP2PLiveTaskInfo, which
            // matches this cast. They reach only the live completion listeners, always as
            // completions.
            if(taskInfo.getBusinessType() == 1 || taskInfo.getBusinessType() == 3 || taskInfo.getBusinessType() == 2) {
                MP2PLiveTaskInfo t_TaskInfo = (MP2PLiveTaskInfo)taskInfo;
                for (PreloadTaskCompleteListener listener : mLiveTaskCompleteListeners) {
                    if(listener != null) {
                        listener.onPreloadTaskComplete(nTransType, t_TaskInfo.mTaskId, t_TaskInfo.mUrl, t_TaskInfo.mKey.toString(), t_TaskInfo.mSessionID, t_TaskInfo.mDownloadedSize, t_TaskInfo);
                    }
                }

            } else {
                MP2PVodTaskInfo p2pTaskInfo = (MP2PVodTaskInfo)taskInfo;

                // A vod task id of -1 marks an upload report. It goes only to the P2P upload
                // listeners, with no completion callback, and updateTaskStats has already counted
                // it as uploaded bytes.
                if(p2pTaskInfo.mTaskId == (-1)) {
                    for (P2PUploadListener listener : mP2PUploadListeners) {
                        if(listener != null) {
                            listener.onP2PUpload(p2pTaskInfo);
                        }
                    }
                } else {

                    // Same reason-code mapping as the HTTP branch, delivered to the regular
                    // completion listeners.
                    switch (nEndReasonCode) {
                        case 3:
                            for (PreloadTaskCompleteListener listener : mTaskCompleteListeners) {
                                if(listener != null) {
                                    listener.onPreloadTaskComplete(nTransType, p2pTaskInfo.mTaskId, p2pTaskInfo.mUrl, p2pTaskInfo.mKey.toString(), p2pTaskInfo.mSessionID, p2pTaskInfo.mDownloadedSize, p2pTaskInfo);
                                }
                            }

                            break;
                        case 1:
                        case 2:
                        case 4:
                        case 7:
                            for (PreloadTaskCompleteListener listener : mTaskCompleteListeners) {
                                if(listener != null) {
                                    listener.onPreloadError(nTransType, nEndReasonSubCode,  p2pTaskInfo.mTaskId, p2pTaskInfo.mUrl, p2pTaskInfo.mKey.toString(), p2pTaskInfo.mSessionID, p2pTaskInfo.mDownloadedSize, p2pTaskInfo);
                                }
                            }

                            break;
                        case 5:
                        case 6:
                            for (PreloadTaskCompleteListener listener : mTaskCompleteListeners) {
                                if(listener != null) {
                                    listener.onPreloadTaskComplete(nTransType, p2pTaskInfo.mTaskId, p2pTaskInfo.mUrl, p2pTaskInfo.mKey.toString(), p2pTaskInfo.mSessionID, p2pTaskInfo.mDownloadedSize, p2pTaskInfo);
                                }
                            }

                            break;

                        default:
                            break;
                    }


                }
            }
        }
    }


    /**
     * Folds one task into the MTaskStats singleton. Byte counts are added to running totals, while
     * rates replace the last stored value after a cast to int, which keeps only the low 32 bits of
     * a long above Integer.MAX_VALUE.
     */
    private static void updateTaskStats(ITaskInfo taskInfo) {

        if(taskInfo.mTransferType == 1) {
            MHttpTaskInfo hTaskInfo = (MHttpTaskInfo)taskInfo;

            MTaskStats.getInstance().addHttpDownloadBytes(hTaskInfo.mDownloadedSize);
            MTaskStats.getInstance().setHttpDownloadRate((int)hTaskInfo.mAverageRate);
        } else if(taskInfo.mTransferType == 0) {
            IP2PTaskInfo p2pTaskInfo = (IP2PTaskInfo)taskInfo;

            // Peer ids and IPs are stored only when non-empty, and ports only when non-zero, so an
            // event lacking them leaves the previously stored values in place.
            if (!p2pTaskInfo.getOwnPeerID().isEmpty()) {
                MTaskStats.getInstance().setLocalPeer(p2pTaskInfo.getOwnPeerID());
            }
            if (!p2pTaskInfo.getTargetPeerID().isEmpty()) {
                MTaskStats.getInstance().setRemotePeer(p2pTaskInfo.getTargetPeerID());
            }
            if (!p2pTaskInfo.getLocalPeerIP().isEmpty()) {
                MTaskStats.getInstance().setLocalIP(p2pTaskInfo.getLocalPeerIP());
            }
            if (!p2pTaskInfo.getRemotePeerIP().isEmpty()) {
                MTaskStats.getInstance().setRemoteIP(p2pTaskInfo.getRemotePeerIP());
            }
            if (0 != p2pTaskInfo.getLocalPeerPort()) {
                MTaskStats.getInstance().setLocalPort(p2pTaskInfo.getLocalPeerPort());
            }
            if (0 != p2pTaskInfo.getRemotePeerPort()) {
                MTaskStats.getInstance().setRemotePort(p2pTaskInfo.getRemotePeerPort());
            }

            // Task id -1 counts as upload and ids of 0 or more count as P2P download. Any other
            // negative id adds no bytes and sets no rate.
            if(p2pTaskInfo.mTaskId == (-1)) {
                MTaskStats.getInstance().addUploadBytes(p2pTaskInfo.mUploadedSize);
                MTaskStats.getInstance().setUploadRate((int)p2pTaskInfo.mUploadRate);
            } else if(p2pTaskInfo.mTaskId >= 0){
                MTaskStats.getInstance().addP2PDownloadBytes(p2pTaskInfo.mDownloadedSize);
                MTaskStats.getInstance().setP2PDownloadRate((int)p2pTaskInfo.mAverageRate);
            }
        }
    }

    /**
     * Passes the native string unchanged, including null, to regular listeners first and then to
     * live ones. Nothing here catches exceptions, so a throwing listener stops the rest of the
     * fan-out.
     */
    public static void postProxyServerResultFromNative(String result) {
        for (ProxyServerResultListener listener : mServerResultListeners) {
            if(listener != null) {
                listener.onProxyServerResult(result);
            }
        }

        for (ProxyServerResultListener listener : mLiveServerResultListeners) {
            if(listener != null) {
                listener.onProxyServerResult(result);
            }
        }

    }

    /**
     * Same fan-out as server results: regular event listeners, then live ones, with no parsing of
     * the event string.
     */
    public static void postProxyEventFromNative(String event) {
        for (ProxyEventListener listener : mProxyEventListeners) {
            if(listener != null) {
                listener.onProxyEventListener(event);
            }
        }

        for (ProxyEventListener listener : mLiveProxyEventListeners) {
            if(listener != null) {
                listener.onProxyEventListener(event);
            }
        }

    }
    /**
     * Holder-class idiom: the instance is created when getInstance first touches this class, and
     * JVM class initialization guarantees that happens once, even across threads.
     */
    static class SingletonHolder {
        private final static ProxyPreload proxyPreload = new ProxyPreload();

        private SingletonHolder() {}
    }

    /**
     * onPreloadTaskComplete receives end reasons 3, 5 and 6 plus every live-path event.
     * onPreloadError receives reasons 1, 2, 4 and 7, with the end-reason sub-code as errorCode.
     */
    public static interface PreloadTaskCompleteListener {
        void onPreloadTaskComplete(int nTransferType, int taskId, String url, String key, String session,
                                   long downloadedSize, ITaskInfo taskInfo);

        void onPreloadError(int nTransferType, int errorCode, int taskId, String url, String key, String session,
                            long downloadedSize, ITaskInfo taskInfo);
    }


    /**
     * Called only for P2P vod reports whose task id is -1.
     */
    public static interface P2PUploadListener {
        void onP2PUpload(ITaskInfo taskInfo);
    }

    public static interface ProxyServerResultListener {
        void onProxyServerResult(String result);
    }

    /**
     * Called for every successfully parsed task event, before any completion, error or upload
     * callback.
     */
    public static interface OnReportListener {
        void onReport(ITaskInfo taskInfo);
    }


    public static interface ProxyEventListener {
        void onProxyEventListener(String event);
    }

    public static ProxyPreload getInstance()
    {
        return SingletonHolder.proxyPreload;
    }

    /**
     * Returns -10 without calling native when already initialized. mInit becomes true only for a
     * native result of 0 or more, so a negative result leaves the object uninitialized and a retry
     * calls native again.
     */
    public long proxyInit(String proxyDiskCacheCofig, String dnsServer, int nPort, int nCoreCount, int nPriority) {
        if(!mInit) {
            long result = nativeProxyInit(proxyDiskCacheCofig, dnsServer, nPort, nCoreCount, nPriority);
            if(result >= 0) {
                mInit = true;
            }

            return result;
        }

        return -10;
    }

    /**
     * mInit and mServerStart are cleared, so a later proxyInit and proxyHttpServerStart reach
     * native again.
     */
    public void proxyUninit() {
        // Native teardown runs even if proxyInit never succeeded.
        nativeProxyUnInit();
        mInit = false;
        mServerStart = false;
    }

    /**
     * Does nothing before a successful proxyInit, and starts the native server at most once per
     * init cycle.
     */
    public void proxyHttpServerStart() {
        if(mInit) {
            if(!mServerStart) {
                mServerStart = true;
                nativeProxyHttpServerStart();
            }
        }
    }

    /**
     * The Object[] returned by native is discarded here; proxyUpdateTaskInfoForStatus is the
     * variant that hands it back.
     */
    public void proxyUpdateAllTaskInfo() {
        nativeProxyUpdateAllTaskInfo();
    }

    public Object[] proxyUpdateTaskInfoForStatus(int nTaskStatus) {
        return nativeProxyUpdateTaskInfoForStatus(nTaskStatus);
    }

    /**
     * Returns the native task id unchanged. Positive ids are mapped to their url in taskIdMap,
     * while 0 or negative results are returned without being recorded.
     */
    public int proxyAddPreloadTaskWithRangeSize(int bussinessType, String url, String key, long start,
                                                long sizeinBytes, String httpHeader, int priority, long fileSize, String session) {
        int taskId = nativeProxyAddPreloadTaskWithRangeSize(bussinessType, url, key, start, sizeinBytes, httpHeader, priority, fileSize, session);
        if(taskId > 0) {
            taskIdMap.put(taskId, url);
        }
        return taskId;
    }
    /**
     * Same as the range-size variant but also forwards avgBps; recording in taskIdMap follows the
     * same positive-id rule.
     */
    public int proxyAddPreloadTaskWithPreloadDuration(int bussinessType, String url, String key, long start,
                                                      long sizeinBytes, long avgBps, String httpHeader, int priority, long fileSize, String session) {
        int taskId = nativeProxyAddPreloadTaskWithPreloadDuration(bussinessType, url, key, start, sizeinBytes,
                avgBps, httpHeader, priority, fileSize, session);
        if(taskId > 0) {
            taskIdMap.put(taskId, url);
        }
        return taskId;
    }
    public int proxyLimitRate(int taskId, long customUploadLeakySpeed) {
        return nativeProxyLimitRate(taskId, customUploadLeakySpeed);
    }

    /**
     * Maps task id to url for tasks added through the two add methods. Entries are dropped on
     * removal by id and on clear-all.
     */
    private HashMap<Integer, String>    taskIdMap = new HashMap<Integer, String>();
    public int proxyRemovePreloadTaskWithId(int taskId) {
        taskIdMap.remove(taskId);
        return nativeProxyRemovePreloadTaskWithId(taskId);
    }
    public int proxyRemovePreloadTaskWithFileKey(String key) {
        return nativeProxyRemovePreloadTaskWithFileKey(key);
    }

    public int proxyPausePreloadTaskWithId(int taskId) {
        return nativeProxyPausePreloadTaskWithId(taskId);
    }

    public int proxyPausePreloadTaskWithFileKey(String key) {
        return nativeProxyPausePreloadTaskWithFileKey(key);
    }

    public int proxyResumePreloadTaskWithId(int taskId) {
        return nativeProxyResumePreloadTaskWithId(taskId);
    }

    public int proxyResumePreloadTaskWithFileKey(String key) {
        return nativeProxyResumePreloadTaskWithFileKey(key);
    }

    public int proxyClearAllPreloadTask() {
        taskIdMap.clear();
        return nativeProxyClearAllPreloadTask();
    }

    public int proxyPauseAllPreloadTask() {
        return nativeProxyPauseAllPreloadTask();
    }

    public int proxyResumeAllPreloadTask() {
        return nativeProxyResumeAllPreloadTask();
    }

    public int proxyGetTaskCount(int status) {
        return nativeProxyGetTaskCount(status);
    }

    public long proxyGetAllDownloadedBytes() {
        return nativeProxyGetAllDownloadedBytes();
    }

    public long proxyGetCurAllDownloadRate() {
        return nativeProxyGetCurAllDownloadRate();
    }

    public String proxySwitchPlayURL(String ip, String url, String sessionId) {
        return nativeProxySwitchPlayURL(ip, url, sessionId);
    }

    public String proxySwitchLivePlayURL(String ip, String sessionId) {
        return nativeProxySwitchPlayLiveURL(ip, sessionId);
    }


    public void proxyUpdatePlayerPreloadSize(long offset) {

        nativeProxyUpdatePlayerPreloadSize(offset);
    }

    /**
     * Returns the lowercase hex MD5 of str's bytes in the platform default charset, padding each
     * byte to two digits, so the 16-byte digest gives 32 characters. For example, byte 0x0A gives
     * "0a", and byte -1 masks to 255 and gives "ff". An empty string is returned if MD5 is
     * unavailable.
     */
    public static final String md5(final String str) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }
    /**
     * A null url returns 0 without calling native; otherwise the native result is returned as is.
     */
    public int proxyCheckCacheExist(String url) {
        if(url != null) {
            return nativeProxyCheckCacheExist(url);
        }

        return 0;
    }

    public void proxyClearCache() {
        nativeProxyClearCache();
    }

    public void proxyClearAllCache() {
        nativeProxyClearAllCache();
    }

    public String proxyGenerateSession() {
        return nativeProxyGenerateSession();
    }


    /**
     * Returns -1 without calling native for an empty key; a null key throws from isEmpty.
     */
    public long proxyClearCacheWithKey(String cacheKey) {
        long returnValue = -1;
        if(!cacheKey.isEmpty()) {
            returnValue = nativeClearCacheWithKey(cacheKey);
        }

        return returnValue;
    }

    /**
     * A null config is ignored rather than passed to native.
     */
    public void proxySetConfig(String config) {
        if(config != null) {
            nativeProxySetConfig(config);
        }
    }

    public void p2pModuleStartVodPeerManager() {
        nativeP2PModuleStartVodPeerManager();
    }

    public void p2pModuleStartLivePeerManager() {
        nativeP2PModuleStartLivePeerManager();
    }

    public void p2pLiveModuleStart() {
        nativeP2PLiveModuleStart();
    }

    public void p2pLiveModuleStop() {
        nativeP2PLiveModuleStop();
    }

    public void crash() {
        nativeCrash();
    }

    public void p2pModuleSetEnable(int isEnable) {

        nativeP2PModuleSetEnable(isEnable);
    }

    /**
     * Unlike proxySetConfig, there is no null check here: config goes to native as given.
     */
    public void p2pModuleSetP2PConfig(String config) { nativeP2PModuleSetConfig(config); }

    public long p2pModuleAddStunServer(String host, int port) {

        return nativeP2PModuleAddStunServer(host, port);
    }

    public long p2pModuleAddVodIMServer(String host, int port) {
        return nativeP2PModuleAddVodIMServer(host, port);
    }

    public long p2pModuleAddLiveIMServer(String host, int port) {
        return nativeP2PModuleAddLiveIMServer(host, port);
    }

    public void p2pModuleSetTransferMode(int mode) {
        nativeP2PModuleSetTransferMode(mode);
    }

    public void p2pModuleSetTrackerServer(String trackerServer) {
        nativeP2PModuleSetTrackerServer(trackerServer);
    }

    public void p2pModuleSetNetworkType(int type){
        nativeP2PModuleSetNetworkType(type);
    }

    public void p2pModuleSetSignalClientMethod(int method) {
        nativeP2PModuleSetSignalClientMethod(method);;
    }

    public void p2pModuleSetMomoID(String momoId) {
        nativeP2PModuleSetMomoID(momoId);
    }

    public void p2pModuleSetSession(String session) {
        nativeP2PModuleSetSession(session);
    }

    public void p2pModuleReLoginVod() {
        nativeP2PModuleReLoginVod();
    }

    public void p2pModuleLogoutVod() {
        nativeP2PModuleLogoutVod();
    }

    public void p2pTimerStart() {
    }

    public void p2pTimerStop() {
    }

    public void p2pModuleReLoginLive() {
        nativeP2PModuleReLoginLive();
    }

    public void p2pModuleAppEnterForeground() { nativeP2PModuleAppEnterForeground(); }

    public void p2pModuleAppEnterBackground() { nativeP2PModuleAppEnterBackground(); };

    public void p2pModuleAppEnterDeepSleep() { nativeP2PModuleAppEnterDeepSleep(); };

    public void p2pModuleSetUserAgent(String userAgent) { nativeP2PModuleSetUserAgent(userAgent); };

    public void p2pModuleLogoutTrackerServer() {
        nativeP2PModuleLogoutTrackerServer();
    };

    public void proxySetLocation(String location) { nativeSetLocation(location); }

    /**
     * Sends the room id to native only; it does not update the mRoomId that getRoomId reads.
     */
    public void proxySetRoomId(String roomId) { nativeSetRoomId(roomId); }

    public void proxySetDeviceId(String deviceId) { nativeSetDeviceId(deviceId); }

    public void proxyUpdateUserInfo(String userInfo) { nativeUpdateUserInfo(userInfo); }

    public void proxySetAbility(int level, int value) {
        nativeSetAbility(level, value);
    }

    public void p2pIsProxy(int isProxy) {
        nativeP2PIsProxy(isProxy);
    }

    public void p2pAppVersion(String appVersion) {
        nativeP2PAppVersion(appVersion);
    }

    public void updateCacheDuration(String key, long duration) { nativeUpdatePlayerCacheDuration(key, duration); }

    public void setPushState(int state) {
        nativeP2PModuleSetPushState(state);
    }

    public int clearAllLiveHttpSession() {
        return nativeClearAllLiveHttpSession();
    }

    public int getLiveP2PTransferType() {
        return nativeGetLiveTransferType();
    }

    public void p2pModuleSetEnableDebug(int isDebug) {
        nativeP2PModuleSetEnableDebug(isDebug);
    }

    public int p2pModuleQueryTransferType(String url, long needFileSize) {
        return nativeP2PModuleQueryTransfeType(url, needFileSize);
    }

    /**
     * The bodies live in the libraries loaded by the static initializer, and each name and
     * signature must match what those libraries provide. Renaming a declaration or changing its
     * parameters makes the first call fail with UnsatisfiedLinkError unless the library registers
     * the method explicitly.
     */
    private native long     nativeProxyInit(String path, String dnsServer, int httpPort, int coreCount, int nPriority);
    private native void     nativeProxyUnInit();
    private native void     nativeProxyHttpServerStart();
    private native Object[] nativeProxyUpdateAllTaskInfo();
    private native Object[] nativeProxyUpdateTaskInfoForStatus(int nTaskStatus);
    private native int      nativeProxyAddPreloadTaskWithRangeSize(int businessType, String url, String key, long start, long sizeInBytes, String httpHeader, int priority, long fileSize, String session);
    private native int      nativeProxyAddPreloadTaskWithPreloadDuration(int businessType, String url, String key, long start, long sizeInBytes, long avgBps, String httpHeader, int priority, long fileSize, String session);
    private native int      nativeProxyLimitRate(int taskId, long customUploadLeakySpeed);
    private native int      nativeProxyRemovePreloadTaskWithId(int taskId);
    private native int      nativeProxyRemovePreloadTaskWithFileKey(String fileKey);
    private native int      nativeProxyPausePreloadTaskWithId(int taskId);
    private native int      nativeProxyPausePreloadTaskWithFileKey(String fileKey);
    private native int      nativeProxyResumePreloadTaskWithId(int taskId);
    private native int      nativeProxyResumePreloadTaskWithFileKey(String fileKey);
    private native int      nativeProxyClearAllPreloadTask();
    private native int      nativeProxyPauseAllPreloadTask();
    private native int      nativeProxyResumeAllPreloadTask();
    private native int      nativeProxyGetTaskCount(int status);
    private native long     nativeProxyGetAllDownloadedBytes();
    private native long     nativeProxyGetCurAllDownloadRate();
    private native String   nativeProxySwitchPlayURL(String ip, String url, String sessionId);
    private native String   nativeProxySwitchPlayLiveURL(String ip, String sessionId);
    private native void     nativeProxyUpdatePlayerPreloadSize(long offset);
    private native int      nativeProxyCheckCacheExist(String cacheKey);
    private native void     nativeProxyClearCache();
    private native void     nativeProxyClearAllCache();
    private native String   nativeProxyGenerateSession();
    private native long     nativeClearCacheWithKey(String cacheKey);
    private native void     nativeProxySetConfig(String config);
    private native void     nativeP2PModuleStartVodPeerManager();
    private native void     nativeP2PModuleStartLivePeerManager();
    private native void     nativeP2PLiveModuleStart();
    private native void     nativeP2PLiveModuleStop();
    private native void     nativeCrash();
    private native void     nativeP2PModuleSetEnable(int isP2PModuleEnable);
    private native void     nativeP2PModuleSetConfig(String config);
    private native long     nativeP2PModuleAddStunServer(String host, int port);
    private native long     nativeP2PModuleAddVodIMServer(String host, int port);
    private native long     nativeP2PModuleAddLiveIMServer(String host, int port);
    private native void     nativeP2PModuleSetTransferMode(int transferMode);
    private native void     nativeP2PModuleSetTrackerServer(String trackerServer);
    private native void     nativeP2PModuleSetNetworkType(int type);
    private native void     nativeP2PModuleSetSignalClientMethod(int method);
    private native void     nativeP2PModuleSetMomoID(String momo_id);
    private native void     nativeP2PModuleSetSession(String signalSession);
    private native void     nativeP2PModuleReLoginVod();
    private native void     nativeP2PModuleReLoginLive();
    private native void     nativeP2PModuleLogoutVod();

    private native void     nativeP2PModuleAppEnterForeground();
    private native void     nativeP2PModuleAppEnterBackground();
    private native void     nativeP2PModuleAppEnterDeepSleep();
    private native void     nativeP2PModuleSetUserAgent(String userAgent);
    private native void     nativeP2PModuleLoginTrackerServer();
    private native void     nativeP2PModuleLogoutTrackerServer();
    private native void     nativeSetLocation(String location);
    private native void     nativeSetDeviceId(String deviceId);
    private native void     nativeUpdateUserInfo(String userInfo);
    private native void     nativeSetRoomId(String roomId);
    private native void     nativeSetAbility(int level, int value);
    private native void     nativeP2PIsProxy(int isProxy);
    private native void     nativeP2PAppVersion(String appVersion);
    private native void     nativeUpdatePlayerCacheDuration(String cacheKey, long duration);
    private native void     nativeP2PModuleSetPushState(int isPushing);
    private native int      nativeClearAllLiveHttpSession();
    private native int      nativeGetLiveTransferType();
    private native void     nativeP2PModuleSetEnableDebug(int enable);
    private native int      nativeP2PModuleQueryTransfeType(String url, long needFileSize);

    public long           mNativeContext; // accessed by native methods
}
