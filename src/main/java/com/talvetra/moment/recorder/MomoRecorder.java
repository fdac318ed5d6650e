/*
 * Wraps a VideoClient as a single camera recorder and keeps every cached setting and listener in
 * its own fields, so callers can configure it before or after the client exists. prepare fills the
 * shared MRCoreParameters from an MRConfig, creates the client once, pushes all cached values into
 * it and then prepares the camera; preview, recording and camera switching are then forwarded to
 * the client. Most setters both store their value and forward it when a client exists, while
 * lifecycle calls are serialized on syncOp. Visual size changes reported by the client come back
 * through onVisualSizeChanged and are applied to the SurfaceHolder on the main thread. release
 * unhooks the listeners, releases the client and drops the holder and handler, and a later prepare
 * rebuilds them.
 */
package com.talvetra.moment.recorder;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.core.glcore.camera.ICamera;
import com.core.glcore.config.MRConfig;
import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.Size;
import com.core.glcore.cv.ObjectDetector;
import com.core.glcore.util.BodyLandHelper;
import com.core.glcore.util.Log4Cam;
import com.core.glcore.util.SegmentHelper;
import com.talvetra.moment.VideoClient;
import com.talvetra.moment.VideoClientForKitkat;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.model.VideoFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Registers itself with the client as the visual size listener in prepare, so the client's size
 * changes reach the preview surface through updateSurfaceSize.
 */
public class MomoRecorder implements VideoClient.VisualSizeChangeListener {
    private final String TAG="MomoRecorder";
    /**
     * Context and holder are held weakly, so this recorder does not keep them alive; the holder
     * can therefore be gone when updateSurfaceSize or startPreview() reads it.
     */
    WeakReference<Context> mActivity;
    WeakReference<SurfaceHolder> mHolder;
    /**
     * Null until prepare calls initVideoClient and null again after release; forwarding setters
     * skip the client while it is null and keep only their cached field.
     */
    VideoClient mVideoClient;
    private MRConfig mrConfig;
    private MRecorderActions.OnRecordStartListener mOnRecordingStartedListener=null;
    private MRecorderActions.OnRecordStoppedListener mOnRecordingStoppedListener=null;
    private MRecorderActions.OnErrorListener mOnErrorListener=null;
    private MRecorderActions.OnFacedetectedListener facedetectedListener=null;
    private MRecorderActions.OnTakePhotoListener takePhotoListener=null;
    private MRecorderActions.OnMMCVModelUploadListener mmcvModelUploadListener=null;
    private MRecorderActions.OnBarenessCheckListener barenessCheckListener=null;
    private MRecorderActions.OnMMCVModelUploadListener barenessUploadListener=null;
    private boolean doFaceDetect=false;
    private boolean drawPointerDebug=false;//绘制人脸识别点
    private int faceBeautiful=0;
    private float faceThinScale = 0;
    private float eyeScale;
    /**
     * setFaceWarp(false) overwrites this with 0, and setFaceWarp(true) keeps whatever is stored,
     * so after turning the warp off only setAwlFaceType brings back a nonzero type.
     */
    private int warpType = 1;//默认第一个活动资源
    private int surfaceWidth=0;
    private int surfaceHeight=0;
    String flashMode = null;
    boolean needFeatureData; //是否需要传递人脸信息的数据
    private MultiRecorder.cameraPreviewInfo cameraPreviewInfo = null;
    String barenessModelPath;//裸身检测模型路径
    ICamera.ICameraDataCallback cameraDataCallback;
    String barenessImagePath; //裸身检测保存缓存图像的路径
    List<String> faceDetectModePath;
    boolean eyeDetectSwitch; //是否打开mmcv的眼珠检测
    /**
     * Monitor for prepare, preview, recording, camera and listener changes; release calls
     * synchronized setters while holding it, which works because Java monitors are reentrant.
     */
    final Object syncOp = new Object();
    private MRecorderActions.OnFeatureDetectedListener featureDetectedListener;
    private MRecorderActions.OnEncodeSizeChangeListener encodeSizeChangeListener;
    private boolean expressionSwitch; //是否打开表情检测
    /**
     * Filled by initCoreParams and handed to the client when it is created; startRecording,
     * setVisualSize and the parameter-check callback rewrite its fields in place afterwards.
     */
    private MRCoreParameters mrCoreParameters = new MRCoreParameters();
    /**
     * Posts surface resizes onto the main looper; release sets it to null and prepare creates a
     * new one.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The stored callback is pushed again in prepare, so setting it before the client exists still
     * takes effect.
     */
    public void setCameraDataCallback(ICamera.ICameraDataCallback cameraDataCallback) {
        this.cameraDataCallback = cameraDataCallback;
        if(mVideoClient != null)
            mVideoClient.setCameraDataCallback(cameraDataCallback);
    }

