/*
 * Reads video metadata through MediaMetadataRetriever and caches each non-empty value per path in
 * a map shared by all instances. Later lookups of the same path and key therefore skip opening the
 * file. setDataSource must come before extractMetadata, and both methods lock the shared map.
 */
package com.talvetra.molive.kuso.gui.edit.common;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class MediaRetrieverWithCache {

    private static final Map<String, SparseArray<String>> videoMap = new HashMap<>();
    private String mPath;

    private SparseArray<String> metaMap = new SparseArray<>();

    MediaMetadataRetriever retriever = null;

    /**
     * For a cached path no retriever is opened here; extractMetadata opens one lazily, and only
     * when a key is missing.
     */
    public void setDataSource(String path) {
        mPath = path;
        synchronized (videoMap) {
            // Closes any retriever left over from the previous path before switching.
            release();
            if (videoMap.containsKey(path)) {
                metaMap = videoMap.get(path);
            } else {
                metaMap = new SparseArray<>();
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                videoMap.put(path, metaMap);
            }
        }
    }

    public String extractMetadata(int key) {
        synchronized (videoMap) {
            if (retriever != null) {
                String s = retriever.extractMetadata(key);
                // Empty results are returned but not cached.
                if (!TextUtils.isEmpty(s)) {
                    metaMap.put(key, s);
                }
                return s;
            } else {
                if (TextUtils.isEmpty(metaMap.get(key))) {
                    // On a cache miss, opens a retriever and recurses once. The recursive call
                    // takes the branch above and fills the cache, and the retriever then stays
                    // open until release or the next setDataSource.
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(mPath);
                    return extractMetadata(key);
                } else {
                    return metaMap.get(key);
                }
            }
        }
    }

    public void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                // release() declares IOException from API 29 on; the retriever is dropped either way.
            }
            retriever = null;
        }
    }
}
