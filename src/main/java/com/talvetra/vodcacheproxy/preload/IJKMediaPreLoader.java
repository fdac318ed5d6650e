/*
 * Keeps one shared preloader that fetches the opening part of HTTP(S) videos through a local
 * proxy, so later playback can read them from its cache. Callers set credentials with initP2pPara,
 * then call setPreloadMethodProxy(true), which starts the proxy once through initProxy. After
 * that, loads, cancels, pauses, resumes and cache checks reach the proxy only while preloadMethod
 * is PRELOAD_METHOD_PROXY. startLoad runs at most LOAD_TASK_LIMIT tasks at a time, tracked by id
 * in loadingMap, and queues the rest in pendingUriList, which checkRunnable drains on the
 * main-thread executor. Proxy callbacks free slots in loadingMap and pass results to registered
 * listeners, and a connectivity receiver keeps the P2P module's network type up to date.
 */
package com.talvetra.vodcacheproxy.preload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talvetra.mdlog.MDLog;
import com.talvetra.mmutil.StringUtils;
import com.talvetra.mmutil.app.AppContext;
import com.talvetra.mmutil.task.MomoMainThreadExecutor;
import com.talvetra.mmutil.task.ThreadUtils;
import com.dorviria.proxy.ITaskInfo;
import com.dorviria.proxy.ProxyPreload;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.mp;

public class IJKMediaPreLoader {

    /**
     * Values stored in preloadMethod. With PRELOAD_METHOD_CACHE, startLoad never creates a task,
     * because isCache returns -1 and the proxy call is skipped.
     */
    public static final int PRELOAD_METHOD_CACHE = 0;
    public static final int PRELOAD_METHOD_PROXY = 1;
    /**
     * Built in the static block after cachePath is set; getInstance hands out this same object on
     * every call.
     */
    private final static IJKMediaPreLoader loadManager;

    /**
     * Callbacks fed from the proxy's complete and error events; url is the key string the proxy
     * reports, and the long is the byte count from that event.
     */
    public static interface OnPreloadTaskCompleteListner {
        public void onTaskComplete(String url, long fileSize);

        public void onTaskError(String url, long size);
    }

    static {
        // Must run before the constructor, because initProxy passes cachePath to proxyInit.
        initCachePath();
        loadManager = new IJKMediaPreLoader();
    }

    /**
     * Serves both as the log tag and as the token used to post and cancel checkRunnable on the
     * main-thread executor.
     */
    private String TAG = "IJKMediaPreLoader";
    private boolean usePreload = false;
    private boolean useP2P = false;
    private boolean useLiveP2P = false;
    private boolean useProxyLog = false;
    private boolean uploadP2PPunchingRecord = true;
    private boolean uploadExtendMessage = true;
    /**
     * Sent to p2pModuleSetTransferMode only when useP2P is true; otherwise initProxy sends 1.
     */
    private int transferMode = 2;

    /**
     * Once loadingMap holds this many tasks, startLoad appends new URIs to pendingUriList instead
     * of starting them.
     */
    private static final int LOAD_TASK_LIMIT = 2;
    private static final long PRE_LOAD_TIME = 2000; //默认预加载2s
    /** 视频预加载时间 */
    private long preloadTimeMs = PRE_LOAD_TIME;
    private static String cachePath;

    /**
     * 300 * 1024 = 307200 bytes; used by preloadVideo(List) and for every URI that checkRunnable
     * takes from the queue.
     */
    private static long preloadSize = 300 * 1024;

    private String mMomoID = "";
    private String mSession = "";
    private String mUserAgent = "";
    private ProxyPreload preloader;
    private ProxyPreload.PreloadTaskCompleteListener preloadTaskCompleteListener;
    private ProxyPreload.OnReportListener reportListener;
    private ProxyPreload.ProxyServerResultListener proxyServerResultListener;
    private ProxyPreload.P2PUploadListener p2pUploadListener;
    private ProxyPreload.ProxyEventListener proxyEventListener;
    private String p2pConfig;

    /** 预加载tasks */
    private Map<Uri, Integer> loadingMap = new ConcurrentHashMap();
    /** 等待tasks */
    private LinkedList<Uri> pendingUriList = new LinkedList<Uri>();

    /**
     * -1 matches neither constant, so no branch reaches the proxy until setPreloadMethodProxy
     * runs.
     */
    private int preloadMethod = -1;

    /**
     * Copy-on-write lets the proxy callbacks iterate listeners while other threads add or remove
     * them.
     */
    private List<OnPreloadTaskCompleteListner> preloadCompleteList = new CopyOnWriteArrayList<>();