    public void setDrawPointerDebug(boolean drawPointerDebug) {
        this.drawPointerDebug = drawPointerDebug;
        if(mVideoClient != null)
            mVideoClient.setDrawPointerDebug(drawPointerDebug);
    }

    /**
     * Not cached: with no client yet the value is dropped and prepare does not replay it.
     */
    public void setAdjustBrightnessInterval(int value){
        if(mVideoClient != null)
            mVideoClient.setAdjustBrightnessInterval(value);
    }

    /**
     * Builds the client only when none exists, choosing VideoClientForKitkat below API 19; a
     * repeated prepare reuses the existing client rather than constructing a new one.
     */
    public void initVideoClient(MRCoreParameters coreParams){
        if(mVideoClient == null){
            if (Build.VERSION.SDK_INT < 19) {
                mVideoClient = new VideoClientForKitkat(coreParams);
            } else {
                mVideoClient = new VideoClient(coreParams);
            }

        }
    }

    /**
     * Returns the result of the client's own prepare; every cached listener and setting is pushed
     * before that call, so they are in place when the camera opens.
     */
    public boolean prepare(Context aty, int cameraId, final MRConfig configuration){
        synchronized (syncOp){
            mActivity = new WeakReference<Context>(aty);
            // The handler is null only after release, so this restores it for a recorder being
            // prepared again.
            if (handler == null)
                handler = new Handler(Looper.getMainLooper());
            mrConfig=configuration;
            // Core parameters are refreshed before initVideoClient so that a newly created client
            // is built from this configuration.
            initCoreParams(mrConfig);
            this.initVideoClient(mrCoreParameters);
            mVideoClient.setVisualSizeChangeListener(this);
            mVideoClient.setOnRecordingStartedListener(mOnRecordingStartedListener);
            mVideoClient.setOnRecordingStopedListener(mOnRecordingStoppedListener);
            mVideoClient.setOnCameraSetListener(cameraSetListener);
            mVideoClient.setOnerrorListener(mOnErrorListener);
            mVideoClient.setDoFaceDetected(doFaceDetect);
            mVideoClient.setFaceBeautiful(faceBeautiful);
            mVideoClient.setFaceEyeScale(eyeScale);
            mVideoClient.setFaceThinScale(faceThinScale);
            mVideoClient.setWarpFaceType(warpType);
            mVideoClient.setDrawPointerDebug(drawPointerDebug);
            // The callback reads the configuration passed to this prepare call and copies its
            // rotation back into the shared core parameters.
            mVideoClient.setCheckParameterListener(new VideoClient.OnParameterChangedListener() {
                @Override
                public void onParameterChanged() {
                    // 验证Parameters--VideoRotate
                    mrCoreParameters.videoRotation = configuration.getVideoRotation();
                }
            });
            mVideoClient.setOnFaceDetectedListener(facedetectedListener);
            mVideoClient.setTakePhotoListener(takePhotoListener);
            mVideoClient.setMmcvModelUploadListener(mmcvModelUploadListener);
            mVideoClient.setOnBarenessCheckListener(barenessCheckListener);
            mVideoClient.setBarenessUploadListener(barenessUploadListener);
            // Flash mode and the model paths are forwarded only when set, leaving the client's own
            // defaults otherwise.
            if(flashMode != null)
                mVideoClient.setFlashMode(flashMode);
            mVideoClient.setNeedFeatureData(needFeatureData);
            mVideoClient.setOnFeatureDetectedListener(featureDetectedListener);
            mVideoClient.setFaceExpressionDetectSwitch(expressionSwitch);
            mVideoClient.setPreviewInfoListener(cameraPreviewInfo);
            mVideoClient.setOnEncodeSizeChangeListener(encodeSizeChangeListener);
            if(barenessModelPath != null) mVideoClient.setBarenessDetectModel(barenessModelPath);
            if(barenessImagePath != null) mVideoClient.setBarenessImagePath(barenessImagePath);
            if(faceDetectModePath != null) mVideoClient.setFaceDetectModelPath(faceDetectModePath);
            // Only a true eye-detection switch is replayed; false is reached only through
            // setEyeClassicSwitch on an existing client.
            if(eyeDetectSwitch)
                mVideoClient.setEyeClassicSwitch(eyeDetectSwitch);
            mVideoClient.setCameraDataCallback(cameraDataCallback);
            return (mVideoClient.prepare(cameraId,configuration));
        }
    }

