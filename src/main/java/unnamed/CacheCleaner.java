package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folders (internal and external) on a background thread.
 */
public class CacheCleaner {
    private static final CacheCleaner instance = new CacheCleaner();

    public static CacheCleaner getInstance() {
        return instance;
    }

    public void clearAll(Context context) {
        final File internal = context.getCacheDir();
        final File external = context.getExternalCacheDir();
        ThreadPoolManager.execute(2, new Runnable() {
            @Override
            public void run() {
                if (internal != null) FileUtils.clearDirectory(internal.getPath());
                if (external != null) FileUtils.clearDirectory(external.getPath());
            }
        });
    }
}
