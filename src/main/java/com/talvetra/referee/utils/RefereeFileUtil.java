/*
 * Downloads a URL body into memory and maps an app folder on external storage to File objects.
 * initAppHomeDir fills the cached APP_HOME_PATH from the external storage root. Every getDir and
 * getFile call runs it first, so all paths sit under that root.
 */
package com.talvetra.referee.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.talvetra.mmutil.FileUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class RefereeFileUtil extends FileUtil {
    private static String APP_HOME_PATH = null;

    /**
     * Reads the whole response into memory in 4096-byte chunks until read returns -1. For HTTP,
     * the connection is disconnected in finally whether or not reading succeeded.
     */
    public static byte[] getByteArrayFromUrl(URL url) throws IOException {
        URLConnection ucon = url.openConnection();

        InputStream in = null;
        try {
            in = new BufferedInputStream(ucon.getInputStream());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n = 0; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            if (ucon instanceof HttpURLConnection) {
                ((HttpURLConnection) ucon).disconnect();
            }
        }
    }

    public static String getStringFromUrl(URL url) throws IOException {
        // Decodes with the platform default charset.
        return new String(getByteArrayFromUrl(url));
    }

    public enum RefereeDir {

        home("referee");
        private final String address;

        RefereeDir(String address) {
            this.address = address;
        }

        @Override
        public String toString() {
            return address;
        }
    }

    private static void initAppHomeDir() throws Exception {
        // The mounted check runs on every call, before the cached path is reused, so an unmounted
        // card fails even after the path is known.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            throw new Exception("External storage not mounted");
        }
        if (!TextUtils.isEmpty(APP_HOME_PATH)) {
            return;
        }

        try {
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            StringBuilder pathBuilder = new StringBuilder();
            // Ensures exactly one slash before the folder name, so "/storage/emulated/0" becomes
            // "/storage/emulated/0/referee".
            if (!sdcardPath.endsWith("/")) {
                pathBuilder.append(sdcardPath).append("/");
            } else {
                pathBuilder.append(sdcardPath);
            }
            APP_HOME_PATH = pathBuilder.append(RefereeDir.home).toString();
        } catch (Exception e) {
            APP_HOME_PATH = null;
            throw e;
        }
    }

    public static File getDir(RefereeDir dir) throws Exception {
        initAppHomeDir();
        String path = dir.toString();
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The enum's address is appended again under the home path, so for home the directory is
        // ".../referee/referee". The result of mkdirs is not checked.
        File file = new File(APP_HOME_PATH, path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getDir(RefereeDir dir, String path) throws Exception {
        File file = getDir(dir);
        File dirFile = new File(file, path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        return dirFile;
    }

    /**
     * Only the parent directory is created; the returned file itself may not exist yet.
     */
    public static File getFile(RefereeDir dir, String fileName) throws Exception {
        File file = getDir(dir);
        File dirFile = new File(file, fileName);
        return dirFile;
    }

    public static File getFile(RefereeDir dir, String path, String fileName) throws Exception {
        File file = getDir(dir, path);
        File dirFile = new File(file, fileName);

        return dirFile;
    }

}
