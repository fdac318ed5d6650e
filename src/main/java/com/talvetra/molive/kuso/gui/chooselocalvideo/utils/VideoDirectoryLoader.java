/*
 * Defines the MediaStore query behind the video directory list: external-storage video rows of
 * type video/mp4, newest first, with the columns MediaStoreHelper reads.
 */
package com.talvetra.molive.kuso.gui.chooselocalvideo.utils;

import android.content.Context;
import android.content.CursorLoader;
import android.provider.MediaStore;

public class VideoDirectoryLoader extends CursorLoader {
    /**
     * The numbered positions are not relied on, because MediaStoreHelper looks up each column by
     * name.
     */
    private final String[] MEDIA_PROJECTION = {
            MediaStore.Video.Media._ID,                     /* 0 */
            MediaStore.Video.Media.DATA,                    /* 1 */
            MediaStore.Video.Media.WIDTH,                   /* 2 */
            MediaStore.Video.Media.HEIGHT,                  /* 3 */
            MediaStore.Video.Media.DATA,                    /* 4 */
            MediaStore.Video.Media.DURATION,                 /* 5 */
            MediaStore.Video.Media.BUCKET_ID,               /* 6 */
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,     /* 7 */
            MediaStore.Video.Media.DATE_ADDED,              /* 8 */
            MediaStore.Video.Media.SIZE,                    //9
    };

    public VideoDirectoryLoader(Context context) {
        super(context);
        setProjection(MEDIA_PROJECTION);
        setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // The descending date order is what lets the first kept row of each bucket set that
        // directory's cover and date.
        setSortOrder(MediaStore.Video.Media.DATE_ADDED + " DESC");
        setSelectionAndArgs();
    }

    private void setSelectionAndArgs() {
        // The type is passed as a bound argument, and rows of any other MIME type never reach the
        // callbacks.
        setSelection(MediaStore.MediaColumns.MIME_TYPE + " = ?");
        setSelectionArgs(new String[]{"video/mp4"});
    }

}
