/*
 * Records video as a series of fragments and keeps a list of finished fragments in memory. Each
 * start/stop pair hands a fresh file path to the wrapped MomoRecorder, which records one fragment;
 * on stop, the fragment it returns is appended to the list. Later the list can be trimmed from the
 * end, cancelled, saved to a ".bak" file beside the output path, or restored from it. Static
 * helpers join a list of fragment paths into one output file, first letting a
 * VideoResolutionSelector decide a strategy from the first fragment. Most other public methods
 * pass camera, detection and listener settings straight to the recorder.
 */
package com.talvetra.moment.recorder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.core.glcore.camera.ICamera;
import com.core.glcore.config.MRConfig;
import com.core.glcore.util.FileUtil;
import com.core.glcore.util.Log4Cam;
import com.talvetra.baseutil.TextureRotationUtil;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.mediautils.MediaSplicingThread;
import com.talvetra.moment.mediautils.VideoResolutionSelector;
import com.talvetra.moment.model.VideoFragment;
import com.talvetra.moment.util.MomentFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * 多段录制功能类
 * name:MultiRecorder
 */
public class MultiRecorder {
    //录制的片段列表
    private LinkedList<VideoFragment> videoFragments;
    //输出文件路径
    private String mediaOutPath;
    //是否正在录制
    private boolean isRecording = false;
    //合并文件的线程
    private MediaSplicingThread splicingThread = null;

    //录制结束的回调
    private MRecorderActions.OnRecordFinishedListener recordFinishedListener;
    //录制底层回调与调用
    private final MomoRecorder recorder;
    private boolean isDebugDrawPointer = false;//渲染点的调试开关

    /**
     * The flag is kept here as well as being passed to the recorder, so the last value set can
     * still be read from this object.
     */
    public void setDebugDrawPointer(boolean enable) {
        isDebugDrawPointer = enable;
        if (null != recorder) {
            recorder.setDrawPointerDebug(isDebugDrawPointer);
        }
    }

    public void setAdjustBrightnessInterval(int interval) {
        if (null != recorder) {
            recorder.setAdjustBrightnessInterval(interval);
        }
    }

    /**
     * Returns the live list, not a copy, and gives null until a fragment is added or restored, so
     * callers must check for null.
     */
    public LinkedList<VideoFragment> getVideoFragments() {
        return videoFragments;
    }

    /**
     * Creates the list lazily on the first insert; a null fragment is logged and dropped so the
     * list never holds null entries.
     */
    private void addVideoFragment(VideoFragment videoFragment) {
        if (videoFragment == null) {
            Log4Cam.i("Don't insert empty object");
            return;
        }
        if (videoFragments == null) {
            videoFragments = new LinkedList<>();
        }
        videoFragments.addLast(videoFragment);
    }

    /**
     * Drops the newest fragment and then deletes its file; an empty or missing list does nothing,
     * and an entry with a null path is removed without touching disk.
     */
    private void removeLastFragment() {
        if (videoFragments == null) {
            return;
        }
        if (videoFragments.size() == 0) {
            return;
        }
        String path = videoFragments.getLast().getVideoPath();
        videoFragments.removeLast();
        if (path == null) {
            return;
        }
        FileUtil.deleteFile(new File(path));
    }

    public synchronized void setMediaOutPath(String outPath) {
        this.mediaOutPath = outPath;
    }

    /**
     * Only one fragment may be open at a time: a second start while recording is logged and
     * ignored rather than opening another file.
     */
    public synchronized void startRecording() {
        if (isRecording) {
            Log4Cam.e("recording is true, have you forget to stop?");
            return;
        }

        // The output path must be set before recording, because every fragment path is derived
        // from it.
        if (TextUtils.isEmpty(mediaOutPath)) {
            throw new RuntimeException("set outPath first");
        }

        String currentRecordFragmentVideoPath = generateFragmentPath();
        recorder.startRecording(currentRecordFragmentVideoPath);
        isRecording = true;
    }

    /**
     * The flag is cleared even when the recorder returns no fragment, so a failed fragment is
     * simply not listed and the next start is still allowed.
     */
    public synchronized void stopRecording() {
        if (!isRecording) {
            Log4Cam.e("recording is false, have you forget to start?");
            return;
        }

        VideoFragment vf = recorder.stopRecording();
        if (vf != null) {
            addVideoFragment(vf);
        }
        isRecording = false;
    }

