/*
 * Uploads a video file in blocks, publishes it as a work, then fetches a share address, reporting
 * each stage to registered listeners. A lazily created singleton holds the listener list and, for
 * the current job only, one model, the share platform and a running byte count. Flow: upload or
 * uploadWithShare fires onStart and hands the file to BlockUploader. Once the last block reports,
 * or a block fails, the code fires either onError or opusAdd. A successful publish fires onSuccess
 * and onRefresh and then requests the share address, which ends in onShare. opusAddWithCopyUrl
 * skips the file upload and publishes directly.
 */
package com.talvetra.molive.kuso.gui.videopublish.upload;

import android.text.TextUtils;

import com.talvetra.molive.kuso.api.bean.BlockUploadVideoModel;
import com.talvetra.molive.kuso.api.bean.OriginalData;
import com.talvetra.molive.kuso.api.bean.ShareAddress;
import com.talvetra.molive.kuso.api.bean.VideoItemModel;
import com.talvetra.molive.kuso.api.request.GetShareAddressRequest;
import com.talvetra.molive.kuso.api.request.OpusAddRequest;
import com.talvetra.molive.kuso.gui.profile.model.UploadListenerProfileModel;
import com.talvetra.molive.share.PlatformType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiCallback;
import unnamed.AppLogger;
import unnamed.AppSession;
import unnamed.BlockUploader;
import unnamed.SimpleGson;
import com.talvetra.mmutil.StringUtils;
import unnamed.ToastUtils;
import unnamed.UploadCompleteListener;
import unnamed.UploadProgressListener;
import unnamed.UploadUtils;

public class UploadVideoManager {

    private static final String TAG = "UploadVideoManager";

    /**
     * Static, so registrations outlive their callers. Duplicates are allowed and each copy is
     * notified.
     */
    private static ArrayList<UploadListener> listeners = new ArrayList<UploadListener>();

    private static UploadVideoManager instance;

    /**
     * Platform passed to onShare; it is set only by uploadWithShare.
     */
    private PlatformType platformType;

    /**
     * Callbacks read this field rather than a captured copy, so they act on whichever job was
     * started last.
     */
    private UploadListenerProfileModel model;

    private UploadVideoManager() {

    }

    public void addUploadListener(UploadListener listener) {
        listeners.add(listener);
    }

