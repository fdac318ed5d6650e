/*
 * Keeps downloaded files in one directory, each named by the MD5 of its URL plus the URL's
 * extension. fetch answers from the cache file when it exists and otherwise calls startDownload.
 * startDownload enqueues one DownloadManager task per URL and collects callbacks from repeat
 * fetches while that task runs. pendingUrls and extraCallbacks hold this per-URL state from
 * enqueue until the task's success, cancel or fail event clears it. Each such end notifies the
 * first caller and every attached one.
 */
package unnamed;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.talvetra.mmutil.StringUtils;

import com.talvetra.molive.kuso.download.DownloadState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class FileDownloadCache {

    File cacheDir;
    /**
     * URLs enqueued here whose task has not ended; isDownloading reports true for them even when
     * the manager's task is missing or not in DOWNLOADING state.
     */
    HashSet<String> pendingUrls = new HashSet<>();
    /**
     * Callbacks from later fetches of a URL whose download, started here, is still running.
     */
    HashMap<String, List<DownloadCallback>> extraCallbacks = new HashMap<>();
    public FileDownloadCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public boolean isCached(String fileUrl){
            File cacheFile = getCacheFile(fileUrl);
        return cacheFile.exists();
    }


    /**
     * Returns false only for an empty URL, after calling onFailed. true means the file was served
     * from cache (onSuccessed fires before returning) or the URL was handed to startDownload, not
     * that a download succeeded.
     */
    public boolean fetch(String fileUrl, final DownloadCallback callback){
        if(TextUtils.isEmpty(fileUrl)) {
            if (callback != null) {
                callback.onFailed(fileUrl);
            }
            return false;
        }
        if(getCacheFile(fileUrl).exists()){
            if(callback != null){
                callback.onSuccessed(fileUrl,getCacheFile(fileUrl));
            }
        }else {
            startDownload(fileUrl,callback);
        }
        return true;
    }


    public boolean isDownloading(String url){
        DownloadTask t = DownloadManager.getInstance().findTask(url);
        // Precedence groups this as (t != null && DOWNLOADING) || pending.
        return t!=null && t.getState() == DownloadState.DOWNLOADING || pendingUrls.contains(url);
    }


    protected void startDownload(String url,final DownloadCallback callback){
        DownloadTask t = DownloadManager.getInstance().findTask(url);
        // A task already downloading is not enqueued again; if it was started here, this callback
        // is attached to it.
        if(t!=null && t.getState() == DownloadState.DOWNLOADING){
            // A running task that was not started here has no list, so this callback gets no
            // notification at all.
            List<DownloadCallback> extra = extraCallbacks.get(url);
            if (extra != null && callback != null) {
                extra.add(callback);
            }
            return;
        }
        // With no task or one not in DOWNLOADING state, a new task is enqueued that writes to the
        // cache file, and a fresh empty list replaces any earlier one for this URL.
        DownloadTask newTask = new DownloadTask(url,url,getCacheFile(url));
        pendingUrls.add(url);
        extraCallbacks.put(url, new ArrayList<DownloadCallback>());
        DownloadManager.getInstance().enqueue(newTask, new DownloadListenerAdapter() {
            @Override
            public void onSuccess(final File file) {
                super.onSuccess(file);
                // Success is judged by the file existing; if it is missing, every callback gets
                // onFailed instead.
                if(file.exists()) {
                    if(callback != null) {
                        callback.onSuccessed(url, getCacheFile(url));
                    }
                } else if (callback != null) {
                    callback.onFailed(url);
                }
                // The list is removed and the URL dropped from pendingUrls, so a later
                // startDownload for this URL begins fresh.
                List<DownloadCallback> extra = extraCallbacks.remove(url);
                if (extra != null) {
                    for (DownloadCallback c : extra) {
                        if (file.exists()) {
                            c.onSuccessed(url, getCacheFile(url));
                        } else {
                            c.onFailed(url);
                        }
                    }
                }
                pendingUrls.remove(url);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                if (callback != null) {
                    callback.onCanceled(url);
                }
                List<DownloadCallback> extra = extraCallbacks.remove(url);
                if (extra != null) {
                    for (DownloadCallback c : extra) {
                        c.onCanceled(url);
                    }
                }
                pendingUrls.remove(url);
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                if (callback != null) {
                    callback.onFailed(url);
                }
                List<DownloadCallback> extra = extraCallbacks.remove(url);
                if (extra != null) {
                    for (DownloadCallback c : extra) {
                        c.onFailed(url);
                    }
                }
                pendingUrls.remove(url);
            }

            @Override
            public void onProgress(float progress) {
                super.onProgress(progress);
                if (callback != null) {
                    callback.inProgress(progress);
                }
                // Progress uses get, not remove, so the list stays attached until the task ends.
                List<DownloadCallback> extra = extraCallbacks.get(url);
                if (extra != null) {
                    for (DownloadCallback c : extra) {
                        c.inProgress(progress);
                    }
                }
            }
        });
    }

    public File getCacheFile(String fileUrl){
        // E.g. a URL ending in clip.mp4 maps to its md5 plus .mp4; with no extension found the
        // name ends in a bare dot.
        return new File(cacheDir, StringUtils.md5(fileUrl) + "." + MimeTypeMap.getFileExtensionFromUrl(fileUrl));
    }


    public interface DownloadCallback {
        void onSuccessed(String url, File loadFile);

        void onFailed(String url);

        void onCanceled(String url);

        void inProgress(float progress);
    }
}