    /**
     * Builds the list of fragment paths in recording order and skips entries whose file is gone,
     * so a deleted fragment does not reach splicing.
     */
    private List<String> getFragments() {
        if (videoFragments == null) {
            return new LinkedList<>();
        }

        ArrayList<String> fragmentList = new ArrayList<>(videoFragments.size());
        for (int i = 0; i < videoFragments.size(); i++) {
            if (isPathExist(videoFragments.get(i).getVideoPath())) {
                fragmentList.add(videoFragments.get(i).getVideoPath());
            }
        }

        return fragmentList;
    }

    public List<String> getFragmentList() {
        return getFragments();
    }

    /**
     * A null path makes the File constructor throw, which is caught here and reported as "not
     * existing".
     */
    private boolean isPathExist(String fragmentPath) {
        boolean isExist = false;
        try {
            File fragmentFile = new File(fragmentPath);
            isExist = fragmentFile != null && fragmentFile.exists();
        } catch (Throwable e) {
            isExist = false;
        }

        return isExist;
    }

    /**
     * The resolution strategy is decided only when there is at least one fragment, a destination
     * path and a context; splicing runs in every case, and startSplicing reports an empty list to
     * the listener as an error.
     */
    public static void finishRecording(List<String> fragments, String outPutPath, final String destPath,
                                       final MRecorderActions.OnRecordFinishedListener listener, Context context) {
        if (fragments != null && fragments.size() > 0 && destPath != null && context != null) {
            decideResolutionStrategy(fragments.get(0), destPath, context);
        }

        startSplicing(fragments, outPutPath, destPath, listener);
    }

