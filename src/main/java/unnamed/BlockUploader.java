package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Map;

/**
 * Runs a BlockUploadTask for a file off the main thread; the listeners are called on the main thread, as the
 * callers touch their views and show toasts from them.
 */
public class BlockUploader {
    private static final BlockUploader instance = new BlockUploader();

    public static BlockUploader getInstance() {
        return instance;
    }

    public void upload(File file, Map<String, String> params, UploadCompleteListener complete, UploadProgressListener progress) {
        Handler main = new Handler(Looper.getMainLooper());
        ThreadPoolManager.execute(2, new BlockUploadTask(new HttpUploader(), file, params,
                (ok, result, block, count) -> main.post(() -> complete.onComplete(ok, result, block, count)),
                progress == null ? null : (written, length, blockSize, size) -> main.post(() -> progress.onRequestProgress(written, length, blockSize, size))));
    }
}
