package com.talvetra.mmutil;

import java.io.Closeable;

public class IOUtils {

    /**
     * Null is allowed; a failure to close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            //不处理
        }
    }
}
