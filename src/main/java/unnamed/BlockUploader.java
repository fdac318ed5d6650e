package unnamed;

import java.io.File;
import java.util.Map;

/**
 * Runs a BlockUploadTask for a file off the main thread; the listeners are called from that thread.
 */
public class BlockUploader {
    private static final BlockUploader instance = new BlockUploader();

    public static BlockUploader getInstance() {
        return instance;
    }

    public void upload(File file, Map<String, String> params, UploadCompleteListener complete, UploadProgressListener progress) {
        ThreadPoolManager.execute(2, new BlockUploadTask(new HttpUploader(), file, params, complete, progress));
    }
}