    public boolean userProxy() {
        return preloadMethod == 1;
    }

    /**
     * Stores the absolute path of the cache directory; refreshVideoCache calls this again after
     * clearing the proxy cache.
     */
    private static void initCachePath() {
        File dc = vodConfigs.getMicroVideoHome();
        cachePath = dc.getAbsolutePath();
    }

    /**
     * Replaces the stored context on each call; initProxy, getNetworkType and the receiver use
     * whichever context was set last.
     */
    public static IJKMediaPreLoader getInstance(Context context) {
        loadManager.setContext(context);
        return loadManager;
    }

    /**
     * initProxy runs before the method flips and returns at once if the proxy already exists, so
     * repeated true calls set it up only once. Passing false only changes preloadMethod and leaves
     * a running proxy in place.
     */
    public void setPreloadMethodProxy(boolean requireProxy) {
        if (requireProxy) {
            initProxy(mMomoID, mSession, mUserAgent);
        }
        preloadMethod = requireProxy ? PRELOAD_METHOD_PROXY : PRELOAD_METHOD_CACHE;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    private IJKMediaPreLoader() {
        if (Build.VERSION.SDK_INT < 21) {
            useP2P = false;
        }
        useProxyLog = false;
        uploadP2PPunchingRecord = true;
        uploadExtendMessage = true;
        this.transferMode = 2;

        if(preloadMethod == PRELOAD_METHOD_PROXY){
            initProxy(mMomoID, mSession, mUserAgent);
        }
        // mMainHandler exists only in debuggable builds, so updateHTTPInfoForDisplay does nothing
        // in other builds.
        if (AppContext.DEBUGGABLE) {
            mMainHandler = new Handler(AppContext.getContext().getMainLooper());
        }
        
        // This cap applies only to the value held at construction; initCommPara later stores its
        // argument as given.
        if (preloadTimeMs > 5000){
            preloadTimeMs = 5000;
        }

    }

    /**
     * usePreload gates preloadFeedVideo, cancelLoad, cancelAllLoad, pausePreLoad and
     * resumePreload; preloadTimeMs becomes the preload duration of each task created afterwards.
     */
    public void initCommPara(boolean usePreload, long preloadTimeMs) {
        this.usePreload = usePreload;
        this.preloadTimeMs = preloadTimeMs;
    }

    /**
     * Must be called before the first setPreloadMethodProxy(true), because initProxy reads these
     * fields only once. Below API 21, P2P stays off whatever is passed.
     */
    public void initP2pPara(String momoID, String session, String ua, boolean useP2P, String p2pConfig) {

        this.mMomoID = momoID;
        this.mSession = session;
        this.mUserAgent = ua;
        this.p2pConfig = p2pConfig;
        if (Build.VERSION.SDK_INT < 21) {
            this.useP2P = false;
        } else {
            this.useP2P = useP2P;
        }
    }

    public boolean useP2p() {
        return this.useP2P;
    }

    /**
     * Synchronized and guarded by the preloader null check, so concurrent or repeated calls set up
     * the proxy, listeners and receiver only once.
     */
    private synchronized void initProxy(String momoID, String sessiion, String userAgent) {
        if (preloader != null) {
            return;
        }
        preloader = ProxyPreload.getInstance();

        // Points the proxy at cachePath, binds it to the loopback address on port 9001 and then
        // starts its HTTP server.
        preloader.proxyInit(cachePath, "127.0.0.1", 9001, 8, 4);

        preloader.proxyHttpServerStart();


        // The P2P debug flag follows the build: 1 in debuggable builds, 0 otherwise.
        if(AppContext.DEBUGGABLE){
            preloader.p2pModuleSetEnableDebug(1);
        } else {
            preloader.p2pModuleSetEnableDebug(0);
        }

        // Sends {"cache_max_limit_size":1024}; a JSONException is ignored, and then no config is
        // sent at this step.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cache_max_limit_size", 1024);
            String json = jsonObject.toString();
            MDLog.d("ijkPlayer","json = " + json);
            preloader.proxySetConfig(json);
        } catch (JSONException e) {

        }


        MDLog.d("ijkPlayer","useP2P = " + useP2P);
        // P2P starts only when useP2P is set and both ID and session are non-empty. With useP2P
        // set but a credential empty, neither enable(1) nor enable(0) is called.
        if (useP2P) {
            if (!StringUtils.isEmpty(momoID) && !StringUtils.isEmpty(sessiion)) {
                preloader.p2pModuleSetEnable(1);

                preloader.p2pModuleSetMomoID(momoID);
                preloader.p2pModuleSetSession(sessiion);
                preloader.p2pModuleSetUserAgent(userAgent);
                preloader.p2pModuleAddStunServer("stserver.example", 3478);
                preloader.p2pModuleSetTrackerServer("https://api.example");

                preloader.p2pModuleSetSignalClientMethod(2);
                // getNetworkType reads mContext, so getInstance must have supplied a context
                // before this point.
                int networkType = getNetworkType();
                MDLog.d("ijkPlayer","p2pModuleSetNetworkType networkType = " + networkType);
                preloader.p2pModuleSetNetworkType(networkType);
                // Registers the IM servers from p2pConfig, or the default list, before the VOD
                // peer manager starts.
                addVodIMServer(p2pConfig);
                preloader.p2pModuleStartVodPeerManager();
                if (useLiveP2P) {
                    preloader.p2pModuleStartLivePeerManager();
                }
            }
        } else {
            preloader.p2pModuleSetEnable(0);
        }

        if (useP2P) {
            preloader.p2pModuleSetTransferMode(transferMode);
        } else {
            preloader.p2pModuleSetTransferMode(1);
        }

        // The cache clear runs on a worker thread so setup does not wait on it; any Throwable is
        // logged and passed to mp.a.
        ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, new Runnable() {
            @Override
            public void run() {
                try {
                    MDLog.d("ijkPlayer", "ijk begin clean cache");
                    preloader.proxyClearCache();
                    MDLog.d("ijkPlayer", "ijk end clean cache");
                } catch (Throwable e) {
                    MDLog.printErrStackTrace("ijkPlayer", e);
                    mp.a(e);
                }
            }
        });

