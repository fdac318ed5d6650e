/*
 * Callbacks a DownloadTask sends for progress, the finished file, a failure message and cancel.
 */
package unnamed;

import java.io.File;

public interface DownloadListener {
    void onProgress(float progress);
    void onSuccess(File file);
    void onFail(String message);
    void onCancel();
}
