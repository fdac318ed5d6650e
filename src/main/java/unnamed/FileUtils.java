/*
 * Provides file helpers for a folder tree under external storage: fixed paths, folder creation,
 * recursive size and delete, stream copy and directory clearing. The static initializer creates
 * the app root and the install, video, audio, music and image folders once, when the class loads.
 * Each getter creates its folder again if it has since vanished. mkdirs results are ignored, so a
 * returned path may still not exist. Both copyFile forms go through StreamUtils.copyStream and
 * close their streams in finally.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class FileUtils {
    public static String CHARSET_UTF8 = "UTF-8";
    public static String CHARSET_GBK = "GBK";
    public static String CHARSET_ISO_8859_1 = "ISO-8859-1";

    /**
     * Resolved once when the class loads, and every path below is built from it, so later storage
     * changes are not followed.
     */
    public static final String EXTERNAL_ROOT = Environment.getExternalStorageDirectory().getPath();
    private static final String APP_DIR = EXTERNAL_ROOT + "/kuso";

    /**
     * Unlike the folders handled below, temp, log and draft are never created by this class.
     */
    public static final String TEMP_DIR = APP_DIR + "/temp";

    public static final String LOG_DIR = APP_DIR + "/log";

    public static final String DRAFT_DIR = APP_DIR + "/draft";

    private static final String INSTALL_DIR = APP_DIR + "/install";

    private static final String IMAGE_DIR = APP_DIR + "/image";

    private static final String VIDEO_DIR = APP_DIR + "/video";
    private static final String AUDIO_DIR = APP_DIR + "/audio";
    private static final String MUSIC_DIR = APP_DIR + "/music";

    /**
     * The camera folder lies outside the app root and is only created by getCameraDir.
     */
    private static final String CAMERA_DIR = EXTERNAL_ROOT + "/DCIM/Camera";

    private static final String PICTURES_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();

    static {
        // Runs on first use of the class. Each folder is created only if missing, and a failed
        // mkdirs goes unnoticed.
        if (!new File(APP_DIR).exists()) {
            new File(APP_DIR).mkdirs();
        }

        if (!new File(INSTALL_DIR).exists()) {
            new File(INSTALL_DIR).mkdirs();
        }

        if (!new File(VIDEO_DIR).exists()) {
            new File(VIDEO_DIR).mkdirs();
        }
        if (!new File(AUDIO_DIR).exists()) {
            new File(AUDIO_DIR).mkdirs();
        }
        if (!new File(MUSIC_DIR).exists()) {
            new File(MUSIC_DIR).mkdirs();
        }
        if (!new File(IMAGE_DIR).exists()) {
            new File(IMAGE_DIR).mkdirs();
        }
    }

    /**
     * 获得应用数据目录
     */
    public static String getAppDir() {
        if (!new File(APP_DIR).exists()) {
            new File(APP_DIR).mkdirs();
        }
        return APP_DIR;
    }

    /**
     * 获取视频缓存路径
     */
    public static String getVideoDir() {
        if (!new File(VIDEO_DIR).exists()) {
            new File(VIDEO_DIR).mkdirs();
        }

        return VIDEO_DIR;
    }

    public static String getAudioDir() {
        if (!new File(AUDIO_DIR).exists()) {
            new File(AUDIO_DIR).mkdirs();
        }
        return AUDIO_DIR;
    }

    public static String getMusicDir() {
        if (!new File(MUSIC_DIR).exists()) {
            new File(MUSIC_DIR).mkdirs();
        }
        return MUSIC_DIR;
    }

    /**
     * 获取apk缓存路径
     */
    public static String getInstallDir() {
        if (!new File(INSTALL_DIR).exists()) {
            new File(INSTALL_DIR).mkdirs();
        }

        return INSTALL_DIR;
    }

    /**
     * 获取图片缓存路径
     */
    public static String getImageDir() {
        if (!new File(IMAGE_DIR).exists()) {
            new File(IMAGE_DIR).mkdirs();
        }

        return IMAGE_DIR;
    }

    public static String getCameraDir() {
        if (!new File(CAMERA_DIR).exists()) {
            new File(CAMERA_DIR).mkdirs();
        }

        return CAMERA_DIR;
    }


    // 计算文件夹的大小
    public static long getFileSize(File f, FileFilter filter) {
        long size = 0;
        if (f == null || !f.exists()) {
            return 0;
        }

        if (f.isFile()) {
            return f.length();
        }

        File flist[];
        if (filter == null)
            flist = f.listFiles();
        else
            flist = f.listFiles(filter);

        if (flist == null) {
            return 0;
        }
        for (File aFlist : flist) {
            size = size + getFileSize(aFlist, filter);
        }
        return size;
    }

    // 删除文件或文件夹
    public static void deleteRecursive(File f) {
        if (f == null) return;

        if (!f.exists()) return;

        if (f.isFile()) {
            f.delete();
            return;
        }
        File[] files = f.listFiles();

        if (files == null) {
            return;
        }
        for (File child : files) {
            deleteRecursive(child);
        }
        f.delete();
    }

    // 删除文件或文件夹
    public static void deleteRecursive(String filePath) {
        deleteRecursive(new File(filePath));
    }

    public static class StreamUtils {
        /**
         * Copies move at most 1024 bytes per read.
         */
        private static int BUFFER_SIZE = 1024;

        public static void closeQuietly(InputStream inputStream) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }

        public static void closeQuietly(OutputStream outputStream) {
            if (outputStream != null) {
                try {
                    // Flushes before closing so buffered bytes reach the target. Failures of
                    // either step are ignored.
                    outputStream.flush();
                } catch (IOException e) {
                    // Do nothing
                }

                try {
                    outputStream.close();
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }

        /**
         * Reads until read returns -1 and returns the byte count as an int, which wraps for
         * streams larger than Integer.MAX_VALUE. Neither stream is closed here, since the caller
         * owns both.
         */
        public static int copyStream(InputStream in, OutputStream out) throws IOException {
            byte[] buffer = new byte[BUFFER_SIZE];
            int readCount;
            int total = 0;
            while ((readCount = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, readCount);
                total += readCount;
            }
            return total;
        }
    }

    /**
     * 复制文件
     *
     * @param srcfile  源文件
     * @param destfile 目标文件
     * @throws java.io.IOException
     */
    public static void copyFile(File srcfile, File destfile) throws IOException {
        // Null arguments return silently. A missing source or a directory as target throws. I/O
        // errors during the copy are printed and then rethrown to the caller.
        if (srcfile == null || destfile == null) {
            return;
        }
        if (!srcfile.exists() || destfile.isDirectory()) {
            throw new IOException("复制出错，请检查参数合法性");
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcfile);
            // FileOutputStream creates or truncates destfile, and throws if its parent folder does
            // not exist.
            fos = new FileOutputStream(destfile);

            StreamUtils.copyStream(fis, fos);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            StreamUtils.closeQuietly(fos);
            StreamUtils.closeQuietly(fis);
        }
    }

    public static interface CopyCallback {
        void copyFinish();
    }

    /**
     * 复制文件
     *
     * @param srcfile  源文件
     * @param destfile 目标文件
     * @throws java.io.IOException
     */
    public static void copyFile(File srcfile, File destfile, CopyCallback callback) throws IOException {
        if (srcfile == null || destfile == null) {
            return;
        }
        if (!srcfile.exists() || destfile.isDirectory()) {
            throw new IOException("复制出错，请检查参数合法性");
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean copied = false;
        try {
            fis = new FileInputStream(srcfile);
            fos = new FileOutputStream(destfile);

            StreamUtils.copyStream(fis, fos);
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(fos);
            StreamUtils.closeQuietly(fis);
            // The callback fires only after a complete copy. It must be non-null whenever both
            // arguments are non-null and valid.
            if (copied) {
                callback.copyFinish();
            }
        }
    }

    /**
     * 清空目录下面的内容
     */
    public static boolean clearDirectory(String filepath) {
        File f = new File(filepath);
        if (!f.exists()) return false;
        if (!f.isDirectory()) return false;

        boolean flag = false;
        //如果filepath不以父路径分隔符结尾则加上一个路径分隔符
        String[] filelist = f.list();
        if (filelist == null || filelist.length == 0) {
            return false;
        }
        File tempFile;
        for (int i = 0; i < filelist.length; i++) {
            // Example: "/a/b" with entry "x" gives "/a/b/x", and "/a/b/" gives the same path
            // without a doubled separator.
            if (filepath.endsWith(File.separator)) {
                tempFile = new File(filepath + filelist[i]);
            } else {
                tempFile = new File(filepath + File.separator + filelist[i]);
            }

            if (tempFile.isFile()) {
                tempFile.delete();
            }

            if (tempFile.isDirectory()) {
                // Recurses into the subfolder and then removes it through deleteDirectory, since
                // the folder must be empty before it can be deleted.
                clearDirectory(filepath + "/" + filelist[i]);//先删除文件夹里面的文件
                deleteDirectory(filepath + "/" + filelist[i]);//再删除空文件夹

                flag = true;
            }
        }

        return flag;
    }

    /**
     * 删除目录
     *
     * @param folderPath
     */
    public static void deleteDirectory(String folderPath) {
        // Empties the folder first, then deletes it. Any exception is printed and swallowed, and a
        // failed delete goes unnoticed.
        try {
            clearDirectory(folderPath);//删除完里面所有内容
            String filePath = folderPath.toString();
            java.io.File myFilePath = new java.io.File(filePath);
            myFilePath.delete(); //删除空文件夹
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
