// Stands in for the native preload proxy behind ProxyPreload (host-supplied shadow): downloads task ranges into the cache dir and reports tasks back through postEventFromNative.
package standin.proxy;

import com.dorviria.proxy.ProxyPreload;
import com.talvetra.mmutil.HostSetting;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(ProxyPreload.class)
public class ShadowProxyPreload {
    private File cacheDir;
    private long cacheLimitBytes = Long.MAX_VALUE;
    private ExecutorService workers;
    private final AtomicInteger lastTaskId = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    private static class Task {
        int id, priority;
        String url, key, session;
        long start, size, addTime;
        boolean paused, removed;
    }

    @Implementation
    protected long nativeProxyInit(String path, String dnsServer, int httpPort, int coreCount, int priority) {
        cacheDir = new File(path);
        workers = Executors.newFixedThreadPool(Math.max(1, coreCount), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "proxy-task");
                t.setDaemon(true);
                return t;
            }
        });
        return 0;
    }

    @Implementation
    protected void nativeProxyUnInit() {
        for (Integer id : tasks.keySet()) {
            nativeProxyRemovePreloadTaskWithId(id);
        }
        if (workers != null) {
            workers.shutdown();
        }
    }

    @Implementation
    protected int nativeProxyAddPreloadTaskWithRangeSize(int businessType, String url, String key, long start, long sizeInBytes, String httpHeader, int priority, long fileSize, String session) {
        if (workers == null || workers.isShutdown()) {
            return -1;
        }
        final Task task = new Task();
        task.id = lastTaskId.incrementAndGet();
        task.url = url;
        task.key = key;
        task.start = start;
        task.size = sizeInBytes;
        task.priority = priority;
        task.session = session;
        task.addTime = System.currentTimeMillis();
        tasks.put(task.id, task);
        workers.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
        return task.id;
    }

    @Implementation
    protected int nativeProxyAddPreloadTaskWithPreloadDuration(int businessType, String url, String key, long start, long sizeInBytes, long avgBps, String httpHeader, int priority, long fileSize, String session) {
        return nativeProxyAddPreloadTaskWithRangeSize(businessType, url, key, start, sizeInBytes, httpHeader, priority, fileSize, session);
    }

    @Implementation
    protected int nativeProxyRemovePreloadTaskWithId(int taskId) {
        Task task = tasks.remove(taskId);
        if (task == null) {
            return -1;
        }
        synchronized (task) {
            task.removed = true;
            task.notifyAll();
        }
        return 0;
    }

    @Implementation
    protected int nativeProxyPausePreloadTaskWithId(int taskId) {
        return setPaused(taskId, true);
    }

    @Implementation
    protected int nativeProxyResumePreloadTaskWithId(int taskId) {
        return setPaused(taskId, false);
    }

    private int setPaused(int taskId, boolean paused) {
        Task task = tasks.get(taskId);
        if (task == null) {
            return -1;
        }
        synchronized (task) {
            task.paused = paused;
            task.notifyAll();
        }
        return 0;
    }

    /** Playback goes straight to the origin; the cache serves preloads only. */
    @Implementation
    protected String nativeProxySwitchPlayURL(String ip, String url, String sessionId) {
        return url;
    }

    @Implementation
    protected int nativeProxyCheckCacheExist(String cacheKey) {
        File file = cacheFile(cacheKey);
        return file.exists() ? (int) file.length() : 0;
    }

    @Implementation
    protected long nativeClearCacheWithKey(String cacheKey) {
        File file = cacheFile(cacheKey);
        long size = file.length();
        return file.delete() ? size : -1;
    }

    /** Deletes the oldest cached files until the cache fits cache_max_limit_size. */
    @Implementation
    protected void nativeProxyClearCache() {
        File[] files = cacheDir == null ? null : cacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
            if (total > cacheLimitBytes) {
                file.delete();
            }
        }
    }

    @Implementation
    protected void nativeProxyClearAllCache() {
        long limit = cacheLimitBytes;
        cacheLimitBytes = -1;
        nativeProxyClearCache();
        cacheLimitBytes = limit;
    }

    @Implementation
    protected String nativeProxyGenerateSession() {
        return UUID.randomUUID().toString();
    }

    /** Reads cache_max_limit_size (MB); other keys are not used here. */
    @Implementation
    protected void nativeProxySetConfig(String config) {
        try {
            JSONObject json = new JSONObject(config);
            if (json.has("cache_max_limit_size")) {
                cacheLimitBytes = json.getLong("cache_max_limit_size") * 1024 * 1024;
            }
        } catch (Exception e) {
            // not a JSON config
        }
    }

    private File cacheFile(String key) {
        return new File(cacheDir, ProxyPreload.md5(key));
    }

    private void download(Task task) {
        long begin = System.currentTimeMillis();
        long downloaded = 0;
        int httpCode = 0;
        int endReason = 3;
        String endReasonStr = "complete";
        File part = new File(cacheDir, ProxyPreload.md5(task.key) + ".part");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(HostSetting.apply(task.url)).openConnection();
            conn.setRequestProperty("Range", "bytes=" + task.start + "-" + (task.start + task.size - 1));
            httpCode = conn.getResponseCode();
            if (httpCode >= 400) {
                throw new IOException("http " + httpCode);
            }
            cacheDir.mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                int n;
                while (downloaded < task.size && (n = in.read(buf, 0, (int) Math.min(buf.length, task.size - downloaded))) > 0) {
                    synchronized (task) {
                        while (task.paused && !task.removed) {
                            task.wait();
                        }
                    }
                    if (task.removed) {
                        break;
                    }
                    out.write(buf, 0, n);
                    downloaded += n;
                }
            } finally {
                out.close();
                in.close();
            }
            if (task.removed) {
                part.delete();
                return;
            }
            part.renameTo(cacheFile(task.key));
        } catch (IOException | InterruptedException e) {
            part.delete();
            endReason = 1;
            endReasonStr = String.valueOf(e.getMessage());
        }
        if (tasks.remove(task.id) == null) {
            return;
        }
        long now = System.currentTimeMillis();
        try {
            JSONObject event = new JSONObject();
            event.put("mTransferType", 1);
            // Vod tasks report business type 0: the Java side routes 1 to 3 as live.
            event.put("mBusinessType", 0);
            event.put("mEndReasonCode", endReason);
            event.put("mEndReasonSubCode", httpCode);
            event.put("mEndReasonStr", endReasonStr);
            event.put("mTaskId", task.id);
            event.put("mStatus", endReason);
            event.put("mKey", task.key);
            event.put("mUrl", task.url);
            event.put("mPriority", task.priority);
            event.put("mRequestStart", task.start);
            event.put("mRequestSize", task.size);
            event.put("mRequestDuration", 0);
            event.put("mDownloadedSize", downloaded);
            event.put("mCurrentDownloadedSize", downloaded);
            event.put("mDownloadedDuration", now - begin);
            event.put("mConnectUsedTime", 0);
            event.put("mUsedTime", now - task.addTime);
            event.put("mCurrentUseTime", now - begin);
            event.put("mCompleteTimestamp", now);
            long rate = downloaded * 1000 / Math.max(1, now - begin);
            event.put("mDownloadRate", rate);
            event.put("mDownloadLimitRate", 0);
            event.put("mAverageRate", rate);
            event.put("mWaitTime", begin - task.addTime);
            event.put("mAddTimestamp", task.addTime);
            event.put("mExitTimestamp", now);
            event.put("mSessionID", task.session == null ? "" : task.session);
            event.put("mFirstWriteTimestamp", begin);
            event.put("mIsFirstNetworkPacket", downloaded > 0);
            event.put("mPreloadThreadNumber", 1);
            event.put("mGetFileSizeCost", 0);
            event.put("mHttpHeader", "");
            event.put("mTcpConnectUsedTime", 0);
            event.put("mDnsUsedTime", 0);
            event.put("mHttpHeaderTime", 0);
            event.put("mHttpBodyTime", 0);
            event.put("mHttpCode", httpCode);
            event.put("mCdnIp", new URL(task.url).getHost());
            ProxyPreload.postEventFromNative(event.toString());
        } catch (Exception e) {
            // the event cannot be built for this url
        }
    }
}
