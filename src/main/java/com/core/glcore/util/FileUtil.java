package com.core.glcore.util;

import java.io.File;

/**
 * File checks of the media core.
 */
public class FileUtil {
    public static boolean exist(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }
}
