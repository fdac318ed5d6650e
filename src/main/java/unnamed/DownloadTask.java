/*
 * Downloads one URL into a file through FileHttpHelper, reports progress, success and failure to
 * weakly held DownloadListeners, and tracks a DownloadState. start() moves the state to
 * DOWNLOADING and keeps the RequestCall so cancel() can stop the HTTP call. Once cancel() sets
 * CANCEL, every later network callback returns early, so listeners hear onCancel and nothing after
 * it.
 */
package unnamed;

import com.talvetra.molive.kuso.download.DownloadState;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class DownloadTask {

    String key;
    String url;
    File file;
    RequestCall call;

    DownloadState state = DownloadState.NONE;
    float progress = 0f;
    /**
     * Keyed by the listener's hashCode, so adding the same listener twice keeps one entry; the
     * task does not keep listeners alive.
     */
    HashMap<Integer, WeakReference<DownloadListener>> listeners = new HashMap<>();

    public DownloadTask(String key, String url, File file) {
        this.key = key;
        this.url = url;
        this.file = file;
    }

    protected void start() {
        state = DownloadState.DOWNLOADING;
        call = FileHttpHelper.downloadFile(url, new FileCallBack(file) {
            @Override
            public void onResponse(Response response, Object o) {
                // The downloaded file arrives as an Object and is cast to File before
                // handleSuccess runs the success path.
                handleSuccess(response, (File) o);
            }

            @Override
            public void inProgress(float progress) {
                if (state == DownloadState.CANCEL) {
                    return;
                }

                DownloadTask.this.progress = progress;
                for (WeakReference<DownloadListener> ref : listeners.values()) {
                    if (ref.get() != null)
                        ref.get().onProgress(progress);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (state == DownloadState.CANCEL) {
                    return;
                }

                // Both error callbacks mark FAIL and send the same fixed message; the exception
                // itself is not passed on.
                state = DownloadState.FAIL;
                for (WeakReference<DownloadListener> ref : listeners.values()) {
                    if (ref.get() != null)
                        ref.get().onFail("出现异常，下载失败");
                }
            }

            @Override
            public void onFail(Response response, Call call, Exception e) {
                if (state == DownloadState.CANCEL) {
                    return;
                }

                state = DownloadState.FAIL;
                for (WeakReference<DownloadListener> ref : listeners.values()) {
                    if (ref.get() != null)
                        ref.get().onFail("出现异常，下载失败");
                }
            }


            public void handleSuccess(Response response, File file) {
                if (state == DownloadState.CANCEL) {
                    return;
                }
                state = DownloadState.SUCCESS;

                for (WeakReference<DownloadListener> ref : listeners.values()) {
                    if (ref.get() != null)
                        ref.get().onSuccess(file);
                }
            }
        });
    }

    protected void cancel() {
        // Does nothing if the request has no underlying Call yet, or if the task already ended in
        // SUCCESS or FAIL.
        if (call.getCall() == null || state == DownloadState.SUCCESS || state == DownloadState.FAIL) {
            return;
        }
        // State is set before the call is cancelled, so an error reported for the cancelled call
        // hits the CANCEL check and is ignored.
        state = DownloadState.CANCEL;
        for (WeakReference<DownloadListener> ref : listeners.values()) {
            if (ref.get() != null)
                ref.get().onCancel();
        }
        call.getCall().cancel();
    }

    public DownloadState getState() {
        return state;
    }

    public String getKey() {
        return key;
    }

    public void addListener(DownloadListener l) {
        listeners.put(l.hashCode(), new WeakReference<DownloadListener>(l));
    }
}