    /**
     * Needs prepare first, because the client is used without a null check.
     */
    public void startPreview(Object surface){
        synchronized (syncOp){
            mVideoClient.startPreview(surface);
        }
    }

    public void startPreview(SurfaceHolder holder) {
        synchronized (syncOp){
            // The holder is stored even without a client, so startPreview() and updateSurfaceSize
            // can use it later.
            mHolder=new WeakReference<SurfaceHolder>(holder);
            if(mVideoClient != null)
                mVideoClient.startPreview(holder.getSurface());
        }
    }

    /**
     * Runs on whatever thread the client reports from; the fields are written first and the
     * main-thread runnable reads them when it runs, so sizes 720x1280 then 540x960 arriving before
     * the first post runs both resize to 540x960.
     */
    protected void updateSurfaceSize(int width, int height) {
        // Returns quietly when no holder was given or it was already collected; release clears the
        // reference, which also keeps this away from the nulled handler.
        if(mHolder == null)
            return;
        final SurfaceHolder holder = mHolder.get();
        if(holder == null)
            return;
        surfaceHeight = height;
        surfaceWidth = width;
        handler.post(new Runnable() {
            @Override
            public void run() {
                holder.setFixedSize(surfaceWidth, surfaceHeight);
            }
        });
    }

    /**
     * Both degree getters fall back to 90 when no client exists.
     */
    public int getRestoreDegree(){
        return mVideoClient == null ? 90 : mVideoClient.getRestoreDegree();
    }

    public int getRotateDegree(){
        return mVideoClient == null ? 90 :mVideoClient.getRotateDegree();
    }

    public void stopPreview(){
        synchronized (syncOp){
            if(mVideoClient != null)
                mVideoClient.stopPreview();
            // Segment resources are released even when no client exists.
            SegmentHelper.release();

        }
    }

    public void setMediaOutPath(String path){
        synchronized (syncOp){
            if(mVideoClient != null)
                mVideoClient.setMediaOutputPath(path);
        }
    }

    /**
     * A non-empty path replaces the client's output path; with a null or empty path the path set
     * earlier through setMediaOutPath is used, and if that is empty too a RuntimeException is
     * thrown. Without a client nothing happens.
     */
    public void startRecording(@Nullable String path){
        synchronized (syncOp){
            if(mVideoClient != null) {
                // Rotation is re-read from the last prepared MRConfig so each recording starts
                // with its current value.
                mrCoreParameters.videoRotation = mrConfig.getVideoRotation();
                mVideoClient.setOnRecordingStartedListener(mOnRecordingStartedListener);
                mVideoClient.setOnRecordingStopedListener(mOnRecordingStoppedListener);
                if (!TextUtils.isEmpty(path)) {
                    mVideoClient.setMediaOutputPath(path);
                } else if (TextUtils.isEmpty(mVideoClient.getMediaOutPath())) {
                    throw new RuntimeException("Video Output is Null!");
                }
                mVideoClient.startRecording();
            }
        }
    }

