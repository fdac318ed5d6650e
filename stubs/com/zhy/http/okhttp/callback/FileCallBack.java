// Stand-in for okhttputils' file callback (not served in this form): saves the body to a file.
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final File file;

    public FileCallBack(File file) {
        this.file = file;
    }

    /**
     * Writes the body to the file, reporting progress from 0 to 1; the result is the file.
     */
    @Override
    public Object parseNetworkResponse(Response response) throws Exception {
        long total = response.body().contentLength();
        long done = 0;
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    final float progress = done * 1f / total;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            inProgress(progress);
                        }
                    });
                }
            }
        }
        return file;
    }
}