    public void removeUploadListener(UploadListener listener) {
        // Removes only the first occurrence of a listener that was added more than once.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /*发布作品上传中，进度广播*/
    private void onProgress(UploadListenerProfileModel model) {
        // The list is iterated directly, so a listener must not add or remove listeners from
        // inside a callback. Null entries are skipped.
        for (UploadListener l : listeners) {
            if (l != null)
                l.onProgress(model);
        }
    }

    /*作品发布成功*/
    private void onSuccess(UploadListenerProfileModel model) {
        for (UploadListener l : listeners) {
            if (l != null)
                l.onSuccess(model);
        }
    }

    private void onShare(PlatformType platformType, ShareAddress shareAddress) {
        for (UploadListener l : listeners) {
            if (l != null)
                l.onShare(platformType, shareAddress);
        }
    }

    private void onStart(UploadListenerProfileModel model) {
        for (UploadListener l : listeners) {
            if (l != null)
                l.onStart(model);
        }
    }

    private void onError(UploadListenerProfileModel model) {
        for (UploadListener l : listeners) {
            if (l != null)
                l.onError(model);
        }
    }

    private void onRefresh() {
        for (UploadListener l : listeners) {
            if (l != null)
                l.onRefresh();
        }
    }

    /**
     * Created on first call without any synchronization.
     */
    public static UploadVideoManager getInstance() {
        if (instance == null) {
            instance = new UploadVideoManager();
        }
        return instance;
    }

    public void upload(String videoType, OriginalData originalData, String token, String name, String path, String topicId) {

        // One-element arrays let the anonymous callbacks update these locals: the count of blocks
        // reported, the last URL returned, and whether any block failed.
        final int[] cursor = {0};
        final String[] uploadUrl = {null};
        final boolean[] isUploadFailTag = {false};

        model = new UploadListenerProfileModel();
        model.setDone(false);
        model.setPath(path);
        model.setName(name);
        model.setType(videoType);
        model.setTopicId(topicId);
        model.setToken(token);
        model.setOriginalData(originalData);
        platformType = null;
        // Reset for each job because the progress callback adds into this shared field.
        currentTotalBytesWrite = 0;
        Map<String, String> headerParmas = new HashMap<>();
        headerParmas.put("token", AppSession.getToken());
        headerParmas.put("type", "video");
        File file = new File(path);
        // The whole file is hashed before any block is sent; the digest goes into the publish
        // request.
        String videoMd5 = UploadUtils.md5(file);


        onStart(model);

        BlockUploader.getInstance().upload(file, headerParmas, new UploadCompleteListener() {
            @Override
            public void onComplete(boolean isSuccess, String result, int current, int total) {

                AppLogger.warn("http", "blockUpload isSuccess = " + isSuccess + " result = " + result + " currentBlock = " + current + " totalBlock = " + total);

                // A successful block may still carry no URL, which leaves any URL from an earlier
                // block in place.
                if (isSuccess) {

                    BlockUploadVideoModel blockUploadVideoModel = SimpleGson.getInstance().fromJson(result, BlockUploadVideoModel.class);

                    // The URL a block response carries is kept; the work is published once, after the last block.
                    if (blockUploadVideoModel != null && blockUploadVideoModel.getData() != null && !TextUtils.isEmpty(blockUploadVideoModel.getData().getUrl())) {
                        uploadUrl[0] = blockUploadVideoModel.getData().getUrl();
                    }


                } else {
                    isUploadFailTag[0] = true;
                }

                cursor[0]++;

                // The upload is judged once every block has reported or a block has failed (the task
                // sends nothing after a failure). Example: total = 3 with block 0 done and block 1
                // failed gives cursor 2 and the fail flag set, so onError fires.
                if (cursor[0] == total || !isSuccess) {
                    // A run in which no block returned a URL also fails, even if every block
                    // succeeded. The toast shows the last block's raw response.
                    if (StringUtils.isEmpty(uploadUrl[0]) || isUploadFailTag[0]) {
                        ToastUtils.show(result);
                        model.setUploadFail(true);
                        onError(model);
                        return;
                    }
                    // Width and height are sent as strings built from originalData.
                    opusAdd(uploadUrl[0], name, token, originalData.getOriginalId(),
                            originalData.getW()+"", originalData.getH()+"", topicId,videoMd5);
                }
            }
        }, new UploadProgressListener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength, long index, long total) {
                // Adds bytesWritten from every call across all blocks into one running total.
                currentTotalBytesWrite += bytesWritten;
                model.setTotalBytes(total);
                // The value stored as remaining bytes is the count sent so far, so listeners must
                // read it that way.
                model.setRemainingBytes(currentTotalBytesWrite);
                onProgress(model);

                AppLogger.warn("http", "blockUpload currentTotalBytesWrite = " + currentTotalBytesWrite + " totalContentLength = " + total + " byteCount = " + bytesWritten);
            }
        });
    }

    private long currentTotalBytesWrite = 0;

    /**
     * Same flow as upload, except that it records the share platform and the saveToDisk flag. It
     * also fires onStart before hashing the file and shows no toast on a failed run.
     */
    public void uploadWithShare(PlatformType type, String videoType, OriginalData originalData, String token, String name, String path, String topicId, boolean saveToDisk) {

        final int[] cursor = {0};
        final String[] uploadUrl = {null};
        final boolean[] isUploadFailTag = {false};

        model = new UploadListenerProfileModel();
        model.setDone(false);
        model.setPath(path);
        model.setName(name);
        model.setType(videoType);
        model.setTopicId(topicId);
        model.setToken(token);
        model.setOriginalData(originalData);
        model.setSaveToDisk(saveToDisk);

        // getShareAddress reads this field. A plain upload or copy-URL publish resets it to null.
        platformType = type;
        currentTotalBytesWrite = 0;
        Map<String, String> headerParmas = new HashMap<>();
        headerParmas.put("token", AppSession.getToken());
        headerParmas.put("type", "video");
        onStart(model);
        File file = new File(path);
        String videoMd5 = UploadUtils.md5(file);
        BlockUploader.getInstance().upload(file, headerParmas, new UploadCompleteListener() {
            @Override
            public void onComplete(boolean isSuccess, String result, int current, int total) {

                AppLogger.warn("http", "blockUpload isSuccess = " + isSuccess + " result = " + result + " currentBlock = " + current + " totalBlock = " + total);

                if (isSuccess) {

                    BlockUploadVideoModel blockUploadVideoModel = SimpleGson.getInstance().fromJson(result, BlockUploadVideoModel.class);

                    if (blockUploadVideoModel != null && blockUploadVideoModel.getData() != null && !TextUtils.isEmpty(blockUploadVideoModel.getData().getUrl())) {
                        uploadUrl[0] = blockUploadVideoModel.getData().getUrl();
                    }


                } else {
                    isUploadFailTag[0] = true;
                }

                cursor[0]++;

                // Same end-of-run rule as in upload: judged after the last block or the first
                // failure.
                if (cursor[0] == total || !isSuccess) {
                    if (StringUtils.isEmpty(uploadUrl[0]) || isUploadFailTag[0]) {
                        model.setUploadFail(true);
                        onError(model);
                        return;
                    }
                    // Only reached when every reported block succeeded and at least one of them
                    // returned a URL.
                    opusAdd(uploadUrl[0], name, token, originalData.getOriginalId(),
                            originalData.getW()+"", originalData.getH()+"", topicId,videoMd5);
                }
            }
        }, new UploadProgressListener() {
            @Override
            public void onRequestProgress(long bytesWritten, long contentLength, long index, long total) {
                currentTotalBytesWrite += bytesWritten;
                model.setTotalBytes(total);
                model.setRemainingBytes(currentTotalBytesWrite);
                onProgress(model);

                AppLogger.warn("http", "blockUpload currentTotalBytesWrite = " + currentTotalBytesWrite + " totalContentLength = " + total + " byteCount = " + bytesWritten);
            }
        });
    }

    /**
     * Publishes an already uploaded URL. The first two request fields, which opusAddWithCopyUrl
     * fills with copyId and originalId, are sent empty here.
     */
    public void opusAdd(String srcUri, final String name, String token, String originalId,
                        String w, String h, String topicIds, String videoMd5) {
        new OpusAddRequest("", "", srcUri, name, token, originalId, w, h, topicIds, videoMd5).execute(new ApiCallback<VideoItemModel>() {
            @Override
            public void onSuccess(VideoItemModel videoItemModel) {
                super.onSuccess(videoItemModel);
                ToastUtils.show("作品发布成功");
                // The model is marked done before onSuccess and onRefresh, and the share lookup
                // starts only after both. onShare can therefore only follow onSuccess.
                model.setSrcUri(srcUri);
                model.setDone(true);
                UploadVideoManager.this.onSuccess(model);
                UploadVideoManager.this.onRefresh();
                getShareAddress(videoItemModel);
            }

            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                ToastUtils.show(message);
                // A failed publish sets the same failure flag as a failed upload, so listeners
                // handle both through onError.
                model.setDone(false);
                model.setUploadFail(true);
                UploadVideoManager.this.onError(model);
            }
        });
    }


    /**
     * Publishes a work that reuses copyurl without uploading a file. The model gets copyurl as its
     * path, and no type, original data or save flag. platformType is reset so that onShare reports
     * null.
     */
    public void opusAddWithCopyUrl(String copyId, String originalId, String copyurl, String
            name, String token, OriginalData originalData,
                                   String w, String h, String topicIds,String videoMd5) {

        model = new UploadListenerProfileModel();
        model.setDone(false);
        model.setPath(copyurl);
        model.setName(name);
        model.setTopicId(topicIds);
        model.setToken(token);
        platformType = null;
        // originalId fills the second field, while originalData's id fills the later original-id
        // field as it does in opusAdd.
        new OpusAddRequest(copyId,originalId,copyurl, name, token, originalData.getOriginalId(), w, h, topicIds,videoMd5).execute(new ApiCallback<VideoItemModel>() {
            @Override
            public void onSuccess(VideoItemModel videoItemModel) {
                super.onSuccess(videoItemModel);
                ToastUtils.show("作品发布成功");
                model.setSrcUri(copyurl);
                model.setDone(true);
                UploadVideoManager.this.onSuccess(model);
                UploadVideoManager.this.onRefresh();
                getShareAddress(videoItemModel);
            }

            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                ToastUtils.show(message);
                model.setDone(false);
                model.setUploadFail(true);
                UploadVideoManager.this.onError(model);
            }
        });
    }

    private void getShareAddress(VideoItemModel videoItemModel) {
        // Only success is handled here, so a failed lookup produces no listener call.
        new GetShareAddressRequest(videoItemModel.getOpusId()).tryHoldBy(this).execute(new ApiCallback<ShareAddress>() {
            @Override
            public void onSuccess(ShareAddress shareAddress) {
                super.onSuccess(shareAddress);
                // platformType is read when the response arrives, so a job started in the meantime
                // changes the platform that is reported.
                UploadVideoManager.this.onShare(platformType, shareAddress);
            }
        });
    }

    /**
     * Every model-taking method receives the manager's current model instance, so a listener
     * holding it sees later updates to the same object.
     */
    public interface UploadListener {
        void onStart(UploadListenerProfileModel model);

        void onSuccess(UploadListenerProfileModel model);

        void onProgress(UploadListenerProfileModel model);

        void onRefresh();

        void onError(UploadListenerProfileModel model);

        void onShare(PlatformType platformType, ShareAddress shareAddress);
    }
}