    /**
     * Returns the client's recorded fragment. SegmentHelper.release is reached only when no client
     * exists, in which case the result is null.
     */
    public VideoFragment stopRecording(){
        synchronized (syncOp){
            if(mVideoClient != null)
                return mVideoClient.stopRecording();
            SegmentHelper.release();
        }

        return null;
    }


    /**
     * Copies the configuration into the shared parameters; the visual width and height set here
     * are later replaced by setVisualSize.
     */
    private void initCoreParams(MRConfig configuration) {
        mrCoreParameters.visualWidth = configuration.getVisualSize().getWidth();
        mrCoreParameters.visualHeight = configuration.getVisualSize().getHeight();
        mrCoreParameters.videoBitrate = configuration.getVideoBitRate();
        mrCoreParameters.videoFPS = configuration.getVideoFPS();
        mrCoreParameters.videoRotation = configuration.getVideoRotation();
        mrCoreParameters.previewBufferCount = configuration.getPreviewBufferCount();

        mrCoreParameters.threadPauseTimeForData = configuration.getThreadPauseForData();
        mrCoreParameters.encoderGopMode = configuration.getEncoderGopMode();
        ///设置编码size scale相关
        mrCoreParameters.scaleMode = configuration.getScaleMode();
        mrCoreParameters.scaleRatio = configuration.getScaleRatio();
        mrCoreParameters.useDefaultEncodeSize = configuration.getUseDefaultEncodeSize();
        mrCoreParameters.audioRecoderSampleRate = configuration.getAudioSampleRate();
        mrCoreParameters.audioRecoderChannelConfig = configuration.getAudioChannels();

    }


    /**
     * Camera switch and reset reuse the MRConfig from the last prepare and do nothing without a
     * client.
     */
    public void switchCamera(int cameraId){
        synchronized (syncOp) {
            if (mVideoClient != null)
                mVideoClient.switchCamera(cameraId,mrConfig);
        }
    }
    public void resetCamera(int cameraId){
        synchronized (syncOp) {
            if (mVideoClient != null)
                mVideoClient.resetCamera(cameraId,mrConfig);
        }
    }

    /**
     * Listener setters take the lock so they do not interleave with prepare wiring the same
     * listeners into the client.
     */
    public void setOnRecordStartedListener(MRecorderActions.OnRecordStartListener mOnRecordingStartedListener) {
        synchronized (syncOp){
            this.mOnRecordingStartedListener = mOnRecordingStartedListener;
            if(mVideoClient != null)
                mVideoClient.setOnRecordingStartedListener(mOnRecordingStartedListener);
        }
    }

    public void setOnRecordStoppedListener(MRecorderActions.OnRecordStoppedListener mOnRecordingStoppedListener){
        synchronized (syncOp){
            this.mOnRecordingStoppedListener = mOnRecordingStoppedListener;
            if(mVideoClient != null)
                mVideoClient.setOnRecordingStopedListener(mOnRecordingStoppedListener);
        }
    }

    public void setDoFaceDetect(boolean doFaceDetect){
        synchronized (syncOp) {
            this.doFaceDetect = doFaceDetect;
            if(mVideoClient != null)
                mVideoClient.setDoFaceDetected(doFaceDetect);
        }
    }

    public void setFaceBeautiful(int value){
        synchronized (syncOp) {
            this.faceBeautiful = value;
            if(mVideoClient != null)
                mVideoClient.setFaceBeautiful(value);
        }
    }

    /**
     * Not locked and not cached; it only works while a client exists.
     */
    public void focusOnRect(Rect rect, Camera.AutoFocusCallback mCallback){
        if(mVideoClient != null)
            mVideoClient.focusOnRect(rect,mCallback);
    }
    /**
     * 眼睛的放大
     *
     * @param scale
     */
    public void setFaceEyeScale(float scale) {
        this.eyeScale = scale;
        if(mVideoClient != null)
            mVideoClient.setFaceEyeScale(eyeScale);
    }

