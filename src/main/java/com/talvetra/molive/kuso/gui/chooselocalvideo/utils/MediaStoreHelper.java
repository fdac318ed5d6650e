/*
 * Loads the MP4 video rows of the external media store through a framework loader and groups them
 * into per-bucket directory entries for a caller. getVideoDirectorys starts or reuses the loader.
 * VideoDirLoaderCallbacks builds a VideoDirectoryLoader for the query. When the cursor arrives, it
 * turns each row into a Video, drops the rows that isVideoInvalid rejects, and hands the resulting
 * list to a MediaResultCallback.
 */
package com.talvetra.molive.kuso.gui.chooselocalvideo.utils;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.talvetra.molive.kuso.gui.chooselocalvideo.bean.Video;
import com.talvetra.molive.kuso.gui.chooselocalvideo.bean.VideoDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreHelper {

    /**
     * The loader id is fixed, so a repeated call finds the loader already registered under it
     * instead of starting another query.
     */
    public static final int VideoLoaderIdentifier = 111;

    /**
     * The activity's framework LoaderManager owns the loader, and results arrive later through the
     * callback rather than as a return value.
     */
    public static void getVideoDirectorys(FragmentActivity context, Bundle bundle, MediaResultCallback resultCallback) {
        context.getLoaderManager().initLoader(VideoLoaderIdentifier, bundle, new VideoDirLoaderCallbacks(context, resultCallback));
    }

    /**
     * 获取视频文件夹的信息，并在onResultCallback中回调
     */
    static class VideoDirLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        private Context context;
        private MediaResultCallback resultCallback;

        public VideoDirLoaderCallbacks(Context context, MediaResultCallback resultCallback) {
            this.context = context;
            this.resultCallback = resultCallback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new VideoDirectoryLoader(context);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor ends the pass without invoking the result callback.
            if (null == data) {
                return;
            }

            List<VideoDirectory> allDirList = new ArrayList<>();
            // Rewinds before the loop so that every row is read, even when the loader delivers a
            // cursor that was already iterated.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                int videoId = data.getInt(data.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                int duration = data.getInt(data.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                int width = data.getInt(data.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                int height = data.getInt(data.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                String videoBuckedId = data.getString(data.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID));
                String videoBuckedName = data.getString(data.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                int size = data.getInt(data.getColumnIndex(MediaStore.MediaColumns.SIZE));

                Video video = new Video();
                video.id = videoId;
                video.length = duration;
                video.width = width;
                video.height = height;
                video.path = path;
                // The file path doubles as the thumbnail source.
                video.thumb = path;
                video.size = size;

                //视频目录
                VideoDirectory videoDir = new VideoDirectory();
                videoDir.setId(videoId);
                videoDir.setBuckedId(videoBuckedId);
                videoDir.setName(videoBuckedName);

                // VideoDirectory's equals decides whether a directory already exists. The first
                // kept row of a bucket creates the entry, and later rows only append their video.
                if (!allDirList.contains(videoDir)) {
                    if (isVideoInvalid(video)) {
                        // The loader sorts newest first, so cover and date come from the bucket's
                        // most recently added kept video; for rows added at 300, 200 and 100, the
                        // one at 300 sets both.
                        videoDir.setCoverPath(path);
                        videoDir.getVideos().add(video);
                        videoDir.setDateAdded(data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED)));
                        allDirList.add(videoDir);
                    }
                } else {
                    if (isVideoInvalid(video)) {
                        allDirList.get(allDirList.indexOf(videoDir)).getVideos().add(video);
                    }
                }

            }

            // Called once per non-null cursor; the list is empty when no row passes the checks.
            if (resultCallback != null) {
                resultCallback.onResultCallback(allDirList);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        /**
         * Returns true when the video has a non-zero size and its file exists.
         */
        public boolean isVideoInvalid(Video video) {
            if (video.size == 0) {
                return false;
            }
            if (!new File(video.path).exists()) {
                return false;
            }
            return true;
        }
    }

    public interface MediaResultCallback {
        void onResultCallback(List<VideoDirectory> dirs);
    }
}
