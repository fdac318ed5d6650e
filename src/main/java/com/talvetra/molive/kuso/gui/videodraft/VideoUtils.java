package com.talvetra.molive.kuso.gui.videodraft;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.talvetra.molive.kuso.gui.chooselocalvideo.bean.Video;

import java.io.File;

/**
 * File and metadata helpers for local videos.
 */
public class VideoUtils {

    /**
     * Fills the video's width, height (as displayed, so swapped for a 90/270 rotation), length and
     * bitrate from the file's metadata; fields whose value can't be read keep theirs.
     */
    public static void getVideoFixMetaInfo(Video video) {
        if (video == null || !isValidFile(video.path)) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.path);
            int width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), video.width);
            int height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), video.height);
            int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
            boolean swap = rotation == 90 || rotation == 270;
            video.width = swap ? height : width;
            video.height = swap ? width : height;
            video.length = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), (int) video.length);
            video.avgBitrate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE), video.avgBitrate);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parseInt(String value, int fallback) {
        try {
            return TextUtils.isEmpty(value) ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * True when the path names an existing, non-empty file.
     */
    public static boolean isValidFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }

    public static void deleteTempFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }
}