    /**
     * 脸型瘦脸
     *
     * @param scale
     */
    public void setFaceThinScale(float scale) {
        this.faceThinScale = scale;
        if(mVideoClient != null)
            mVideoClient.setFaceThinScale(faceThinScale);
    }

    /**
     * 设置哈哈镜开启
     * @param type
     */
    public void setAwlFaceType(int type){
        this.warpType = type;
        if(mVideoClient != null)
            mVideoClient.setWarpFaceType(warpType);
    }

    /**
     * 脸型开关
     *
     * @param flag
     */
    public void setFaceWarp(boolean flag) {
        // With warpType 3, setFaceWarp(false) stores 0 and setFaceWarp(true) keeps 0.
        this.warpType = flag == true ? warpType : 0;
        if(mVideoClient != null)
            mVideoClient.setWarpFaceType(warpType);
    }

    /**
     * 设置绿幕生效标志
     * @param isOpen  false:不生效 true：生效
     */
    public void setSegmentDetect(boolean isOpen) {
        // Segment and gesture flags are not cached, so prepare does not replay them.
        if (mVideoClient != null)
            mVideoClient.setSegmentDetect(isOpen);
    }


    /**
     * 设置手势抠像标志
     * @param isOpen  false:不生效 true：生效
     */
    public void setGestureDetector(Boolean isOpen) {
        if (mVideoClient != null)
            mVideoClient.setGestureDetector(isOpen);
    }

    @Override
    public void onVisualSizeChanged(int w, int h) {
        updateSurfaceSize(w,h);
    }


    /**
     * Listeners are cleared while the client still exists so the nulls reach it, and the size
     * listener is detached before the client is released so no resize arrives afterwards.
     */
    public void release() {
        synchronized (syncOp) {
            unsetListeners();
            if (mVideoClient != null) {
                mVideoClient.setVisualSizeChangeListener(null);
                mVideoClient.release();
                mVideoClient = null;
            }
            if (mHolder != null) {
                mHolder.clear();
            }

            if (handler != null) {
                handler = null;
            }
        }
    }

    /**
     * Goes through the public setters, so the record, error and camera-set listeners are nulled in
     * both this recorder and the client.
     */
    private void unsetListeners() {
        setOnRecordStartedListener(null);
        setOnRecordStoppedListener(null);
        setOnErrorListener(null);
        setOnPreparedListener(null);
        setOnCameraSetListener(null);
        setOnFPSChangeListener(null);
    }