    public synchronized void cancelRecording() {
        if (videoFragments == null || videoFragments.size() < 1)
            return;

        // The list is emptied at once; the files are deleted from a copy on a separate thread.
        // Delete failures are ignored.
        final List<VideoFragment> cancelled = new ArrayList<>(videoFragments);
        videoFragments.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < cancelled.size(); i++) {
                        File tempFile = new File(cancelled.get(i).getVideoPath());
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    }
                } catch (Throwable e) {

                }
            }
        }).start();

    }

    /**
     * Synchronized entry point for removeLastFragment, which deletes both the list entry and its
     * file.
     */
    public synchronized void removeLast() {
        removeLastFragment();
    }

    /**
     * Sums the durations stored in each fragment in list order; with no list the total is 0.
     */
    public synchronized long getTotalLength() {
        long length = 0;
        if (videoFragments == null) {
            return length;
        }
        for (int i = 0; i < videoFragments.size(); i++) {
            length += videoFragments.get(i).getDuration();
        }
        return length;
    }

    public synchronized int getFragmentCount() {
        return videoFragments == null ? 0 : videoFragments.size();
    }


    /**
     * Example: with output "out/clip.mp4" a start at time T gives "out/clip" + T + ".mp4"; replace
     * acts on every ".mp4" in the path, and a path without ".mp4" comes back unchanged.
     */
    private String generateFragmentPath() {
        String currentRecordPath = "";
        if (TextUtils.isEmpty(mediaOutPath)) {
            throw new RuntimeException("mediaOutPath is null");
        }
        currentRecordPath = mediaOutPath.replace(".mp4", System.currentTimeMillis() + ".mp4");
        Log4Cam.i("jarek fragment path:" + currentRecordPath);
        return currentRecordPath;
    }


    /**
     * recorder interface.
     */

    //是否是前置摄像头
    public synchronized boolean isFrontCamera() {
        return recorder.isFrontCamera();
    }

    //预览显示
    public synchronized void setPreviewDisplay(SurfaceHolder surfaceHolder) {
        recorder.setPreviewDisplay(surfaceHolder);
    }

    //可视窗口大小，全屏显示
    public synchronized void setVisualSize(int width, int height) {
        recorder.setVisualSize(width, height);
    }

    /**
     * Stopping first lets the open fragment be added to the list before the recorder is released.
     */
    public synchronized void onPause() {
        if (isRecording) {
            stopRecording();
        }
        recorder.release();
    }

    /**
     * 加载人脸
     */
    public synchronized void loadFaceModel() {
        recorder.loadFaceModel();
    }

    /**
     * 加载手势模型
     *
     * @param modelPath
     */
    public synchronized void loadGestureModel(String modelPath) {
        recorder.loadGestureModel(modelPath);
    }

    /**
     * 加载背景分割模型
     *
     * @param modelPath
     */
    public synchronized void loadSegmentModel(String modelPath) {
        recorder.loadSegmentModel(modelPath);
    }


    public synchronized void loadBodyLandModel(String modelPath) {
        recorder.loadBodyLandModel(modelPath);
    }

    /**
     * Takes the initial camera rotation from the activity's current display rotation; the overload
     * below takes the angle directly.
     */
    public synchronized boolean prepare(Activity activity, MRConfig config) {
        return recorder.prepare(activity, TextureRotationUtil
                .getRotationAngle(activity), config);
    }


    public synchronized boolean prepare(Context context, int initCameraRotate, MRConfig config) {
        return recorder.prepare(context, initCameraRotate, config);
    }

    public void setOnErrorListener(MRecorderActions.OnErrorListener listener) {
        recorder.setOnErrorListener(listener);
    }

    public void setOnPreparedListener(MRecorderActions.OnPreparedListener listener) {
        recorder.setOnPreparedListener(listener);
    }

    public void setOnFPSChangeListener(MRecorderActions.OnFpsChangeListener listener) {
        recorder.setOnFPSChangeListener(listener);
    }

    public void setDoFaceDetect(boolean doFaceDetect) {
        recorder.setDoFaceDetect(doFaceDetect);
    }

    public void setFaceBeautiful(int shrinkface) {
        recorder.setFaceBeautiful(shrinkface);
    }

    public void setOnCameraSetListener(ICamera.onCameraSetListener listener) {
        recorder.setOnCameraSetListener(listener);
    }

    public void setOnRecordStoppedListener(MRecorderActions.OnRecordStoppedListener listener) {
        recorder.setOnRecordStoppedListener(listener);
    }

    /**
     * This listener is only stored; it is not passed to the recorder like the other listeners.
     */
    public void setOnRecordFinishedListener(MRecorderActions.OnRecordFinishedListener listener) {
        this.recordFinishedListener = listener;
    }


    public void startPreview() throws Exception {
        recorder.startPreview();
    }

    public void addFilterToDestroy(BasicFilter filter) {
        recorder.addFilterToDestory(filter);
    }

    public void selectFaceDetectFilter(BasicFilter filter) {
        recorder.selectFaceDetectFilter(filter);
    }

    public void setFaceEyeScale(float value) {
        recorder.setFaceEyeScale(value);
    }

    public void setFaceThinScale(float value) {
        recorder.setFaceThinScale(value);
    }

    public void setAwlFaceType(int type) {
        recorder.setAwlFaceType(type);
    }

    public void setFaceWarp(boolean warp) {
        if (null != recorder) {
            recorder.setFaceWarp(warp);
        }
    }

    /**
     * 设置是否执行背景分割功能
     *
     * @param segment
     */
    public void setSegmentDetect(boolean segment) {
        if (null != recorder) {
            recorder.setSegmentDetect(segment);
        }
    }

    /**
     * 设置是否是手势识别
     *
     * @param doHandGesture
     */
    public void setGestureDetector(Boolean doHandGesture) {
        if (null != recorder)
            recorder.setGestureDetector(doHandGesture);
    }


    /**
     * Like prepare, the rotation angle comes either from the activity's display or from the
     * caller.
     */
    public void switchCamera(Activity context) {
        recorder.switchCamera(TextureRotationUtil
                .getRotationAngle(context));
    }

    public void switchCamera(int initCameraRotate) {
        recorder.switchCamera(initCameraRotate);
    }

    public void focusOnRect(Rect rect, Camera.AutoFocusCallback focusCallback) {
        recorder.focusOnRect(rect, focusCallback);
    }

    /**
     * Callback that receives a PreviewInfo snapshot; an implementation is passed to the recorder
     * through setPreviewInfoListener.
     */
    public interface cameraPreviewInfo {
        public void onCameraInfo(PreviewInfo info);
    }

    /**
     * Produces one file from the fragments: a single fragment is copied, more than one are spliced
     * on a MediaSplicingThread, and the outcome is reported only through the listener.
     */
    public static void startSplicing(List<String> fragments, String outPutPath, String destPath,
                                     final MRecorderActions.OnRecordFinishedListener listener) {
        // With exactly one fragment no splicing is needed, so the file is copied to the output and
        // the listener is told at once; a copy failure becomes onFinishError.
        if (fragments != null && outPutPath != null && fragments.size() > 0 && fragments.size() == 1) {
            try {
                MomentFileUtil.copyFile(new File(fragments.get(0)), new File(outPutPath));
                if (listener != null) {
                    listener.onRecordFinished();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFinishError("生成文件错误！");
                }
            }
            return;
        }

        MediaSplicingThread splicingThread = new MediaSplicingThread();
        // A false result here means the splicing thread refused the list or output path, which is
        // reported as "Media Path Empty" without starting it.
        boolean okSplicing = splicingThread.setSplicingMediaList(fragments, outPutPath);
        if (okSplicing) {
            splicingThread.setProcessListener(new MRecorderActions.OnProcessProgressListener() {
                @Override
                public void onProcessProgress(float progress) {
                    Log4Cam.e("jarek", "Process " + progress);
                    if (listener != null) {
                        int n;
                        // Progress arrives as a fraction: 0.537 becomes 53 after truncation, and
                        // anything that reaches 101 or more is capped at 100.
                        n = (int) (progress * 100);
                        n = n > 100 ? 100 : n;
                        listener.onFinishingProgress(n);
                    }
                }

                @Override
                public void onProcessFinished() {
                    Log4Cam.e("jarek", "Splicing process finished !");
                    if (listener != null) {
                        // A final 100 is sent before the finished callback, so the listener always
                        // sees full progress even if the last progress update was below it.
                        listener.onFinishingProgress(100);
                        listener.onRecordFinished();
                    }
                }
            });

            splicingThread.setProcessErrorListener(new MRecorderActions.OnProcessErrorListener() {
                @Override
                public void onErrorCallback(int what, int extra, String msg) {
                    if (listener != null) {
                        // Every splicing error is reported with the same message; the error codes
                        // and text from the thread are not passed on.
                        listener.onFinishError("生成文件错误！");
                    }
                }
            });

            splicingThread.startMediaSplicing();
        } else {
            if (listener != null) {
                listener.onFinishError("Media Path Empty");
            }
        }
    }

    /**
     * Writes the current fragment list to a backup file so an unfinished session can be restored
     * later with restoreFragmentsFromStorage.
     */
    public void saveFragmentsToStorage() {
        if (TextUtils.isEmpty(mediaOutPath)) {
            return;
        }
        File outputFile = new File(mediaOutPath);
        // Example: output "out/clip.mp4" gives backup "out/clip.mp4.bak" in the same folder; the
        // restore method builds the name the same way.
        File bakFile = new File(outputFile.getParent(), outputFile.getName() + ".bak");

        // With no fragments, any old backup is deleted so a later restore does not bring back
        // fragments from an earlier session.
        if (videoFragments == null || videoFragments.size() <= 0) { // 不存在临时片段
            try {
                if (bakFile != null && bakFile.exists()) {
                    bakFile.delete();
                }
            } catch (Exception e) {
                Log4Cam.e(e.getMessage());
            }
        } else {
            // The entries are copied into an ArrayList, the type the restore method casts the read
            // object to.
            ArrayList<VideoFragment> mergeList = new ArrayList<>(videoFragments.size());
            for (int j = 0; j < videoFragments.size(); j++) {
                mergeList.add(videoFragments.get(j));
            }

            try {
                bakFile.createNewFile();
                MomentFileUtil.writeObjectToFile(bakFile, mergeList);
            } catch (IOException e) {
                Log4Cam.e(e.getMessage());
            }
        }
    }

    /**
     * The path should be the output path used when saving, since the backup name is derived from
     * it; this method does not set mediaOutPath.
     */
    public void restoreFragmentsFromStorage(String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            File outputFile = new File(path);
            File bakFile = new File(outputFile.getParent(), outputFile.getName() + ".bak");
            if (bakFile != null && bakFile.exists()) {
                Object obj = MomentFileUtil.readObjectFromFile(bakFile);
                ArrayList<VideoFragment> fragemnts = (ArrayList<VideoFragment>) obj;
                if (fragemnts == null || fragemnts.size() < 1) {
                    return;
                }
                if (videoFragments == null) {
                    videoFragments = new LinkedList<>();
                }
                // Restored fragments are appended after any already in the list rather than
                // replacing them.
                for (int i = 0; i < fragemnts.size(); i++) {
                    videoFragments.add(fragemnts.get(i));
                }
            }
            // Any failure while reading or casting the backup is swallowed, leaving the list as it
            // was before the failing step.
            dump();
        } catch (Throwable e) {

        }
    }

    private void dump() {
    }

    /**
     * Rotation angles come from the recorder; 90 is returned only when there is no recorder.
     */
    public int getRestoreDegree() {
        return recorder == null ? 90 : recorder.getRestoreDegree();
    }

    public int getRotateDegree() {
        return recorder == null ? 90 : recorder.getRotateDegree();
    }

    public int getCameraFPS() {
        return recorder != null ? recorder.getCameraFPS() : 0;
    }

    public int getRenderFPS() {
        return recorder != null ? recorder.getRenderFPS() : 0;
    }

    /**
     * Video Strategy 分辨率的策略
     */

    public VideoResolutionSelector mResolutionSelector = null;

    /**
     * The selector is created once; later calls with a different path keep the first selector.
     */
    public void initVideoResolutionSelector(String videoPath, Context context) {
        if (mResolutionSelector == null) {
            mResolutionSelector = new VideoResolutionSelector(videoPath, context);
        }
    }

    /**
     * The selector getters return fixed fallbacks (-1, 2 or true) when initVideoResolutionSelector
     * has not been called.
     */
    public int selectVideoResolution() {
        return mResolutionSelector != null ? mResolutionSelector.selectVideoResolution() : -1;
    }

    public int getResolutionGpu() {
        return mResolutionSelector != null ? mResolutionSelector.getResolutionGpu() : -1;
    }

    public int VideoResolutionForGreaterKitKat() {
        return mResolutionSelector != null ? mResolutionSelector.VideoResolutionForGreaterKitKat() : 2;
    }

    public boolean isEnableFaceBeauty() {
        return mResolutionSelector != null ? mResolutionSelector.isEnableFaceBeauty() : true;
    }

    public int getFixedResolutionStrategy() {
        return mResolutionSelector != null ? mResolutionSelector.getFixedResolutionStrategy() : -1;
    }

    /**
     * Builds a new selector for the destination path on each call and runs the decision on the
     * first fragment only when no fixed strategy is set (-1); exceptions are printed and do not
     * stop splicing.
     */
    public static void decideResolutionStrategy(String firstFragment, String path, Context context) {
        VideoResolutionSelector mResolutionSelector = new VideoResolutionSelector(path, context);
        long startTime = System.currentTimeMillis();
        if (firstFragment != null) {
            if (mResolutionSelector == null || mResolutionSelector.getFixedResolutionStrategy() == -1) {
                try {
                    mResolutionSelector.decideResolutionStrategy(firstFragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void takePhoto(String path) {
        if (null != recorder) {
            recorder.takePhoto(path);
        }
    }

    public void setOnTakePhotoListener(MRecorderActions.OnTakePhotoListener listener) {
        if (null != recorder) {
            recorder.setOnTakePhotoListener(listener);
        }
    }

    public boolean isSupportFlashOnMode() {
        if (null != recorder) {
            return recorder.isSupportFlashOnMode();
        }
        return false;
    }

    public boolean isSupportFlashAutoMode() {
        if (null != recorder) {
            return recorder.isSupportFlashAutoMode();
        }
        return false;
    }

    public void setFlashMode(String mode) {
        if (null != recorder) {
            recorder.setFlashMode(mode);
        }
    }

    public void resetCamera(int cameraId) {
        if (null != recorder) {
            recorder.resetCamera(cameraId);
        }
    }

    public void setDigimonMode(boolean digiMode, String dmVerID, String dmVerKey ,String model) {
        if (null != recorder) {
            recorder.setDigimonMode(digiMode, dmVerID, dmVerKey, model);
        }
    }

    public void setNeedFeatureData(boolean need) {
        if (null != recorder) {
            recorder.setNeedFeatureData(need);
        }
    }

    public void setOnFeatureDetectedListener(MRecorderActions.OnFeatureDetectedListener listener) {
        if (null != recorder) {
            recorder.setOnFeatureDetectedListener(listener);
        }
    }

    public void setFaceExpressionDetectSwitch(boolean enable) {
        if (null != recorder) {
            recorder.setFaceExpressionDetectSwitch(enable);
        }
    }

    public void setEncodeSizeChangeListener(MRecorderActions.OnEncodeSizeChangeListener listener) {
        if (null != recorder) {
            recorder.setOnEncodeSizeChangeListener(listener);
        }
    }

    public void setCameraDataCallback(ICamera.ICameraDataCallback dataCallback) {
        if (null != recorder) {
            recorder.setCameraDataCallback(dataCallback);
        }
    }

    public void setPreviewInfoListener(cameraPreviewInfo previewInfoListener) {
        if (null != recorder) {
            recorder.setPreviewInfoListener(previewInfoListener);
        }
    }

    public void setMmcvModelUploadListener(MRecorderActions.OnMMCVModelUploadListener listener) {
        if (null != recorder) {
            recorder.setMmcvModelUploadListener(listener);
        }
    }


    public void setDataRecycleModel(String name, String keyID, int threshold) {
        if (null != recorder) {
            recorder.setDataRecycleModel(name, keyID, threshold);
        }
    }

    public void setBarenessDetectModel(String model) {
        if (null != recorder) {
            recorder.setBarenessDetectModel(model);
        }
    }

    public void setBarenessUploadImagePath(String path) {
        if (null != recorder) {
            recorder.setBarenessUploadImagePath(path);
        }
    }

    public void setOnBarenessCheckListener(MRecorderActions.OnBarenessCheckListener listener) {
        if (null != recorder) {
            recorder.setOnBarenessCheckListener(listener);
        }
    }

    public void setBarenessUploadListener(MRecorderActions.OnMMCVModelUploadListener listener) {
        if (null != recorder) {
            recorder.setBarenessUploadListener(listener);
        }
    }

    public void setFaceDetectModelPath(List<String> list) {
        if (null != recorder) {
            recorder.setFaceDetectModelPath(list);
        }
    }

    public void setEyeClassicSwitch(boolean eyeClassicSwitch) {
        if (null != recorder) {
            recorder.setEyeClassicSwitch(eyeClassicSwitch);
        }
    }

    public void setOnRecordingListener(MRecorderActions.OnRecordStartListener onRecordingListener) {
        if (null != recorder) {
            recorder.setOnRecordStartedListener(onRecordingListener);
        }

    }

    {
        // Runs before the constructor body, so every instance gets its own recorder when it is
        // created.
        recorder = new MomoRecorder();
    }

    public MultiRecorder() {
    }

    /**
     * Timing and size figures for the preview pipeline, delivered to cameraPreviewInfo listeners.
     */
    public static class PreviewInfo {
        public int cameraFps;
        public int renderFPS;
        public long toScreenMs;
        public long toCodecMs;
        public int inWidth;
        public int inHeight;
        public int realWidth;
        public int realHeight;

        public long aveProcessTime;

        @Override
        public String toString() {
            // One "name = value" pair per line, in field order.
            String result = "cameraFps = " + this.cameraFps + "\n" +
                    "renderFPS = " + this.renderFPS + "\n" +
                    "toScreenMs = " + this.toScreenMs + "\n" +
                    "toCodecMs = " + this.toCodecMs + "\n" +
                    "inWidth = " + this.inWidth + "\n" +
                    "inHeight = " + this.inHeight + "\n" +
                    "realWidth = " + this.realWidth + "\n" +
                    "realHeight = " + this.realHeight + "\n" +
                    "aveTime" + " = " + this.aveProcessTime;

            return result;
        }
    }
}
