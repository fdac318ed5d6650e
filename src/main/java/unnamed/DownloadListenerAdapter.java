/*
 * Gives empty bodies for every DownloadListener callback, so a subclass overrides only the events
 * it needs.
 */
package unnamed;

import java.io.File;

public abstract class DownloadListenerAdapter implements DownloadListener {
    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onSuccess(File file) {

    }

    @Override
    public void onFail(String message) {

    }

    @Override
    public void onCancel() {

    }
}