    /**
     * Null or empty paths count as missing.
     */
    private boolean isFileExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File gestureFile = new File(path);
        return  gestureFile.exists();
    }

    public void loadFaceModel() {
    }

    /**
     * Gesture and body-landmark models load only when the file exists, while loadSegmentModel
     * passes its path on without checking.
     */
    public void loadGestureModel(String path){
        if (isFileExist(path)) {
            ObjectDetector.getInstance().loadModel(path);
        }
    }

    public void loadSegmentModel(String path) {
        SegmentHelper.setModelPath(path);
    }

    public void loadBodyLandModel(String path) {
        if (isFileExist(path)) {
            BodyLandHelper.setModelPath(path);
        }
    }

    public boolean isFrontCamera(){
        return mVideoClient != null && mVideoClient.isFrontCamera();
    }

    public void selectFaceDetectFilter(BasicFilter filter){
        if (mVideoClient != null) {
            mVideoClient.selectDetectFilter(filter);
        }
    }
    public void addFilterToDestory(BasicFilter filter){
        if (mVideoClient != null) {
            mVideoClient.addFilterToDestroy(filter);
        }
    }

    /**
     * Only records the holder; preview starts in startPreview().
     */
    public void setPreviewDisplay(SurfaceHolder holder) {
        synchronized (syncOp) {
            mHolder = new WeakReference<>(holder);
        }
    }

    public void setOnPreparedListener(MRecorderActions.OnPreparedListener listener) {
    }


    /**
     * Throws when no holder is stored or it was collected, and needs prepare first. After starting
     * the preview it sets the visual size to the surface frame, so a 1080x1920 frame becomes the
     * client's visual size. Any failure is logged and the same throwable is rethrown.
     */
    public void startPreview() throws Exception {
        synchronized (syncOp) {
            try {
                if (mHolder == null || mHolder.get() == null)
                    throw new Exception("Invalid surfaceHolder");

                mVideoClient.startPreview(mHolder.get().getSurface());
                //增加视频的初始尺寸变化
                setVisualSize(mHolder.get().getSurfaceFrame().width(), mHolder.get().getSurfaceFrame().height());
            } catch (Throwable e) {
                Log4Cam.e(e.getMessage());
                throw e;
            }
        }
    }


    public void setOnErrorListener(MRecorderActions.OnErrorListener mOnErrorListener) {
        this.mOnErrorListener = mOnErrorListener;
        if(mVideoClient != null)
            mVideoClient.setOnerrorListener(mOnErrorListener);
    }


    private ICamera.onCameraSetListener cameraSetListener;
    public void  setOnCameraSetListener(ICamera.onCameraSetListener cameraSetListener){
        synchronized (syncOp) {
            this.cameraSetListener = cameraSetListener;
            if(mVideoClient != null)
                mVideoClient.setOnCameraSetListener(cameraSetListener);
        }
    }

    /**
     * Writes the new size into the shared parameters and returns the client's recomputed size, or
     * null when no client exists.
     */
    public Size setVisualSize(int w, int h) {
        mrCoreParameters.visualWidth = w;
        mrCoreParameters.visualHeight = h;
        if(mVideoClient != null)
            return mVideoClient.updateVisualSize();
        return null;
    }

    /**
     * Both FPS getters report 0 without a client.
     */
    public int getCameraFPS(){
        if(mVideoClient != null)
            return mVideoClient.getCameraFPS();
        return 0;
    }

    public int getRenderFPS(){
        if(mVideoClient != null)
            return mVideoClient.getRenderFPS();
        return 0;
    }

    public void setOnFPSChangeListener(MRecorderActions.OnFpsChangeListener listener) {

    }

    public void setFacedetectedListener(MRecorderActions.OnFacedetectedListener facedetectedListener){
        this.facedetectedListener = facedetectedListener;
        if(mVideoClient != null)
            mVideoClient.setOnFaceDetectedListener(facedetectedListener);
    }

    public void takePhoto(String path){
        if(mVideoClient != null)
            mVideoClient.snapPicture(path);
    }

    public void setOnTakePhotoListener(MRecorderActions.OnTakePhotoListener takePhotoListener){
        this.takePhotoListener = takePhotoListener;
        if(mVideoClient != null)
            mVideoClient.setTakePhotoListener(takePhotoListener);
    }

    public boolean isSupportFlashOnMode(){
        if(mVideoClient != null)
            return mVideoClient.isSupportFlashOnMode();
        return false;
    }

    public boolean isSupportFlashAutoMode(){
        if(mVideoClient != null)
            return mVideoClient.isSupportFlashAutoMode();
        return false;
    }

    /**
     * Kept so prepare replays it on a new client.
     */
    public void setFlashMode(String mode){
        this.flashMode = mode;
        if(mVideoClient != null)
            mVideoClient.setFlashMode(mode);
    }

    /**
     * Not cached, so it needs an existing client and is not replayed by prepare.
     */
    public void setDigimonMode(boolean isDigimonMode, String digimonPath, String gestureDigimon, String digimonConfigPath){
        if(mVideoClient != null)
            mVideoClient.setDigimonMode(isDigimonMode, digimonPath, gestureDigimon, digimonConfigPath);
    }


    public void setNeedFeatureData(boolean needsFeatureData) {
        this.needFeatureData = needsFeatureData;
        if (mVideoClient != null) {
            mVideoClient.setNeedFeatureData(needFeatureData);
        }
    }

    public void setOnFeatureDetectedListener(MRecorderActions.OnFeatureDetectedListener listener) {
        this.featureDetectedListener = listener;
        if (mVideoClient != null) {
            mVideoClient.setOnFeatureDetectedListener(listener);
        }
    }
    /**
     * 设置表情检测开关
     * @param isOpen true 开启检测 false 关闭检测
     */
    public void setFaceExpressionDetectSwitch(boolean isOpen){
        expressionSwitch = isOpen;
        if(mVideoClient != null)
            mVideoClient.setFaceExpressionDetectSwitch(isOpen);
    }

    /**
     * 设置相机预览信息监听
     * @param previewInfo
     */
    public void setPreviewInfoListener(MultiRecorder.cameraPreviewInfo previewInfo){
        cameraPreviewInfo = previewInfo;
        if(mVideoClient != null)
            mVideoClient.setPreviewInfoListener(previewInfo);
    }

    public void setOnEncodeSizeChangeListener(MRecorderActions.OnEncodeSizeChangeListener listener) {
        encodeSizeChangeListener = listener;
        if (mVideoClient != null) {
            mVideoClient.setOnEncodeSizeChangeListener(listener);
        }
    }

    /***
     * 设置MMCV模型上传监听
     * @param mmCVModelUploadListener
     */
    public void setMmcvModelUploadListener(MRecorderActions.OnMMCVModelUploadListener mmCVModelUploadListener) {
        mmcvModelUploadListener = mmCVModelUploadListener;
        if(mVideoClient != null)
            mVideoClient.setMmcvModelUploadListener(mmcvModelUploadListener);
    }

    /**
     * 设置裸身检测监听
     * @param barenessCheckListener
     */
    public void setOnBarenessCheckListener(MRecorderActions.OnBarenessCheckListener barenessCheckListener){
        this.barenessCheckListener = barenessCheckListener;
        if(mVideoClient != null)
            mVideoClient.setOnBarenessCheckListener(barenessCheckListener);
    }


    /***
     * 设置裸身检测上传监听
     * @param barenessCheckListener
     */
    public void setBarenessUploadListener(MRecorderActions.OnMMCVModelUploadListener barenessCheckListener){
        this.barenessUploadListener = barenessCheckListener;
        if(mVideoClient != null)
            mVideoClient.setBarenessUploadListener(barenessUploadListener);
    }

    /**
     * 设置数据回收模型
     * @param dataPath
     * @param modelPath
     * @param useGPU
     */
    public void setDataRecycleModel(String dataPath,String modelPath, int useGPU) {
        // Not cached; without a client the call has no effect.
        if(mVideoClient != null)
            mVideoClient.setDataRecycleModel(dataPath,modelPath,useGPU);
    }

    public void setBarenessDetectModel(String barenessModelPath){
        this.barenessModelPath = barenessModelPath;
        if(mVideoClient != null) mVideoClient.setBarenessDetectModel(barenessModelPath);
    }

    public void setBarenessUploadImagePath(String barenessImagePath){
        this.barenessImagePath = barenessImagePath;
        if(mVideoClient != null) mVideoClient.setBarenessImagePath(barenessImagePath);
    }

    /**
     * 设置人脸检测模型路径
     */
    public void setFaceDetectModelPath(List<String> faceDetectModePath){
        this.faceDetectModePath = faceDetectModePath;
        if(mVideoClient != null) mVideoClient.setFaceDetectModelPath(faceDetectModePath);
    }

    /**
     * 外部设置 人脸检测是否打开眼球检测
     * @param eyeDetectSwitch
     */
    public void setEyeClassicSwitch(boolean eyeDetectSwitch){
        // Stored for prepare, which only replays a true value.
        this.eyeDetectSwitch = eyeDetectSwitch;
        if(mVideoClient != null) mVideoClient.setEyeClassicSwitch(eyeDetectSwitch);
    }

}
