/*
 * Receives events for tasks run by DownloadManager, each with the DownloadTask it concerns.
 */
package unnamed;

import java.io.File;

public interface DownloadObserver {
    void onCancel(DownloadTask task);
    void onProgress (DownloadTask task, float progress);
    void onSuccess(DownloadTask task, File path);
    void onFail(DownloadTask task, String reason);
}