        try {

            preloadTaskCompleteListener = new ProxyPreload.PreloadTaskCompleteListener() {
                @Override
                public void onPreloadTaskComplete(int type, int subType, String key, String realURL, String fileURL, long downloadBytes, ITaskInfo taskInfo) {

                    if (key != null && taskInfo != null) {
                        // Uri equality compares string forms, so the entry is removed only when
                        // key matches the URI string given to startLoad.
                        Uri uri = Uri.parse(key);

                        // A task that ends with reason code 6 stays in loadingMap. It still counts
                        // toward LOAD_TASK_LIMIT and blocks a new startLoad for the same URI; any
                        // other code frees the slot.
                        if (taskInfo.mEndReasonCode != 6) {
                            loadingMap.remove(uri);
                        }

                        if (AppContext.DEBUGGABLE) {
                            MDLog.d("ijkPlayer", " load completed: %s  loading %d  pending  %d", key, loadingMap.size(), pendingUriList.size());
                        }

                        if (useP2P) {
                            String log = taskInfo.toJsonString(uploadP2PPunchingRecord,uploadExtendMessage,useP2P);
                            uploadProxyLog(log);
                        }

                        printPreloadTask(taskInfo);
                        if (AppContext.DEBUGGABLE) {
                            MDLog.d("ijkPlayer", "downloadbytes: type:%d, size:%d",
                                    type, downloadBytes);
                        }
                        // Listeners receive only key and downloadBytes; subType and fileURL are
                        // not passed on.
                        preloadTaskCompleteCallback(subType, key, fileURL, downloadBytes);
                    }

                }


                @Override
                public void onPreloadError(int type, int subType, int errorCode, String key, String realURL, String fileURL, long errorBytes, ITaskInfo taskInfo) {

                    // Unlike completion, every error frees the task's slot in loadingMap.
                    if (key != null && taskInfo != null) {

                        Uri uri = Uri.parse(key);
                        loadingMap.remove(uri);

                        if (AppContext.DEBUGGABLE) {
                            MDLog.d("ijkPlayer", " load error: %s  loading %d  pending  %d size %d", key, loadingMap.size(), pendingUriList.size(), errorBytes);
                        }

                        printPreloadTask(taskInfo);

                        if (useP2P) {
                            String log = taskInfo.toJsonString(uploadP2PPunchingRecord,uploadExtendMessage,useP2P);
                            uploadProxyLog(log);
                        }


                        if (AppContext.DEBUGGABLE) {
                            MDLog.d("ijkPlayer", "downloadbytes type:%d, offset:%d, size:%d, key:%s",
                                    type, taskInfo.mRequireStart, errorBytes, taskInfo.mKey);
                        }
                        preloadTaskErrorCallback(errorCode, key, fileURL, errorBytes);
                    }
                }

            };

            preloader.addOnPreloadTaskCompleteListener(preloadTaskCompleteListener);

            reportListener = new ProxyPreload.OnReportListener() {
                @Override
                public void onReport(ITaskInfo task) {

                }
            };

            preloader.addOnReportListener(reportListener);

            proxyServerResultListener = new ProxyPreload.ProxyServerResultListener() {
                @Override
                public void onProxyServerResult(String response) {
                    MDLog.d("ijkPlayer",response);
                }
            };

            preloader.addProxyServerResultListener(proxyServerResultListener);

            p2pUploadListener = new ProxyPreload.P2PUploadListener() {
                @Override
                public void onP2PUpload(ITaskInfo task) {

                }
            };

            preloader.addP2PUploadListener(p2pUploadListener);

            // An event with module "imvodserver" (any case) and count 1 makes the instance reload
            // IM servers and log in again. Any other event is uploaded as a log when P2P is on,
            // and malformed JSON is ignored.
            proxyEventListener = new ProxyPreload.ProxyEventListener() {
                @Override
                public void onProxyEventListener(String response) {
                    MDLog.d("ijkPlayer",response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String moudleName = jsonObject.optString("module","");
                        int count = jsonObject.optInt("count",0);
                        if (!StringUtils.isEmpty(moudleName) && moudleName.compareToIgnoreCase("imvodserver") == 0 && count == 1) {
                            refreshP2pConfig(p2pConfig);
                        } else {
                            if (useP2P) {
                                uploadProxyLog(response);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            };

            preloader.addProxyEventListener(proxyEventListener);

            // A Throwable anywhere in this block is passed to mp.a, and receiver registration
            // below still runs.
            if (!p2pConfig.isEmpty()) {
                setProxyConfig(p2pConfig);
            }
        } catch (Throwable e) {
            mp.a(e);
        }

        // The receiver is registered only when a context exists; because initProxy runs once, it
        // is registered at most once.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if(mContext != null){
            mContext.registerReceiver(mBroadcastReceiver, filter);
        }

    }

    /**
     * Upload happens only when setProxyConfig has read "use_proxy_log" as 1.
     */
    private void uploadProxyLog(String log) {
        if (useProxyLog && log != null) {
            IJKMediaLogManager.uploadProxyLog(log);
        }
    }

    public void clean() {
        if(preloadMethod == PRELOAD_METHOD_PROXY){
            MDLog.d("ijkPlayer", "ijk begin clean cache");
            preloader.proxyClearCache();
            MDLog.d("ijkPlayer", "ijk end clean cache");
        }
    }

    /**
     * Runs on a worker thread. An empty config does nothing here, whereas addVodIMServer would
     * fall back to the default servers.
     */
    public void refreshP2pConfig(final String config) {
        ThreadUtils.execute(ThreadUtils.TYPE_RIGHT_NOW, new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(config)){
                        IJKMediaPreLoader.getInstance(mContext).addVodIMServer(config);
                        IJKMediaPreLoader.getInstance(mContext).relogin();
                    }
                } catch (Exception e) {
                    MDLog.printErrStackTrace("ijkPlayer", e);
                }
            }
        });

    }

    /**
     * Clears the proxy cache only in proxy mode, but always reloads cachePath.
     */
    public void refreshVideoCache() {
        if(preloadMethod == PRELOAD_METHOD_PROXY){
            preloader.proxyClearAllCache();
        }
        initCachePath();
    }

    /**
     * 预加载列表中的视频
     */
    public void preloadFeedVideo(List<BaseFeed> list) {

        if (AppContext.DEBUGGABLE) {
            MDLog.d("ijkPlayer", " preloadFeedVideo");
        }

        // Clearing the queue drops URIs left from an earlier list; tasks already in loadingMap
        // keep running. An exception stops the loop, so later feeds are not preloaded.
        if (!usePreload) {
            return;
        }

        synchronized (pendingUriList) {
            pendingUriList.clear();
        }
        try {
            for (BaseFeed feed : list) {
                if (feed.hasVideo()) {
                    startLoad(Uri.parse(feed.getVideoUrl()), feed.getPreloadSize());
                }
            }
        } catch (Exception e) {
            MDLog.printErrStackTrace("ijkPlayer", e);
        }

    }

    /**
     * Does not check usePreload, unlike preloadFeedVideo, and clears the pending queue before
     * starting.
     */
    public void preloadVideo(Uri uri,long size) {
        if (AppContext.DEBUGGABLE) {
            MDLog.d("ijkPlayer", " preloadFeedVideo");
        }

        synchronized (pendingUriList) {
            pendingUriList.clear();
        }

        try {
            startLoad(uri, size);
        } catch (Exception e) {
            MDLog.printErrStackTrace("ijkPlayer", e);
        }
    }

    public void preloadVideo(List<String> urls) {
        synchronized (pendingUriList) {
            pendingUriList.clear();
        }

        try {
            for (String url : urls) {
                startLoad(Uri.parse(url), preloadSize);
            }
        } catch (Exception e) {
            MDLog.printErrStackTrace("ijkPlayer", e);
        }
    }

    /**
     * Returns -1 when the scheme is missing or is not http/https, when not in proxy mode, or when
     * the proxy call throws. Otherwise it returns the proxy's answer for the URI path, which
     * startLoad treats as cached when positive.
     */
    public int isCache(Uri videoUri) {
        int fileSize = 0;

        if (videoUri == null || "".equals(videoUri.toString()))
            MDLog.printErrStackTrace("app", new Exception("isCache uri is null"));

        String scheme = videoUri.getScheme();
	    if (scheme == null) {
		    MDLog.d("ijkPlayer", "uri = " + videoUri.toString());
            return -1;
	    }
        MDLog.d("ijkPlayer", "uri = " + videoUri.toString());
        if (!scheme.equals("http") && !scheme.equals("https")) {
            return -1;
        } else {
            try {
                if (preloadMethod == PRELOAD_METHOD_PROXY){
                    fileSize = preloader.proxyCheckCacheExist(videoUri.getPath());
                 } else {
                    return -1;
                }
            } catch (Throwable e) {
                mp.a(e);
                return -1;
            }

            return fileSize;
        }
    }

    /**
     * Checks run in order: already cached, scheme, already loading or queued, then the task limit.
     * For example, with two tasks running, a third URI is queued and checkRunnable is posted 500
     * ms later.
     */
    private synchronized void startLoad(Uri uri, long preloadSize) {

        int fileSize = isCache(uri);
        if (fileSize > 0) {
            return;
        }
        String scheme = uri.getScheme();
        if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
            return;
        }

        if (AppContext.DEBUGGABLE) {
            MDLog.d("ijkPlayer", " startLoad:" + uri);
        }
        boolean pending;
        synchronized (pendingUriList) {
            pending = pendingUriList.contains(uri);
        }
        if (loadingMap.containsKey(uri) || pending) {
            return;
        }
        int id = 0;
        if (loadingMap.size() >= LOAD_TASK_LIMIT) {
            synchronized (pendingUriList) {
                pendingUriList.add(uri);
            }
            // checkRunnable cancels every TAG runnable first, so posts from several queued URIs
            // collapse into one polling chain.
            MomoMainThreadExecutor.postDelayed(TAG,checkRunnable,500);
            return;
        } else {
            String cacheKey = uri.getPath();
            if (cacheKey == null) {
                cacheKey = uri.toString();
            }
            try {
                if (preloadMethod == PRELOAD_METHOD_PROXY) {
                    String session = preloader.proxyGenerateSession();
                    // Passes the URL, path key, byte count and preloadTimeMs to the proxy; only a
                    // positive returned id means the task started.
                    id = preloader.proxyAddPreloadTaskWithPreloadDuration(1, uri.toString(), cacheKey, 0, preloadSize, preloadTimeMs, null, 2, 5 * 1000 * 1000, session);
                }
            } catch (Throwable e) {
                mp.a(e);
            }
            // When no task starts (cache mode, id 0 or an exception), the URI is neither tracked
            // nor queued, so a later startLoad can try again.
            if (id > 0) {
                loadingMap.put(uri, id);
                if (AppContext.DEBUGGABLE) {
                    MDLog.d("ijkPlayer", " loading uri:  " + uri + "  loading " + loadingMap.size() + "  pending  " + pendingUriList.size());
                }
            }
        }
    }

    /**
     * Removes the URI both from running tasks (stopping its proxy task) and from the queue; a URI
     * in neither place is only logged.
     */
    public synchronized void cancelLoad(Uri uri) {
        if (!usePreload) {
            return;
        }
        if (loadingMap.containsKey(uri)) {
            Integer id = loadingMap.get(uri);
            if (id != null) {
                if (preloadMethod == PRELOAD_METHOD_PROXY){
                    preloader.proxyRemovePreloadTaskWithId(id);
                }

                loadingMap.remove(uri);

            }
        }
        synchronized (pendingUriList) {
            if (pendingUriList.contains(uri)) {
                pendingUriList.remove(uri);
            }
        }
        if (AppContext.DEBUGGABLE) {
            MDLog.d("ijkPlayer", " cancelLoad : " + uri);
        }
    }

    public synchronized void cancelAllLoad() {
        if (!usePreload) {
            return;
        }
        // The concurrent map's iterator tolerates removal during iteration. Entries are dropped
        // only in proxy mode, and pendingUriList is left untouched.
        Iterator<Entry<Uri, Integer>> iterator = loadingMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<Uri, Integer> entry = iterator.next();
            Uri uri = entry.getKey();
            int id = entry.getValue();
            if (preloadMethod == PRELOAD_METHOD_PROXY){
               preloader.proxyRemovePreloadTaskWithId(id);
               loadingMap.remove(uri);
            }
            if (AppContext.DEBUGGABLE) {
                MDLog.d("ijkPlayer", " loading uri paused : " + uri);
            }
        }
    }

    /***
     * 暂停预加载
     */
    public synchronized void pausePreLoad() {
        if (!usePreload) {
            return;
        }
        // Paused tasks stay in loadingMap, so they still fill LOAD_TASK_LIMIT and new URIs queue
        // until the tasks are resumed or cancelled.
        Iterator<Entry<Uri, Integer>> iterator = loadingMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<Uri, Integer> entry = iterator.next();
            Uri uri = entry.getKey();
            int id = entry.getValue();
            if (preloadMethod == PRELOAD_METHOD_PROXY){
                preloader.proxyPausePreloadTaskWithId(id);
            }


            if (AppContext.DEBUGGABLE) {
                MDLog.d("ijkPlayer", " loading uri paused : " + uri);
            }
        }
    }


    public synchronized void resumePreload() {
        if (!usePreload) {
            return;
        }
        Iterator<Entry<Uri, Integer>> iterator = loadingMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<Uri, Integer> entry = iterator.next();
            Uri uri = entry.getKey();
            int id = entry.getValue();
            // res starts at -1, so in proxy mode a resume that throws also removes the entry, as a
            // negative result does.
            int res = -1;
            try {
                if (preloadMethod == PRELOAD_METHOD_PROXY){
                    res = preloader.proxyResumePreloadTaskWithId(id);
                }

            } catch (Throwable e) {
                mp.a(e);
            }
            // In cache mode, entries with a nonzero id are written back unchanged and entries with
            // id 0 are removed.
            if (preloadMethod == PRELOAD_METHOD_CACHE) {
                if (id != 0) {
                    loadingMap.put(uri, id);
                } else {
                    loadingMap.remove(uri);
                }
            } else if (preloadMethod == PRELOAD_METHOD_PROXY) {
                if (res < 0){
                    loadingMap.remove(uri);
                }
            }
            if (AppContext.DEBUGGABLE) {
                MDLog.d("ijkPlayer", " loading uri resumed : " + uri.toString());
            }
        }
    }

    /**
     * In proxy mode, asks the proxy for a playback URL built from playUrl, the real URL and its
     * path key, the same key startLoad used. Otherwise it returns realUri unchanged.
     */
    public Uri getProxyUri(Uri realUri, String playUrl) {
        if (preloadMethod == PRELOAD_METHOD_PROXY) {
            return Uri.parse(preloader.proxySwitchPlayURL(playUrl, realUri.toString(), realUri.getPath()));
        } else {
            return realUri;
        }
    }

    public int getPreloadMethod() {
        return preloadMethod;
    }

    private Handler mMainHandler;
    /**
     * Runs on the main-thread executor. It starts as many queued URIs as there are free slots and
     * posts itself again while any remain. Example: one task loading and three queued gives count
     * 1, so one URI is started, two remain, and it reposts after 500 ms.
     */
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {

            MomoMainThreadExecutor.cancelAllRunnables(TAG);

            if (pendingUriList.isEmpty()) {
                return;
            }
            if (loadingMap.size() < LOAD_TASK_LIMIT) {
                int count = LOAD_TASK_LIMIT - loadingMap.size();
                List<Uri> uris = new ArrayList<>();
                synchronized (pendingUriList) {
                    int size = pendingUriList.size();
                    for (int i = 0; i < Math.min(count, size); i++) {
                        uris.add(pendingUriList.remove());
                    }
                }
                for (Uri uri : uris) {
                    startLoad(uri, preloadSize);
                }
            }
            if (!pendingUriList.isEmpty()) {
                MomoMainThreadExecutor.postDelayed(TAG,this,500);
            }
        }
    };
    private Context mContext = null;
    /**
     * Set false when connectivity is lost, so the next available network triggers one VOD relogin
     * before it is set back to true.
     */
    private boolean isNetworkConneted = true;

    /**
     * Maps the network to 1 for Wi-Fi, 3 for fast mobile, 2 for slow mobile and 0 when nothing is
     * available; other connection types keep 1.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                MDLog.d("ijkPlayer", "network state change");
                ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                if (ni != null && ni.isAvailable()){
                    String networkType = ni.getTypeName();
                    int type = ni.getType();
                    int subtype = ni.getSubtype();
                    int networkTypeInt = 1;

                    boolean isFast = isConnectionFast(type,subtype);
                    if(type==ConnectivityManager.TYPE_WIFI){
                        networkTypeInt = 1;
                    }else if(type==ConnectivityManager.TYPE_MOBILE){
                        networkTypeInt = isFast?3:2;
                    }

                    MDLog.d("ijkPlayer", networkType);
                    MDLog.d("ijkPlayer", "isNetworkFast = " + isFast);
                    //转发给消息模块的网络类型参数
                    MDLog.d("ijkPlayer", "networkType = " + networkTypeInt);
                    if (preloader != null) {
                        preloader.p2pModuleSetNetworkType(networkTypeInt);
                        if (!isNetworkConneted) {
                            preloader.p2pModuleReLoginVod();
                            isNetworkConneted = true;
                        }
                    }

                } else {
                    isNetworkConneted = false;
                    if (preloader != null) {
                        preloader.p2pModuleSetNetworkType(0);
                    }
                }
            }
        }
    };

    private void printPreloadTask(ITaskInfo taskInfo) {
        if (!useP2P) {
            return;
        }

        String log = taskInfo.toJsonString(uploadP2PPunchingRecord,uploadExtendMessage,useP2P);
        MDLog.d("ijkPlayer", log);

    }

    /**
     * Uses the same mapping as the receiver, except that with no available network it returns 1
     * instead of 0.
     */
    private int getNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        int networkTypeInt = 1;
        if (ni != null && ni.isAvailable()){
            int type = ni.getType();
            int subtype = ni.getSubtype();

            boolean isFast = isConnectionFast(type,subtype);
            if(type==ConnectivityManager.TYPE_WIFI){
                networkTypeInt = 1;
            }else if(type==ConnectivityManager.TYPE_MOBILE){
                networkTypeInt = isFast?3:2;
            }

        }

        return  networkTypeInt;
    }

    /**
     * Wi-Fi is always fast, and any non-mobile, non-Wi-Fi type is slow. Mobile depends on the
     * subtype: LTE, HSPA+ or UMTS are fast; EDGE, GPRS or an unknown subtype are slow.
     */
    public static boolean isConnectionFast(int type, int subType){
        if(type==ConnectivityManager.TYPE_WIFI){
            return true;
        }else if(type==ConnectivityManager.TYPE_MOBILE){
            switch(subType){
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;

                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    return false;
            }
        }else{
            return false;
        }
    }

    /**
     * The JSON reaches the proxy and the P2P module only when the proxy exists, but the three
     * flags are parsed either way. A missing key reads as 0, which turns its flag off.
     */
    public void setProxyConfig(String jsonString) {

        if (preloader != null) {
            preloader.proxySetConfig(jsonString);

            preloader.p2pModuleSetP2PConfig(jsonString);
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            useProxyLog = jsonObject.optInt("use_proxy_log", 0) == 1;
            uploadP2PPunchingRecord = jsonObject.optInt("upload_punching_record", 0) == 1;
            uploadExtendMessage = jsonObject.optInt("upload_extend_message",0) == 1;
            MDLog.d(TAG,"useProxyLog = " + useProxyLog);
            MDLog.d(TAG,"uploadP2PPunchingRecord = " + uploadP2PPunchingRecord);
            MDLog.d(TAG,"uploadExtendMessage = " + uploadExtendMessage);
        } catch (JSONException e) {
            MDLog.d(TAG,"parse json exception");
        }
    }

    public void updateHTTPInfoForDisplay() {
        if (mMainHandler == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    public void updateP2PInfoForDisplay() {
    }

    /**
     * Order matters: log out of the tracker, set the new ID and session, then log in to VOD again.
     * An empty ID leaves the current login unchanged.
     */
    private void loginWithNewID(String momoId,String session) {
        MDLog.d(TAG, "momodId = " + momoId);
        MDLog.d(TAG, "loginWithSession = " + session);
        if (preloader != null && !momoId.isEmpty()) {
            preloader.p2pModuleLogoutTrackerServer();
            preloader.p2pModuleSetMomoID(momoId);
            preloader.p2pModuleSetSession(session);
            preloader.p2pModuleReLoginVod();
        }
    }

    public void relogin() {
        if (preloader != null) {
            preloader.p2pModuleReLoginVod();
        }
    }

    /**
     * Logs out of both the VOD service and the tracker; it does nothing when no proxy exists.
     */
    private void logout() {
        MDLog.d(TAG,"onLogOut ");
        if (preloader != null) {
            preloader.p2pModuleLogoutVod();
            preloader.p2pModuleLogoutTrackerServer();
        }
    }

    public void testCrash() {
        if(preloader != null){
            preloader.crash();
        }
    }

    /**
     * Registers the fixed list of five VOD IM servers on port 5224; addVodIMServer uses it as its
     * fallback.
     */
    private void addDefaultVodIMServer(){
        preloader.p2pModuleAddVodIMServer("203.0.113.108",5224);
        preloader.p2pModuleAddVodIMServer("203.0.113.109",5224);
        preloader.p2pModuleAddVodIMServer("203.0.113.110",5224);
        preloader.p2pModuleAddVodIMServer("203.0.113.111",5224);
        preloader.p2pModuleAddVodIMServer("203.0.113.112",5224);
    }

    /**
     * Same addresses as the VOD defaults, on port 5225, for the live IM servers.
     */
    private void addDefaultLiveIMServer(){
        preloader.p2pModuleAddLiveIMServer("203.0.113.108",5225);
        preloader.p2pModuleAddLiveIMServer("203.0.113.109",5225);
        preloader.p2pModuleAddLiveIMServer("203.0.113.110",5225);
        preloader.p2pModuleAddLiveIMServer("203.0.113.111",5225);
        preloader.p2pModuleAddLiveIMServer("203.0.113.112",5225);
    }

    /**
     * Reads "platform_connector_addrs" entries such as "host:5224", giving IP "host" and port
     * 5224. Entries that do not split into exactly two parts are skipped. Any exception, such as a
     * missing array or a non-numeric port, adds the defaults, even after some servers were already
     * added.
     */
    public void addVodIMServer(String p2pConfig){
        if (p2pConfig.isEmpty()) {
            addDefaultVodIMServer();
        } else {
            MDLog.d("ijkPlayer","p2pConfig = " + p2pConfig);
            try {
                JSONObject jsonObject = new JSONObject(p2pConfig);
                JSONArray jsonArray = jsonObject.optJSONArray("platform_connector_addrs");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String serverString = jsonArray.getString(i);
                    String[] serverArray = serverString.split(":");

                    if (serverArray.length == 2 ) {
                        String serverIP = serverArray[0];
                        String port = serverArray[1];
                        MDLog.d("ijkPlayer","serverIP = " + serverIP + ", port = " + port);
                        preloader.p2pModuleAddVodIMServer(serverIP,Integer.parseInt(port));
                    }
                }
            } catch (Exception e) {
                MDLog.d("ijkPlayer","addDefaultIMServer");
                addDefaultVodIMServer();
            }
        }
    }

    /**
     * Called from the proxy's completion callback thread; each registered listener receives the
     * key and byte count.
     */
    private void preloadTaskCompleteCallback(int enumTaskType, String key, String fileURL, long currentInputSize){
        for (OnPreloadTaskCompleteListner listner : preloadCompleteList) {
            listner.onTaskComplete(key,currentInputSize);
        }
    }

    private void preloadTaskErrorCallback(int enumTaskType, String key, String fileURL, long downloadBytes){
        for (OnPreloadTaskCompleteListner listner : preloadCompleteList) {
            listner.onTaskError(key,downloadBytes);
        }
    }

    /**
     * Null is ignored; adding the same listener twice makes it receive each event twice.
     */
    public void addOnPreloadTaskCompleteListner(OnPreloadTaskCompleteListner listner){
        if (listner != null) {
            preloadCompleteList.add(listner);
        }
    }

    public void removeOnPreloadTaskCompleteListner(OnPreloadTaskCompleteListner listner){
        if (listner != null) {
            preloadCompleteList.remove(listner);
        }
    }

    /**
     * Returns 0 when no proxy has been created.
     */
    public int queryTransferType(String url, long offset) {
        if (preloader != null) {
            return preloader.p2pModuleQueryTransferType(url,offset);
        } else {
            return 0;
        }
    }

    /**
     * Returns -1 when no proxy has been created; otherwise returns the proxy's result for that
     * cache key.
     */
    public long clearCacheWithKey(String key) {
        if (preloader != null) {
            return preloader.proxyClearCacheWithKey(key);
        } else {
            return -1;
        }
    }

}
