/*
 * Drives a camera preview and recorder. Camera frames arrive through onData and are posted to a
 * preview-processing HandlerThread, which runs optional face, pet and body analysis and copies the
 * Y and UV planes into staging buffers. A dedicated render thread uploads those planes to the GL
 * pipeline and draws them to the screen and, while recording, to the encoder's input surface.
 * Calls are expected in the order prepare, startPreview, startRecording/stopRecording, then
 * stopPreview and release. syncObj guards lifecycle state, EGL setup and filter switching, while
 * mFrameSyncObject guards the one-frame handoff marked by mFrameAvailable. Filter changes,
 * snapshots and the encoder surface are stored in fields and applied on the render thread, which
 * owns every EGL context.
 */
package com.talvetra.moment;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.view.Surface;

import com.core.glcore.camera.ICamera;
import com.core.glcore.camera.MCamera;
import com.core.glcore.config.MRConfig;
import com.core.glcore.config.MRCoreParameters;
import com.core.glcore.config.PacketData;
import com.core.glcore.config.Size;
import com.core.glcore.cv.FaceDetectInterface;
import com.core.glcore.cv.FaceRigDataInfo;
import com.core.glcore.cv.MMCVInfo;
import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;
import com.core.glcore.gl.EGL14Wrapper;
import com.core.glcore.util.BitmapPrivateProtocolUtil;
import com.core.glcore.util.BodyLandHelper;
import com.core.glcore.util.CameraUtil;
import com.core.glcore.util.FacerigHelper;
import com.core.glcore.util.Log4Cam;
import com.core.glcore.util.SegmentHelper;
import com.core.glcore.util.XEFaceInfoHelper;
import com.talvetra.mdlog.MDLog;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.mediautils.AudioRecorderWrapper;
import com.talvetra.moment.mediautils.ImageProcessManager;
import com.talvetra.moment.mediautils.MediaEncoderWrapper;
import com.talvetra.moment.model.VideoFragment;
import com.talvetra.moment.recorder.MultiRecorder;
import com.talvetra.moment.render.BasicRender;
import com.talvetra.moment.render.CameraInputRender;
import com.talvetra.moment.util.StringUtil;
import com.dorviria.xeengine.cv.CVBody;
import com.welnotec.facerecog4pet.FaceRecog4Pet;
import com.welnotec.facerig.FaceRig;
import com.welnotec.videoprocessor.VideoProcessor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.inter.IPlayStatusInterface;
import project.android.imageprocessing.inter.IVideoTrackTime;
import project.android.imageprocessing.inter.MStickerActions;

import unnamed.BodyLandmarkInfo;
import unnamed.FaceFeatureResult;
import unnamed.VideoFrame;

/**
 * Registered as the camera's data callback in prepare; onData only counts frames and posts work to
 * the processing thread, so the camera callback itself stays light.
 */
public class VideoClient implements ICamera.ICameraDataCallback {
	private final String TAG = "VideoClient";

	/**
	 * Error codes are reported negated through mOnErrorListener.onError, for example -303 when the
	 * camera fails to start.
	 */
	final int AUDIO_ERROR = 302;
	final int CAMERA_INIT_ERR = 303;
	final int IMAGE_RENDER_ERR = 305;
	/**
	 * Distance in focus-area units, the [-1000, 1000] space built by focusOnFace, that a
	 * rectangle's width, height or any edge must move before needUpdateFocus reports a change.
	 */
	int FOCUS_THRESHOLD = 60;

	ICamera mCamera;
	CameraInputRender mRender;
	MRCoreParameters mrCoreParameters;
	protected Object mScreenTexture;

	/**
	 * Guards lifecycle flags, listener fields, EGL creation and filter switching; stopRecording
	 * also waits on it for the render thread's notifyAll after the codec EGL is released.
	 */
	final Object syncObj = new Object();
	/**
	 * Serializes use of mVideoProcessor on the processing thread against its release in
	 * stopPreview.
	 */
	private Object videoProcessorObj = new Object();

	// 初始化同步变量
	private final Object mInitSync = new Object();

	// 编解码同步
	private final Object mCodecSyn = new Object();

	/**
	 * Number of rendered frames dropped after a camera switch, counted down by
	 * checkSwitchCameraLostFrame.
	 */
	private final int LOST_FRAME_CNT_WHEN_SWITCH_CAMERA = 2;
	private long mSwitchCameraTime;

	/**
	 * Guards the staging buffers and mFrameAvailable; the render thread waits on it for a new
	 * frame and updateYuv notifies it.
	 */
	private final Object mFrameSyncObject = new Object();
	/**
	 * Held by the render thread around each rendingImage call.
	 */
	private final Object mRenderSyncObject = new Object();

	// 录音器
	private int mAudiobufferSize = 1024;

	// 状态标识
	boolean isPreviewing = false;
	private boolean isRecording = false;
	private boolean isSelecttingFilter = false;

	// 编码器与录音器
	private Surface mVideoCodecSurface = null;
	private MediaEncoderWrapper mMediaEncoder = null;
	private AudioRecorderWrapper mAudioMediaRecord = null;
	private String mMediaOutPath = null;

	private MRecorderActions.OnRecordStartListener mOnRecordingStartedListener = null;
	private MRecorderActions.OnRecordStoppedListener mOnRecordingStoppedListener = null;
	private MRecorderActions.OnFacedetectedListener mOnFaceDetectedListener = null;
	MRecorderActions.OnMMCVModelUploadListener mmcvModelUploadListener = null;
  
    private ICamera.ICameraDataCallback mCameraDataCallback = null;

	MRecorderActions.OnErrorListener mOnErrorListener = null;


	private BasicFilter mSwitchFilter = null;
	private FaceDetectInterface mFaceDetectFilter = null;
	private IVideoTrackTime mTimeTrackFilter = null;
	/**
	 * Parameter bundle handed to the encoder before each codec frame when encoderGopMode is 1;
	 * prepare stores request-sync = 1 in it, the key MediaCodec uses for a sync-frame request.
	 */
	private Bundle bound = new Bundle();

	// 同步
	private ByteBuffer mYTextureByteBuffer = null;
	/**
	 * Heap copies of the Y and UV planes that belong to the render thread and are passed to
	 * updatePipLine.
	 */
	private ByteBuffer mUVTextureByteBufer = null;
	/**
	 * Set by updateYuv after it fills the staging buffers, and cleared by the render thread once
	 * it has copied them; while it is set, updateYuv copies nothing and faceFeatureDetect skips
	 * analysis.
	 */
	private Boolean mFrameAvailable = false;

	/**
	 * Direct staging buffers filled from the NV21 frame on the processing thread: Y holds
	 * planerSize bytes and UV half of that.
	 */
	private ByteBuffer mYByteBuffer;
	private ByteBuffer mUVByteBufer;

	private Boolean mLostImageWhenSwithCamera = false;
	protected int mLostImageCntWhenSwitchCamera = LOST_FRAME_CNT_WHEN_SWITCH_CAMERA;

	// 渲染与回显所在线程
	private ScreenRenderThread mRenderThread = null;

	// 主显示
	EGL14Wrapper mEGLScreen = null;
	EGL14Wrapper mDummyScreen = null;
	EGL14Wrapper mCodecScreen = null;

	// 相机预览SurfaceTexture
	SurfaceTexture mCameraTexture;

	// preview data process
	HandlerThread mPreviewDataProcessThread = null;
	Handler mPreviewProcessHandler = null;

	// 检测人脸
	private boolean mDofaceDetect = false;
	private float mFaceThinScale = 0.0f;
	private float mFaceEyeScale = 0.0f;
	private int mAwlFaceType = 1;
	private int mFaceBeautiful = 0;

	/**
	 * Camera fps counters used by onData: frames seen in the current window and when that window
	 * began.
	 */
	private long lastCamDataGet = 0;
	private int totalCamDataGet = 0;
	private int totalLagDataGet = 0;
	MMCVInfo mmcvInfo = new MMCVInfo();

	/**
	 * Set by the render thread once its render setup has finished, whether or not it succeeded, so
	 * prepare can stop waiting.
	 */
	private boolean isRenderThreadInit = false;
	private boolean drawPointerDebug = false;

	/**
	 * Set while a snapshot bitmap is being saved; rendingImage then skips screen drawing but still
	 * feeds the encoder.
	 */
	private boolean renderNeedPause = false;
	/**
	 * Set by the camera error callback installed in startPreview; onData drops frames while it is
	 * true.
	 */
	boolean isCameraError = false;
	/**
	 * Face frames between focus updates in adjustBrightness; doFaceDetect skips that step entirely
	 * when this is zero.
	 */
	private int mAdjustBrightnessInterval = 100;
	/**
	 * Consecutive frames without a face after which a front camera refocuses on the center.
	 */
	private int mNoFaceInterval = 100;
	public boolean isFocusOnCenter = false;
	private boolean isSwitched = false;
	/**
	 * Last rectangle sent to the camera, compared with each new request in needUpdateFocus.
	 */
	private Rect mFocusRect = new Rect(0, 0, 0, 0);
	private int mFaceDetectTimes = 0;
	private int mNoFaceTimes = 0;

	protected int totalRenderDataGet = 0;
	protected long lastRenderDataGet = 0;
	/**
	 * mRenderFPS is measured in doStatusStatistics and sets the encoder frame rate when
	 * encoderGopMode is not 0.
	 */
	protected int mRenderFPS = 20;
	protected int mCameraFPS = 20;
	protected long mAveProcessTime = 0;

	private boolean isCameraGopBegin = true;
	private boolean needSnapPicture = false;
	private String snapPicturePath = null;

	/**
	 * Luma size in bytes, previewVideoWidth * previewVideoHeight; an NV21 frame needs 1.5 times
	 * this, so 640x480 gives 307200 and needs a 460800-byte frame.
	 */
	int planerSize = 0;
	private boolean isDigimonMode = false;
	private boolean needFeatureData = false;
	private FaceRecog4Pet faceRecog4Pet = null;

	private String barenessModelPath = null;
	private String barenessImagePath = null;
	private List<String> faceDetectModelPath = null;

	private boolean isActiveFaceExpressionDetect = false;
	private boolean isEyeClassicSwitch = false;

	private boolean isNeedLoadModel = false;

	private MRecorderActions.OnFeatureDetectedListener onFeatureDetectedListener = null;
	private MRecorderActions.OnEncodeSizeChangeListener onEncodeSizeChangeListener = null;
	
	protected MultiRecorder.cameraPreviewInfo mPreviewInfoListener = null;
	public MultiRecorder.PreviewInfo previewInfo;
	
	/**
	 * While isFreezingFrame is set, rawDataProcess hands analysis the copy kept in originData
	 * instead of the live frame.
	 */
	private boolean isFreezingFrame = false;
	private byte[] originData;
	private long recordStartTime;
	
	/**
	 * Holders reused for every frame analysed on the processing thread; doFaceDetect and
	 * bodyLandDetect both overwrite mmFrame.
	 */
	MMFrameInfo mmFrame = new MMFrameInfo();
	MMParamsInfo params = new MMParamsInfo(1);
	
    /**
     * Receives the size computed in updateVisualSize once the render reports a surface change.
     */
    public interface VisualSizeChangeListener {
        public void onVisualSizeChanged(int width, int height);
    }
    private VisualSizeChangeListener visualSizeChangeListener;
    
    /**
     * Called at the start of each doFaceDetect, before any detection parameter is read.
     */
    public interface OnParameterChangedListener {
    	public void onParameterChanged();
    }
    private OnParameterChangedListener checkParameterListener;
    
	/**
	 * A null argument leaves camera, render and parameters unset, so initInternalParamter must run
	 * before prepare.
	 */
	public VideoClient(MRCoreParameters coreParameters) {
		if (coreParameters != null)
			initInternalParamter(coreParameters);
	}

	/**
	 * Creates a new camera, render and image-process manager and resets the preview and recording
	 * flags; the render thread, encoder and audio recorder are not touched here.
	 */
	public void initInternalParamter(MRCoreParameters coreParameters) {
		mrCoreParameters = coreParameters;
		mCamera = new MCamera(mrCoreParameters);
		mRender = new CameraInputRender(mrCoreParameters);
		isPreviewing = false;
		isRecording = false;
		
		imageProcessManager = new ImageProcessManager();
	}

	/**
	 * Detaches the data callback first so no new frames are posted, stops the camera, then
	 * stopRecording and stopPreview end the encoder, audio and threads before the image processor
	 * and face rig are dropped.
	 */
	public void release() {

		synchronized (syncObj) {
			if (mCamera != null) {
				mCamera.setCameraDataCallback(null);
				mCamera.stopPreview();
			}

			if (mRender != null) {
				this.stopRecording();
				this.stopPreview();
			}

			if (imageProcessManager != null) {
				imageProcessManager.release();
				imageProcessManager = null;
			}

			if(mFaceRig != null) {
				mFaceRig.release();
				mFaceRig = null;
			}
			
		}

	}

	/**
	 * Must run before startPreview. Prepares the camera, registers this object for its frames,
	 * starts the render thread once and blocks until its GL setup is done, then writes the derived
	 * video size and rotation into mrCoreParameters. Returns false only when the camera fails to
	 * prepare.
	 */
	public boolean prepare(int previewTextureId, MRConfig mRConfig) {
		synchronized (syncObj) {
			if (!mCamera.prepare(previewTextureId, mRConfig)) {
				Log4Cam.e("Camera prepare Failed!");
				return false;
			}
			mCamera.setCameraDataCallback(this);
			mFocusRect = new Rect();

			MDLog.i(TAG, Build.MODEL);

			if (mRenderThread == null) {
				mRenderThread = new ScreenRenderThread("ScreenRenderThread"
						+ StringUtil.getRandomString());
				mRenderThread.start();

				// When the thread has already set isRenderThreadInit there is nothing to wait for;
				// otherwise this waits for its notifyAll, which it sends after both successful and
				// failed setup.
				synchronized (mInitSync) {
					try {
						if (isRenderThreadInit)
							mInitSync.notifyAll();
						else
							mInitSync.wait();

					} catch (InterruptedException ex) {
						Log4Cam.e(ex.getMessage());
					}
				}
			}
			Size videoSize = new Size(mrCoreParameters.previewVideoWidth,
					mrCoreParameters.previewVideoHeight);
			Size visualSize = new Size(mrCoreParameters.visualWidth,
					mrCoreParameters.visualHeight);
			// Fits the preview size to the visual size for the camera's rotation; the result
			// becomes videoWidth and videoHeight.
			Size calSize = CameraUtil.reScaleSize(videoSize, visualSize, mCamera.getCameraRotation());

			mrCoreParameters.videoWidth = calSize.getWidth();
			mrCoreParameters.videoHeight = calSize.getHeight();
			mrCoreParameters.cameraDataRotation = mCamera.getCameraRotation();

			// 初始化图片处理对象
			if (imageProcessManager != null) {
				// The rotation passed is the camera rotation when videoRotation is 0, otherwise
				// 270 minus videoRotation, so videoRotation 90 gives 180; doFaceDetect,
				// bodyLandDetect and getRotateDegree use the same rule.
				imageProcessManager.updateImageInfo(
						mrCoreParameters.previewVideoWidth,
						mrCoreParameters.previewVideoHeight,
						mrCoreParameters.videoRotation == 0 ? mCamera
								.getCameraRotation()
								: 270
										- mrCoreParameters.videoRotation,
						mCamera.getCameraRotation(), mCamera.isFront(),
						ImageFormat.NV21);
			}
			
			bound.putInt("request-sync", 1);

			Log4Cam.d(TAG, Build.MODEL);

		}
		return true;
	}

	/**
	 * Requires startPreview to have created the processing thread; a null thread throws inside the
	 * try and is reported as a camera-init error. Holding mFrameSyncObject keeps updateYuv and the
	 * render thread off the staging buffers while sizes change.
	 */
	public boolean switchCamera(int previewTextureId, MRConfig mRConfig) {
		synchronized (syncObj) {

			synchronized (mFrameSyncObject) {

				try {
					// Quitting the old thread discards frames still queued from the previous
					// camera; a new thread and handler are started once preview restarts.
					mPreviewDataProcessThread.quit();
					// Cleared so the first frame from the new camera can be copied.
					mFrameAvailable = false;
					mCamera.switchCamera(previewTextureId, mRConfig);
					updateVisualSize();

					if (null != onEncodeSizeChangeListener) {
						onEncodeSizeChangeListener.onEncodeSizeSet(
								mrCoreParameters.encodeWidth,
								mrCoreParameters.encodeHeight);
					}

					// Recomputed because the new camera may use a different preview size.
					planerSize = mrCoreParameters.previewVideoWidth
							* mrCoreParameters.previewVideoHeight;

					if (!mCamera.startPreview(mCameraTexture)) {
						if (null != mOnErrorListener)
							mOnErrorListener.onError(null, -CAMERA_INIT_ERR, 0);
						return false;
					}
					if (imageProcessManager != null) {
						imageProcessManager
								.updateImageInfo(
										mrCoreParameters.previewVideoWidth,
										mrCoreParameters.previewVideoHeight,
										mrCoreParameters.videoRotation == 0 ? mCamera
												.getCameraRotation()
												: 270
														- mrCoreParameters.videoRotation,
										mCamera.getCameraRotation(),
										mCamera.isFront(), ImageFormat.NV21);
					}
					mPreviewDataProcessThread = new HandlerThread(
							"previewDataProcess");
					mPreviewDataProcessThread.start();
					mPreviewProcessHandler = new Handler(
							mPreviewDataProcessThread.getLooper());

				} catch (Exception e) {
					e.printStackTrace();
					if (null != mOnErrorListener)
						mOnErrorListener.onError(null, -CAMERA_INIT_ERR, 0);
					return false;
				}

			}

			// These flags are set after the frame lock is released; the render thread then drops
			// the next two frames through checkSwitchCameraLostFrame.
			mSwitchCameraTime = System.currentTimeMillis();
			isSwitched = true;
			mLostImageWhenSwithCamera = true;
			mLostImageCntWhenSwitchCamera = LOST_FRAME_CNT_WHEN_SWITCH_CAMERA;
			return true;
		}
	}

	/**
	 * Returns at once if already previewing. object is the screen target later given to the screen
	 * EGL. If the camera fails to start, the error is reported and isPreviewing stays false, so a
	 * later call can retry. The audio recorder is opened here, and startRecording relies on it.
	 */
	public void startPreview(Object object) {
		synchronized (syncObj) {
			if (isPreviewing)
				return;

			mScreenTexture = object;
			mCameraTexture = mRender.createTexture();

			planerSize = mrCoreParameters.previewVideoWidth
					* mrCoreParameters.previewVideoHeight;
			updateVisualSize();
			boolean result = mCamera.startPreview(mCameraTexture);
			// Camera failures after start are reported with the camera's error code and raise
			// isCameraError, which makes onData drop frames.
			mCamera.setOnCameraErrorCallback(new Camera.ErrorCallback() {
				@Override
				public void onError(int error, Camera camera) {
					if (null != mOnErrorListener)
						mOnErrorListener.onError(null, -CAMERA_INIT_ERR, error);
					isCameraError = true;
				}
			});
			if (!result) {
				if (null != mOnErrorListener)
					mOnErrorListener.onError(null, -CAMERA_INIT_ERR, 0);
				return;
			}

			mPreviewDataProcessThread = new HandlerThread("previewDataProcess");
			mPreviewDataProcessThread.start();
			mPreviewProcessHandler = new Handler(
					mPreviewDataProcessThread.getLooper());

			int sampleRate = mrCoreParameters.audioRecoderSampleRate;
			int channelConfig = mrCoreParameters.audioRecoderChannelConfig;
			int bitrate = mrCoreParameters.audioBitrate;

			mAudioMediaRecord = new AudioRecorderWrapper();
			// Captures 16-bit audio with the configured rate and channels into 1024-byte buffers,
			// the same format later given to the encoder.
			mAudioMediaRecord.openRecorderDevice(sampleRate, 16, channelConfig,
					mAudiobufferSize);
			mAudioMediaRecord.startRecording();
			isPreviewing = true;
		}
	}

	/**
	 * Does nothing unless previewing. The camera is stopped first, then audio capture, the render
	 * thread, the processing thread and the pet recognizer.
	 */
	public void stopPreview() {
		synchronized (syncObj) {
			if (!isPreviewing)
				return;

			if (mCamera != null) {
				mCamera.stopPreview();
			}

			if (mAudioMediaRecord != null) {
				mAudioMediaRecord.stopRecording();
				mAudioMediaRecord.releaseRecoding();
				mAudioMediaRecord = null;
			}

			if (mRenderThread != null) {
				// quit only raises the exit flag; the thread finishes its current pass and then
				// releases the render and every EGL surface itself.
				mRenderThread.quit();
				mRenderThread = null;
			}

			if (null != mPreviewDataProcessThread) {
				mPreviewDataProcessThread.quit();
			}
			
			if(faceRecog4Pet != null) {
				faceRecog4Pet.release();
				faceRecog4Pet = null;
			}
			
			mScreenTexture = null;
			isPreviewing = false;
		}
		// Released under its own lock after syncObj is released, so a doFaceDetect already running
		// finishes with the processor before it is released.
		synchronized (videoProcessorObj) {
			if(mVideoProcessor != null) {
				mVideoProcessor.release();
				mVideoProcessor = null;
			}
		}
	}

    /**
     * Reports -302 and returns when preview has not opened audio. When audio capture is not
     * running, it restarts the recorder but still reports the error and returns, so the caller has
     * to retry. Encoder setup runs on a new thread; the render thread picks up mVideoCodecSurface
     * on its next pass once isRecording is set.
     */
    public void startRecording() {
        if (null == mAudioMediaRecord) {
            if (null != mOnErrorListener) {
                mOnErrorListener.onError(null, -AUDIO_ERROR, 0);
            }
            return;
        } else if (!mAudioMediaRecord.checkAudioCaptureStatus()) {
            mAudioMediaRecord.stopRecording();
            mAudioMediaRecord.startRecording();
            if (null != mOnErrorListener) {
                mOnErrorListener.onError(null, -AUDIO_ERROR, 0);
            }
            return;
        }

		if (imageProcessManager != null) {
			imageProcessManager.setBarenessUploadFilePath(barenessImagePath);
			imageProcessManager.startBarenessCheck(barenessModelPath);
		}

		String recordName = String.valueOf(System.currentTimeMillis());
		new Thread(new Runnable() {
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void run() {
				synchronized (mCodecSyn) {
					// mCodecSyn serializes start threads, and the isRecording check makes a second
					// start a no-op.
					if (isRecording)
						return;
					int videoWidth = mrCoreParameters.encodeWidth;
					int videoHeight = mrCoreParameters.encodeHeight;
					int videoFrameRate = mrCoreParameters.videoFPS;
					int videoBitRate = mrCoreParameters.videoBitrate;
					int videoRotation = mrCoreParameters.videoRotation;

					int audioSampleRate = mrCoreParameters.audioRecoderSampleRate;
					int audioChannelConifg = mrCoreParameters.audioRecoderChannelConfig;
					int audioBitRate = mrCoreParameters.audioBitrate;

					// With GOP mode off the configured rate is used, or 30 when it is 0; otherwise
					// the measured render fps is used with a floor of 10, so 8 fps becomes 10 and
					// 25 stays 25.
					if (mrCoreParameters.encoderGopMode == 0) {
						int frameRate = (videoFrameRate == 0) ? 30 : videoFrameRate;//当gop关闭，帧率恒定为设置的帧率
						videoFrameRate = frameRate;
					} else {
						// 帧率最低为10
						int frameRate = (mRenderFPS >= 10) ? mRenderFPS : 10;
						videoFrameRate = frameRate;
					}

					mMediaEncoder = new MediaEncoderWrapper();
					// The path comes from setMediaOutputPath, which has to be called before
					// recording starts.
					mMediaEncoder.setOutputFilePath(mMediaOutPath);

					mMediaEncoder.setVideoInfo(videoWidth, videoHeight,
							videoFrameRate, videoBitRate, 1, videoRotation,
							MediaEncoderWrapper.VIDEO_MEDIA_SRC_TYPE_SURFACE);

					mMediaEncoder.setAudioInfo(audioSampleRate,
							16, audioChannelConifg,
							audioBitRate, mAudiobufferSize);
					// On failure the encoder is stopped and dropped and listeners get
					// onRecordStarted(false); isRecording stays false.
					if (!mMediaEncoder.startEncoding()) {
						Log4Cam.e(TAG, "Start encoding error !");
						mMediaEncoder.stopEncoding();
						mMediaEncoder = null;
						if (null != mOnRecordingStartedListener)
							mOnRecordingStartedListener
									.onRecordStarted(false);
						return;
					}

					mVideoCodecSurface = mMediaEncoder.getVideoCodecSurface();

					// Audio packets are forwarded only while mMediaEncoder is non-null;
					// stopRecording detaches this callback before it stops the encoder.
					if (null != mAudioMediaRecord) {
						mAudioMediaRecord
								.setOnFrameAvailabelCallback(new AudioRecorderWrapper.OnAudioFrameAvailabel() {

									@Override
									public void onAudioFrameAvailable(
											PacketData mPacketData) {
										if (mMediaEncoder != null) {
											mMediaEncoder.feedingAudioData(mPacketData);
										}
									}
								});
					}

					if (null != mOnRecordingStartedListener) {
						mOnRecordingStartedListener.onRecordStarted(true);
					}

					// Set only after the codec surface exists, so the render thread's
					// initCodecRender has a surface to bind.
					isRecording = true;
					recordStartTime = SystemClock.uptimeMillis();
				}
			}
		}, "StartRecording" + StringUtil.getRandomString()).start();
    }

	/**
	 * Returns null when not recording. It clears isRecording, then waits up to 200 ms on syncObj,
	 * which releases the lock so the render thread can release the codec EGL and notify. Only then
	 * are the audio callback and encoder shut down.
	 */
	public VideoFragment stopRecording() {
		if (imageProcessManager != null) {
			imageProcessManager.stopBarenessCheck();
		}

		synchronized (syncObj) {
			try {
				if (!isRecording)
					return null;
				isRecording = false;
				syncObj.wait(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (null != mAudioMediaRecord) {
				mAudioMediaRecord.setOnFrameAvailabelCallback(null);
			}

			if (null != mMediaEncoder) {
				mMediaEncoder.stopEncoding();
				mMediaEncoder = null;
			}

			if (null != mOnRecordingStoppedListener) {
				mOnRecordingStoppedListener.onRecordStopped();
			}

		}
		
		// Duration is the uptime elapsed since the start thread set isRecording; a start at 10000
		// ms and a stop at 14500 ms give 4500.
		VideoFragment fragment = new VideoFragment();
		fragment.setVideoPath(mMediaOutPath);
		fragment.setDuration(SystemClock.uptimeMillis() - recordStartTime);
		return fragment;
	}

	public void setFaceEyeScale(float eyeScaleValue) {
		mFaceEyeScale = eyeScaleValue;
	}

	/**
	 * The value 1 is stored as 9; any other type is stored unchanged.
	 */
	public void setWarpFaceType(int faceType) {

		if (faceType == 1) {
			mAwlFaceType = 9;
		} else {
			mAwlFaceType = faceType;
		}

	}

	public void setFaceThinScale(float faceScaleValue) {
		mFaceThinScale = faceScaleValue;
	}

	public void setDoFaceDetected(boolean doDetect) {
		mDofaceDetect = doDetect;
	}

	public void setAdjustBrightnessInterval(int interval) {
		// Negative values are ignored. Zero is accepted and turns off the brightness step, along
		// with the face-detected callback that step sends.
		if (interval < 0)
			return;

		mAdjustBrightnessInterval = interval;
	}

	/**
	 * Returns true only when open, write, flush and close all succeed; any I/O error gives false.
	 */
	private boolean writeImageToFile(String imagePath, byte[] imageData) {
		FileOutputStream fileOutput = null;

		try {
			fileOutput = new FileOutputStream(imagePath);
			fileOutput.write(imageData);
			fileOutput.flush();
			fileOutput.close();
			fileOutput = null;
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Runs on the processing thread for each frame when face detection is on. It fills the shared
	 * frame and parameters, tries the face rig first, and falls back to the pet recognizer or the
	 * video processor. It then completes mmcvInfo, runs the focus step and hands the frame to
	 * updateYuv and the image process manager.
	 */
	private void doFaceDetect(byte[] yuvbuffer) {

		if (checkParameterListener != null) {
			checkParameterListener.onParameterChanged();
		}

		// Segmentation gets the same size, rotation rule and camera facing as the detectors below.
		if (mrCoreParameters != null) {
			//人像分割参数设定
			SegmentHelper.setWidth(mrCoreParameters.previewVideoWidth);
			SegmentHelper.setHeight(mrCoreParameters.previewVideoHeight);
			SegmentHelper.setRotateDegree(mrCoreParameters.videoRotation == 0 ? mCamera.getCameraRotation()
					: 270 - mrCoreParameters.videoRotation);
			SegmentHelper.setRestoreDegree(mCamera.getCameraRotation());
			SegmentHelper.setIsFrontCamera(mCamera.isFront());

		}


		long startTime = System.currentTimeMillis();
        //获取MMCVInfo信息
		mmFrame.setFormat(ImageFormat.NV21);
		mmFrame.setWidth(mrCoreParameters.previewVideoWidth);
		mmFrame.setHeight(mrCoreParameters.previewVideoHeight);
		// wrap(...).array() returns yuvbuffer itself, so the frame points at the camera buffer and
		// nothing is copied.
		mmFrame.setDataPtr(ByteBuffer.wrap(yuvbuffer).array());
		mmFrame.setDataLen(yuvbuffer.length);
		mmFrame.setStep_(mrCoreParameters.previewVideoWidth);

		params.setRotateDegree(mrCoreParameters.videoRotation == 0 ? mCamera.getCameraRotation()
				: 270 - mrCoreParameters.videoRotation);
		params.setRestoreDegree(mCamera.getCameraRotation());
		params.setFlipedShow(mCamera.isFront());
		params.setAsynchronousFaceDetect(true);
		params.setBeautySwitch(true);
		params.setSkinSwitch(true);
		params.setWarpType(mAwlFaceType);
		params.setWarpLevel1(mFaceThinScale);
		params.setWarpLevel2(mFaceEyeScale);
		params.setExpressionSwitch(isActiveFaceExpressionDetect);

		params.setEyeClassifySwitch(isEyeClassicSwitch);
		// Fixed projection values passed to the detector with each frame.
		params.setFov(45.0);
		params.setzFar(2000.0);
		params.setzNear(0.01);
		params.setFaceWarpGradualSwitch(false);
        
		FaceRigDataInfo rigInfo = null;
		if (FacerigHelper.isUseFacerig()) {
			rigInfo = FacerigHelper.process(mmFrame, params);
		}

		mmcvInfo.setSingleFaceRigInfo(rigInfo);

		// Pet or face detection runs only when the face rig produced no data.
		if (rigInfo == null) {
			if (isDigimonMode) {
				// Runs only while needFeatureData is true; the status is reported on each such
				// frame.
				if (faceRecog4Pet != null && needFeatureData) {
					FaceFeatureResult faceFeatureResult = new FaceFeatureResult();
					faceRecog4Pet.detect(mmFrame.getFrame(), (VideoFrame) params.getParams(), faceFeatureResult);
					if(null != onFeatureDetectedListener) {
					    onFeatureDetectedListener.onFaceDetectedStatus(faceFeatureResult.status);
						// Status 0 delivers the feature once and clears needFeatureData, so a new
						// setNeedFeatureData(true) is needed for the next one.
						if (faceFeatureResult.status == 0 && needFeatureData) {
							onFeatureDetectedListener.onFeatureDetected(faceRecog4Pet.getFeature());
							needFeatureData = false;
						}
					}
				}
			} else {
				synchronized (videoProcessorObj) {
					// Created on first use; a new processor always needs its model loaded.
					if(mVideoProcessor == null) {
						mVideoProcessor = new VideoProcessor();
						isNeedLoadModel = true;
					}

					if(isNeedLoadModel) {
						// Loads only when exactly two paths are given (detection, then
						// recognition); otherwise the flag stays set and loading is tried again
						// next frame.
						if (faceDetectModelPath != null && faceDetectModelPath.size() == 2) {
							mVideoProcessor.loadModel(faceDetectModelPath.get(0), faceDetectModelPath.get(1));
							isNeedLoadModel = false;
						}
					}

					mVideoProcessor.process(mmFrame.getFrame(), (VideoFrame) params.getParams(), mmcvInfo.getVideoInfo());

					mmcvInfo.adjustMMCVInfo(mAwlFaceType);
				}
			}
		}
		// Pet mode clears the warp points so no face warping is applied.
		if (isDigimonMode) {
            mmcvInfo.setSrcWarpPoints(null);
            mmcvInfo.setDstWarpPoints(null);
        }
		
		long endTime = System.currentTimeMillis();
		// Holds only the detection time measured above, which doStatusStatistics reports as
		// aveProcessTime.
		mAveProcessTime = endTime - startTime;

        mmcvInfo.setFrontCamera(mCamera.isFront());
        mmcvInfo.setCameraDegree(mrCoreParameters.videoRotation == 0 ? mCamera.getCameraRotation() : 270 - mrCoreParameters.videoRotation);
        mmcvInfo.setRestoreDegree(mCamera.getCameraRotation());
        mmcvInfo.setFrameData(yuvbuffer);
		mmcvInfo.setWidth(mrCoreParameters.previewVideoWidth);
		mmcvInfo.setHeight(mrCoreParameters.previewVideoHeight);
		//adjust brightness
		if (mAdjustBrightnessInterval > 0) {
			adjustBrightness(mmcvInfo);
		}
		
		// The detection result goes to the render side with this frame through updateYuv.
		updateYuv(yuvbuffer, mmcvInfo);
		if (imageProcessManager != null) {
			imageProcessManager.doImageProcess(yuvbuffer);
		}
		endTime = System.currentTimeMillis();
		
	}

    /**
     * Runs on the camera's callback thread. It counts frames per second and posts the rest of the
     * work to the processing handler; frames arriving before startPreview has created the handler
     * are dropped.
     */
    @Override
    public void onData(final byte[] yuvbuffer) {

        if (isCameraError) {
            return;
        }
		//帧率计算，相机采集回来的数据帧率
        totalCamDataGet++;
        // lastCamDataGet starts at 0, so the first frame closes a window and sets mCameraFPS to 1;
        // after that each window spans just over one second.
        if (System.currentTimeMillis() - lastCamDataGet > 1000) {
            mCameraFPS = totalCamDataGet;
            totalCamDataGet = 0;
            lastCamDataGet = System.currentTimeMillis();
            Log4Cam.e(TAG, "Camera capture fps is " + mCameraFPS);
        }

        if (null != mPreviewDataProcessThread && null != mPreviewProcessHandler) {
            mPreviewProcessHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Analysis may see the frozen frame, while mCameraDataCallback always receives
                    // the live buffer.
                    byte[] data = rawDataProcess(yuvbuffer);
					faceFeatureDetect(data);
                    if (null != mCameraDataCallback)
                        mCameraDataCallback.onData(yuvbuffer);
                }
            });
        }
    }

	/**
	 * While frozen, the first frame seen is copied once and returned for every later call; after
	 * unfreezing the copy is dropped and the live buffer is returned.
	 */
	byte[] rawDataProcess(byte[] yuvBuffer) {
		if (isFreezingFrame) {
			if (originData == null)
				originData = Arrays.copyOf(yuvBuffer, yuvBuffer.length);
			return originData;
		}
		if (originData != null)
			originData = null;
		return yuvBuffer;
	}
	/**
	 * Runs body landmark detection with its own parameter object and publishes the converted
	 * bodies to CVBody; bodyLandmarkPostInfo is created once and reused.
	 */
	private void bodyLandDetect(byte[] yuvbuffer) {

		MMParamsInfo paramsInfo = new MMParamsInfo(5);
		mmFrame.setFormat(ImageFormat.NV21);
		mmFrame.setWidth(mrCoreParameters.previewVideoWidth);
		mmFrame.setHeight(mrCoreParameters.previewVideoHeight);
		mmFrame.setDataPtr(ByteBuffer.wrap(yuvbuffer).array());
		mmFrame.setDataLen(yuvbuffer.length);
		mmFrame.setStep_(mrCoreParameters.previewVideoWidth);
		paramsInfo.setRotateDegree(mrCoreParameters.videoRotation == 0 ? mCamera.getCameraRotation()
				: 270 - mrCoreParameters.videoRotation);
		paramsInfo.setRestoreDegree(mCamera.getCameraRotation());
		paramsInfo.setFlipedShow(mCamera.isFront());
		if (bodyLandmarkPostInfo==null)
			bodyLandmarkPostInfo = new BodyLandmarkInfo();
		BodyLandHelper.process(mmFrame, paramsInfo,bodyLandmarkPostInfo);
		
		CVBody.setBodys(BodyLandHelper.transBodyInfos(bodyLandmarkPostInfo));

	}

	/**
	 * Skips the frame when the previous one has not yet been taken by the render thread, so
	 * detection never outpaces rendering.
	 */
	private void faceFeatureDetect(byte[] yuvbuffer) {
		
		if (mFrameAvailable)
			return;
		if ((yuvbuffer == null))
			return;

		if (BodyLandHelper.isUseBodyLand()&& BodyLandHelper.rightHardware()) {
			bodyLandDetect(yuvbuffer);
		}
		if (mDofaceDetect) {

			doFaceDetect(yuvbuffer);
		} else {
			mmcvInfo.width = mrCoreParameters.previewVideoWidth;
			mmcvInfo.height = mrCoreParameters.previewVideoHeight;
			mmcvInfo.cameraDegree = mCamera.getCameraRotation();
			mmcvInfo.frameData = yuvbuffer;
			mmcvInfo.isFrontCamera = mCamera.isFront();
			long startTime = System.currentTimeMillis();
			updateYuv(yuvbuffer, mmcvInfo);
		}
	}

	/**
	 * Reports face presence to the listener on each call. With faces, it refocuses on the first
	 * face when the counter is a multiple of the interval. Without faces, it refocuses a front
	 * camera on the center after mNoFaceInterval frames in a row.
	 */
	private void adjustBrightness(MMCVInfo mcvInfo) {
		if (mcvInfo == null)
			return;
		int maxFaceCnt = mcvInfo.getMaxFaceCnt();
		if (mOnFaceDetectedListener != null) {
			boolean isFaceDetected = maxFaceCnt != 0;
			mOnFaceDetectedListener.onFaceDetected(isFaceDetected);
		}
		if (maxFaceCnt > 0) {

			// The counter starts at 0, so the first face frame focuses; with interval 100 it
			// climbs back to 100, is reset and focuses again, which gives one focus per 100 face
			// frames.
			if ((mFaceDetectTimes % mAdjustBrightnessInterval) == 0) {
				mFaceDetectTimes = 0;

				if (mcvInfo.height > 0 && mcvInfo.width > 0) {
					// The rectangle is read as x, y, width and height, so the right and bottom
					// edges are x + width and y + height.
					float[] origFaceRect = mcvInfo.getFaceAttributeInfo(0)
							.getOrigFaceRect();
					focusOnFace(mcvInfo.width, mcvInfo.height,
							origFaceRect[0], origFaceRect[1], origFaceRect[0]
									+ origFaceRect[2], origFaceRect[1]
									+ origFaceRect[3], 1.0f);
				}

			}
			mFaceDetectTimes++;
			mNoFaceTimes = 0;
		} else {
			mNoFaceTimes++;
			if (mNoFaceTimes == mNoFaceInterval) {
				mNoFaceTimes = 0;
				if (isFrontCamera()) {
					focusOnCenter();
				}
			}
		}
	}

	/**
	 * Clamps the face box to the preview, then maps it to the camera's [-1000, 1000] focus space.
	 * On a 640x480 preview, left 160 and right 480 map to -500 and 500, and top 120 maps to -500.
	 */
	private void focusOnFace(float previewWidth, float previewHeight,
			float left, float top, float right, float bottom, float centerMul) {

		// 限制在预览范围内，再转换到对焦坐标[-1000, 1000]

		float lt_x = left > 0 ? left : 0;
		float lt_y = top > 0 ? top : 0;
		float right_x = right > previewWidth ? previewWidth : right;
		float right_y = bottom > previewHeight ? previewHeight : bottom;

		Rect tmpRect = new Rect(
				(int) (lt_x * 2000f / previewWidth - 1000f),
				(int) (lt_y * 2000f / previewHeight - 1000f),
				(int) (right_x * 2000f / previewWidth - 1000f),
				(int) (right_y * 2000f / previewHeight - 1000f)
		);

		focusOnRect(tmpRect, null);
	}

	private void updateMMcvInfo(MMCVInfo mmcvInfo) {
		if (mFaceDetectFilter != null) {
			mFaceDetectFilter.setMMCVInfo(mmcvInfo);
		}
	}

	/**
	 * Copies one NV21 frame into the staging buffers and marks it available. It returns without
	 * copying if the last frame is still unconsumed or the buffer is shorter than a full frame.
	 * The buffers are reallocated whenever planerSize changes.
	 */
	private void updateYuv(byte[] yuvBuffer, MMCVInfo mmcvInfo) {
		synchronized (mFrameSyncObject) {
			if (mFrameAvailable) {
				return;
			} else if ((yuvBuffer == null)
					|| (yuvBuffer.length < planerSize * 3 >> 1)) {
				return;
			}
			if (mYByteBuffer == null
					|| (mYByteBuffer.capacity() != planerSize)) {
				mYByteBuffer = ByteBuffer.allocateDirect(planerSize);
			}

			if (mUVByteBufer == null
					|| (mUVByteBufer.capacity() != planerSize / 2)) {
				mUVByteBufer = ByteBuffer.allocateDirect(planerSize / 2);
			}

			try {
				mYByteBuffer.clear();
				mUVByteBufer.clear();
				mYByteBuffer.position(0);
				mUVByteBufer.position(0);
				mYByteBuffer.put(yuvBuffer, 0, planerSize);

				// NV21 stores the interleaved chroma right after the luma, so UV starts at
				// planerSize and is planerSize / 2 long.
				mUVByteBufer.put(yuvBuffer, planerSize, planerSize / 2);

				mYByteBuffer.position(0);
				mUVByteBufer.position(0);

				// Set only after both copies succeed; on an exception the flag stays false and the
				// frame is dropped.
				mFrameAvailable = true;
			} catch (Exception e) {
				return;
			}

			// 更新FaceDetect信息
			if (mmcvInfo != null) {
				updateMMcvInfo(mmcvInfo);
				XEFaceInfoHelper.setFaceInfo(mmcvInfo);
			}

			mFrameSyncObject.notifyAll();
		}

	}

	/**
	 * Owns every EGL context and the render. It prepares the render, signals prepare(), then
	 * loops: it creates surfaces and applies filters under syncObj, takes the next frame under
	 * mFrameSyncObject, and draws under mRenderSyncObject until quit is called.
	 */
	class ScreenRenderThread extends Thread {
		/**
		 * Read from mrCoreParameters when the thread is constructed; later changes do not affect a
		 * running thread.
		 */
		private final int TIMEOUT_MS = mrCoreParameters.threadPauseTimeForData;
		private boolean mThNeedExit = false;

		ScreenRenderThread(String name) {
			super(name);
		}

		public void quit() {
			synchronized (syncObj) {
				mThNeedExit = true;
			}
		}

		@Override
		public void run() {

			// On failure it still signals mInitSync, so prepare() does not block forever.
			if (!mRender.prepare(null, null)) {
				Log4Cam.e("Render prepare failed!");

				synchronized (mInitSync) {
					isRenderThreadInit = true;
					mInitSync.notifyAll();
				}
				return;
			}

			synchronized (mInitSync) {
				isRenderThreadInit = true;
				mInitSync.notifyAll();
			}

			do {
				long startTimer = System.currentTimeMillis();

				synchronized (syncObj) {
					if (isPreviewing)
						try {

							// Retried on each pass, so a surface that fails to build is attempted
							// again on the next loop.
							initScreenRender();
						} catch (Exception e) {
							// 创建显示画面失败。
							e.printStackTrace();

							try {
								if (mDummyScreen != null) {
									mDummyScreen.releaseEgl();
									mDummyScreen = null;
								}

								if (mEGLScreen != null) {
									mEGLScreen.releaseEgl();
									mEGLScreen = null;
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								mEGLScreen = null;
								mDummyScreen = null;
							}
						}

					// The codec surface exists only while recording; once recording stops it is
					// released and syncObj waiters are woken, ending stopRecording's wait early.
					if (isRecording) {
						initCodecRender();
					} else if (mCodecScreen != null) {
						mCodecScreen.releaseEgl();
						mCodecScreen = null;
						syncObj.notifyAll();
					}

					// Filter changes are applied here because selecting a filter must happen on
					// the GL thread.
					if (isSelecttingFilter) {
						switchFilters();
					}

				}

				synchronized (mFrameSyncObject) {
					if (!mFrameAvailable) {
						// 暂停一段时间
						try {
							// Waits at most TIMEOUT_MS, so the loop still checks the exit flag and
							// surface state when no frames arrive.
							mFrameSyncObject.wait(TIMEOUT_MS);
						} catch (InterruptedException ex) {

						}
					}

					// No new frame, so there is nothing to upload or draw this pass.
					if (!mFrameAvailable)
						continue;

					int frameLen = mrCoreParameters.previewVideoWidth
							* mrCoreParameters.previewVideoHeight;

					// When the preview size has changed, all four buffers are dropped.
					// mFrameAvailable stays set, so the next pass skips the wait and allocates
					// texture buffers at the new size.
					if (mYTextureByteBuffer != null
							&& frameLen != mYTextureByteBuffer.capacity()) {
						// 数据大小与当前预览尺寸不一样，释放缓冲区后重新分配
						mYTextureByteBuffer.clear();
						mYTextureByteBuffer = null;

						mUVTextureByteBufer.clear();
						mUVTextureByteBufer = null;

						mYByteBuffer.clear();
						mYByteBuffer = null;

						mUVByteBufer.clear();
						mUVByteBufer = null;
						continue;
					} else if (null == mYTextureByteBuffer && frameLen > 0) {
						mYTextureByteBuffer = ByteBuffer.allocate(frameLen);
						
						
					} 
					if (null == mUVTextureByteBufer && frameLen > 0) {
						mUVTextureByteBufer = ByteBuffer.allocate(frameLen / 2);

					}

					// The put calls copy the staging buffers from position 0, where updateYuv left
					// them, into the texture buffers.
					if (mYByteBuffer != null && mYTextureByteBuffer != null) {
						mYTextureByteBuffer.position(0);
						mYTextureByteBuffer.put(mYByteBuffer);
					}

					if (mUVByteBufer != null && mUVTextureByteBufer != null) {
						mUVTextureByteBufer.position(0);
						mUVTextureByteBufer.put(mUVByteBufer);
					}

					mYTextureByteBuffer.position(0);
					mUVTextureByteBufer.position(0);

					if (mUVTextureByteBufer != null
							&& mYTextureByteBuffer != null)
						// 必须在创建Egl/OpenGL得线程里面更新pipLine
						mRender.updatePipLine(mYTextureByteBuffer,
								mUVTextureByteBufer);


					// Cleared only after the copy, which lets updateYuv accept the next frame.
					mFrameAvailable = false;
				}

				synchronized (mRenderSyncObject) {
					try {
						rendingImage();
					} catch (Exception e) {
						e.printStackTrace();
						if (null != mOnErrorListener)
							mOnErrorListener.onError(null, -IMAGE_RENDER_ERR, 0);
					}
				}

			} while (!mThNeedExit);

			mRender.release();

			releaseEgl();

			MDLog.i("Render-client", "---render---");
		}

	}

	/**
	 * Creates the offscreen dummy context first; the screen surface is built against that context
	 * and only once a screen target has been given to startPreview.
	 */
	private void initScreenRender() {
		if (mDummyScreen == null) {
			mDummyScreen = new EGL14Wrapper();
			mDummyScreen.createDummyScreenEgl();
		}

		if (mEGLScreen == null && mDummyScreen != null
				&& mScreenTexture != null) {
			mEGLScreen = new EGL14Wrapper();
			mEGLScreen.createScreenEgl(mDummyScreen.mEGLContext, mScreenTexture);
		}
	}

    /**
     * Needs the dummy context and the encoder input surface from startRecording; it is built once
     * per recording.
     */
    private void initCodecRender() {
        if (mDummyScreen != null && mCodecScreen == null && mVideoCodecSurface != null) {
            mCodecScreen = new EGL14Wrapper();
            mCodecScreen.createMediaCodecEgl(mDummyScreen.mEGLContext, mVideoCodecSurface);
        }
    }

    /**
     * Starting from the count of 2, the first call drops to 1 and the second to 0 and clears the
     * flag; both return true, so two frames are skipped.
     */
    boolean checkSwitchCameraLostFrame() {
        if (mLostImageWhenSwithCamera) {
            --mLostImageCntWhenSwitchCamera;
            if (0 == mLostImageCntWhenSwitchCamera) {
                mLostImageWhenSwithCamera = false;
            }
            return true;
        } else
            return false;
    }

	/**
	 * summ and mediums are the screen and codec draw times in ms. Render fps is the frame count in
	 * each window of just over one second, and a full snapshot of rates and sizes goes to the
	 * preview-info listener on each call.
	 */
	protected void doStatusStatistics(final long summ, final long mediums) {
		if (lastRenderDataGet == 0)
			lastRenderDataGet = System.currentTimeMillis();
		totalRenderDataGet++;
		if (System.currentTimeMillis() - lastRenderDataGet > 1000) {
			mRenderFPS = totalRenderDataGet;
			totalRenderDataGet = 0;
			lastRenderDataGet = System.currentTimeMillis();
			
			Log4Cam.e(TAG, "Render fps is " + mRenderFPS);
		}

		if (null != mPreviewInfoListener) {
			if (previewInfo == null)
				previewInfo = new MultiRecorder.PreviewInfo();
			previewInfo.cameraFps = mCameraFPS;
			previewInfo.renderFPS = mRenderFPS;
			previewInfo.toScreenMs = summ;
			previewInfo.toCodecMs = mediums;
			previewInfo.inWidth = mrCoreParameters.encodeWidth;
			previewInfo.inHeight = mrCoreParameters.encodeHeight;
			previewInfo.realWidth = mrCoreParameters.previewVideoWidth;
			previewInfo.realHeight = mrCoreParameters.previewVideoHeight;
			previewInfo.aveProcessTime = mAveProcessTime;

			mPreviewInfoListener.onCameraInfo(previewInfo);
		}
	}

	/**
	 * 渲染与回显
	 */
	void rendingImage() {
		
		// Frames dropped after a camera switch are neither drawn nor counted in the statistics.
		if(checkSwitchCameraLostFrame()) {
			return;
		}

		long summ = System.currentTimeMillis();
		try {

			// The screen is skipped while a snapshot is being saved; the codec below is still
			// drawn.
			if (mEGLScreen != null && !renderNeedPause) {

				mEGLScreen.makeCurrent();
				mRender.setTimeStamp(System.currentTimeMillis());
				mRender.drawFrame(0);

				// Runs after drawFrame and before swapBuffer, so the snapshot reads the frame just
				// drawn.
				snapPicture();

				mEGLScreen.swapBuffer();

			}
			long time1 = System.currentTimeMillis() - summ;

			// The encoder gets the same frame through its own EGL surface after the screen is
			// done.
			if (mCodecScreen != null) {
				if (mrCoreParameters.encoderGopMode == 1)
					mMediaEncoder.setParams(bound);
				mCodecScreen.makeCurrent();
				mRender.drawCodecFrame();

                mCodecScreen.swapBuffer();
            }
            // Reports screen time and codec time in ms separately. A Throwable anywhere skips only
            // this frame and goes to the error listener.
            doStatusStatistics(time1, System.currentTimeMillis() - summ
                    - time1);

		} catch (Throwable t) {
			t.printStackTrace();
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(null, -IMAGE_RENDER_ERR, 0);
			}
			return;
		}
	}

	/**
	 * Releases the screen, codec and dummy surfaces in that order; an exception stops the
	 * remaining releases.
	 */
	private void releaseEgl() {
		try {

			if (null != mEGLScreen) {
				mEGLScreen.releaseEgl();
				mEGLScreen = null;
			}

			if (mCodecScreen != null) {
				mCodecScreen.releaseEgl();
				mCodecScreen = null;
			}

			if (mDummyScreen != null) {
				mDummyScreen.releaseEgl();
				mDummyScreen = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void setVisualSizeChangeListener(VisualSizeChangeListener listener) {
        this.visualSizeChangeListener = listener;
    }

    public void setOnRecordingStartedListener(MRecorderActions.OnRecordStartListener mOnRecordingStartedListener) {
        synchronized (syncObj) {
            this.mOnRecordingStartedListener = mOnRecordingStartedListener;
        }
    }

    public void setOnRecordingStopedListener(MRecorderActions.OnRecordStoppedListener mOnRecordingStoppedListener) {
        synchronized (syncObj) {
            this.mOnRecordingStoppedListener = mOnRecordingStoppedListener;
        }
    }

    public void setOnerrorListener(MRecorderActions.OnErrorListener listener) {
        this.mOnErrorListener = listener;
    }

    public void setMediaOutputPath(String path) {
        mMediaOutPath = path;
    }
    
    public String getMediaOutPath() {
    	return mMediaOutPath;
    }

	public void setFaceBeautiful(int beautyLevel) {
		// Only 1 enables the setting; any other value stores 0.
		if (beautyLevel==1) {
			mFaceBeautiful = 1;
		}else {
			mFaceBeautiful = 0;
		}
	}
	public boolean isFrontCamera() {
		return mCamera.isFront();
	}

	/**
	 * Keeps the previous face-detect filter when the new one is not one, unlike selectFilter. A
	 * filter that reports play status freezes analysis frames on status 0 and unfreezes on -1. The
	 * switch itself happens on the render thread.
	 */
	public void selectDetectFilter(BasicFilter mFilter) {
		if (mFilter instanceof FaceDetectInterface) {
			mFaceDetectFilter = (FaceDetectInterface) mFilter;
		}

		if (mFilter instanceof IVideoTrackTime) {
			mTimeTrackFilter = (IVideoTrackTime) mFilter;
		}

		if (mFilter instanceof IPlayStatusInterface) {
			((IPlayStatusInterface) mFilter).setPlayStatusChangeListener(new MStickerActions.onPlayStatusListener() {
				@Override
				public void onPlayStatusChanged(int status) {
					if(0 == status) {
						isFreezingFrame = true;
					}else if(-1 == status) {
						isFreezingFrame = false;
					}
				}

			});
		}

		switchFilterTo(mFilter);
	}

	/**
	 * 
	 * @param mFilter
     *            切换显示的滤镜
	 */
	public void selectFilter(final BasicFilter mFilter) {
		// Clears the face-detect target when the new filter does not implement
		// FaceDetectInterface, so updateYuv stops feeding detection data to the old filter.
		synchronized (syncObj) {
			if (mFilter instanceof FaceDetectInterface) {
				mFaceDetectFilter = (FaceDetectInterface) mFilter;
			} else {
				mFaceDetectFilter = null;
			}
			switchFilterTo(mFilter);
		}
	}
	
	public void addFilterToDestroy(BasicFilter filter) {
        mRender.addFilterToDestroy(filter);
    }

	/**
	 * Only records the request; switchFilters applies it on the render thread's next pass.
	 */
	private void switchFilterTo(BasicFilter mFilter) {
		synchronized (syncObj) {
			mSwitchFilter = mFilter;
			isSelecttingFilter = true;
		}
		
	}

	private void switchFilters() {
		synchronized (syncObj) {
			if (mRender != null && mSwitchFilter != null) {
                mRender.selectFilter(mSwitchFilter);
            }
			isSelecttingFilter = false;
		}
	}
	
	/**
	 * Sends the rectangle when it differs enough from the last one; a back camera receives every
	 * request regardless of the difference.
	 */
	public void focusOnRect(Rect focusReact, Camera.AutoFocusCallback afc) {
		if (mCamera != null) {
			boolean changed = needUpdateFocus(mFocusRect, focusReact);
			if (changed || !isFrontCamera()) {
				mFocusRect.set(focusReact);
				mCamera.focusOnRect(mFocusRect, afc);
			}
		}
	}


	/**
	 * True when width or height changes by more than FOCUS_THRESHOLD or any edge moves that far.
	 * From (0,0,0,0) to (-100,-100,100,100) the width grows by 200, so the result is true.
	 */
	private boolean needUpdateFocus(Rect orgRect, Rect newRect) {
		float orgWidth = orgRect.width();
		float orgHeight = orgRect.height();

		float newWidth = newRect.width();
		float newHeight = newRect.height();

		if (Math.abs(newWidth - orgWidth) > FOCUS_THRESHOLD
				|| Math.abs(newHeight - orgHeight) > FOCUS_THRESHOLD) {
			return true;
		}

		if (Math.abs(orgRect.left - newRect.left) > FOCUS_THRESHOLD
				|| Math.abs(orgRect.right - newRect.right) > FOCUS_THRESHOLD
				|| Math.abs(orgRect.top - newRect.top) > FOCUS_THRESHOLD
				|| Math.abs(orgRect.bottom - newRect.bottom) > FOCUS_THRESHOLD) {
			return true;
		}
		return false;
	}


	public int getRestoreDegree() {
		if (mCamera == null) {
			// With no camera, 90 degrees is returned.
			return 90;
		}
		return mCamera.getCameraRotation();
	}

	public int getRotateDegree() {

		// Uses the same rotation rule as doFaceDetect, so videoRotation 90 gives 180.
		if (mrCoreParameters == null
				|| mrCoreParameters.videoRotation == 0)
			return getRestoreDegree();
		else {
			return (270 - mrCoreParameters.videoRotation);
		}
	}

	private void focusOnCenter() {
		if (mCamera != null) {
			// A 200-unit square at the middle of the [-1000, 1000] focus space.
			focusOnRect(new Rect(-100, -100, 100, 100), null);
		}
	}

	public void setOnCameraSetListener(ICamera.onCameraSetListener listener) {
		if (mCamera != null) {
			mCamera.setOnCameraSetListener(listener);
		}
	}

    /**
     * Fits the preview size to the visual size for the camera's rotation, stores it as videoWidth
     * and videoHeight, and passes it to the render. The visual-size listener is told this size
     * when the render later reports a surface change.
     */
    public Size updateVisualSize() {
        synchronized (syncObj) {
			final Size size = CameraUtil.rescalAspectRatio(new Size(mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight), mCamera.getCameraRotation(), new Size(mrCoreParameters.visualWidth, mrCoreParameters.visualHeight), false);

            mrCoreParameters.videoWidth = size.getWidth();
            mrCoreParameters.videoHeight = size.getHeight();
            mRender.setOnSurfaceChangedListener(new BasicRender.SurfaceChangedListener() {
                @Override
                public void onSurfaceChanged() {
                    if (null != visualSizeChangeListener) {
                        visualSizeChangeListener.onVisualSizeChanged(size.getWidth(), size.getHeight());
                    }
                }
            });

            mRender.updateRenderSize(size, mCamera.isFront(), mCamera.getCameraRotation());
            return size;
        }
    }

	public void setDrawPointerDebug(boolean isDraw) {
		drawPointerDebug = isDraw;
	}

	public void setCheckParameterListener(OnParameterChangedListener listener) {
		this.checkParameterListener = listener;
	}

    public void setCameraDataCallback(ICamera.ICameraDataCallback cameraDataCallback) {
        this.mCameraDataCallback = cameraDataCallback;
    }

	/**
     * 设置人脸监测回调
	 * @param mOnFacedetectedListener 回调
	 */
	public void setOnFaceDetectedListener(MRecorderActions.OnFacedetectedListener mOnFacedetectedListener) {
		this.mOnFaceDetectedListener = mOnFacedetectedListener;
	}
	
	/**
	 * 获得摄像头采集帧率
	 */
	public int getCameraFPS() {
		return mCameraFPS;
	}
	
	/**
	 * 获得渲染帧率
	 */
	public int getRenderFPS() {
		return mRenderFPS;
	}
	
	/**
	 * Refocuses on the center even when the restart fails; a failure is reported as -303.
	 */
	public boolean resetCamera(int previewTextureId, MRConfig mRConfig) {
        synchronized (syncObj) {
             mCamera.resetCamera(previewTextureId, mRConfig);
             boolean result = mCamera.startPreview(mCameraTexture);
             focusOnCenter();
             if (!result) {
                 if (null != mOnErrorListener)
                     mOnErrorListener.onError(null, -CAMERA_INIT_ERR, 0);
                 return false;
             }
            return true;
        }
    }

	private void saveBitmap(Bitmap bitmap, String filepath) throws IOException {
		BitmapPrivateProtocolUtil.saveBitmap(bitmap, filepath);
	}

	/**
	 * The listener receives 0 with no exception on success, or -1 with the exception.
	 */
	private void saveSnapPicture(Bitmap bitmap, String path) {
		try {
			saveBitmap(bitmap, path);
			if (takePhotoListener != null) {
				takePhotoListener.onTakePhotoComplete(0, null);
			}
		} catch (Exception e) {
			if (takePhotoListener != null) {
				takePhotoListener.onTakePhotoComplete(-1, e);
			}
		}
	}

	/**
	 * One-shot: the flag is cleared whether or not the capture worked. The bitmap is saved on a
	 * new thread, and screen drawing stays paused until that save ends.
	 */
	private void snapPicture() {
		if (needSnapPicture) {
			try {
				/*先暂停渲染数据*/
				renderNeedPause = true;
				Bitmap bitmap = mRender.snapPicture(mrCoreParameters.videoRotation);
				new Thread(new Runnable() {
					@Override
					public void run() {
						saveSnapPicture(bitmap, snapPicturePath);
						renderNeedPause = false;
					}
				}, "SnapPicture" + StringUtil.getRandomString()).start();
			} catch (Exception e) {
				/*截屏失败，继续渲染数据*/
				renderNeedPause = false;
				if (takePhotoListener != null) {
					takePhotoListener.onTakePhotoComplete(-1, e);
				}
			}
			needSnapPicture = false;
		}
	}

	/**
	 * 拍照
	 * @param saveFilePath
	 * 保存路径
	 */
	public void snapPicture(String saveFilePath) {
		// Only queues the request; the next screen frame drawn on the render thread captures it.
		snapPicturePath = saveFilePath;
        needSnapPicture = true;
	}

	private MRecorderActions.OnTakePhotoListener takePhotoListener;

	/**
	 * 设置拍照回调
	 * @param listener 回调
	 */
	public void setTakePhotoListener(MRecorderActions.OnTakePhotoListener listener) {
		takePhotoListener = listener;
	}

	/**
	 * 	设备是否支持手电筒常亮模式
	 */
	public boolean isSupportFlashOnMode() {
		if (mCamera != null) {
			return mCamera.isSupportFlashTorchMode();
		}
		return false;
	}

	/**
	 * 	设备是否支持手电筒自动模式
	 */
	public boolean isSupportFlashAutoMode() {
		if (mCamera != null) {
			return mCamera.isSupportFlashAutoMode();
		}
		return false;
	}

	/**
	 * 	设置闪光灯模式。一般使用<code>mVideoClient.setFlashMode(Camera.Parameters.FLASH_MODE_ON)</code>或者
	 * 	<code>mVideoClient.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO)</code>
	 * @param mode
	 * 	使用<code>Camera.Parameters</code>
	 */
	public void setFlashMode(String mode) {
		if (mCamera != null) {
			/* on 模式按常亮处理 */
			if (Camera.Parameters.FLASH_MODE_ON.equals(mode)) {
				mCamera.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			} else {
				mCamera.setFlashMode(mode);
			}

		}
	}
	
	/**
	 * Sizes the array from available() and fills it with one read; returns null when the file
	 * cannot be opened or read.
	 */
	private byte[] getRawDataFromFile(String filePath) {
		byte[] rawData = null;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(filePath);
			rawData = new byte[fileInputStream.available()];
			fileInputStream.read(rawData);
			fileInputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rawData;
	}
	
	/**
	 * 
	 * 设置当前设备为萌宠模式（或者人模式，具体算法参考具体模型）
	 * @param enableDigimonMode 是否开启萌宠模式,true开启,false关闭
	 * @param modelPath 	模型文件
	 * @param weightsPath 权重文件
	 * @param configPath 	参数文件
	 */
	public boolean setDigimonMode(boolean enableDigimonMode, String modelPath, String weightsPath, String configPath) {
		// The pet recognizer is created only once, while none exists. Returns the model-load
		// result, and false when disabling, when a recognizer already exists or when the model
		// file cannot be read.
		isDigimonMode = enableDigimonMode;
		if (null == faceRecog4Pet && isDigimonMode) {
			faceRecog4Pet = new FaceRecog4Pet();

			byte[] rawModelData = getRawDataFromFile(modelPath);
			byte[] rawWeightsData = getRawDataFromFile(weightsPath);
			byte[] rawConfigData = getRawDataFromFile(configPath);

			if (null != rawModelData) {
				return faceRecog4Pet.loadModel(rawModelData, rawWeightsData, rawConfigData);
			}
		}
		return false;
	}
	
	public void setNeedFeatureData(boolean isNeedFeatureData) {
		this.needFeatureData = isNeedFeatureData;
	}

	public void setOnFeatureDetectedListener(MRecorderActions.OnFeatureDetectedListener onFeatureDetectedListener) {
	    this.onFeatureDetectedListener = onFeatureDetectedListener;
	}
	
	/**
	 * 开启或关闭表情检出功能
	 * @param isActive 是否开启表情检出
	 */
	public void setFaceExpressionDetectSwitch(boolean isActive) {
		this.isActiveFaceExpressionDetect = isActive;
	}
	
	/**
	 * 开启预览帧率信息监听
	 * @param listener 监听
	 */
	public void setPreviewInfoListener(MultiRecorder.cameraPreviewInfo listener) {
		this.mPreviewInfoListener = listener;
	}
	
	public void setOnEncodeSizeChangeListener(MRecorderActions.OnEncodeSizeChangeListener l) {
		this.onEncodeSizeChangeListener = l;
	}

	public void setGestureDetector(Boolean permision){}

    /**
     * Returns value bounded to [temp_min, temp_max], with the upper bound checked first.
     */
    private int clamp(int value, int temp_min, int temp_max) {
		if (value > temp_max)
			return temp_max;
		if (value < temp_min)
			return temp_min;
		return value;
	}

	public void  setSegmentDetect(boolean enable) {
	}

	private ImageProcessManager imageProcessManager;

	private FaceRig mFaceRig;

	private VideoProcessor mVideoProcessor;

	private BodyLandmarkInfo bodyLandmarkPostInfo;

	/**
	 * 设置模型包下载监听
	 * @param mmcvModelUploadListener 监听
	 */

	public void setMmcvModelUploadListener(MRecorderActions.OnMMCVModelUploadListener mmcvModelUploadListener) {
		if (imageProcessManager != null) {
			imageProcessManager.setMmcvModelUploadListener(mmcvModelUploadListener);
		}
	}
	/**
	 * 设置瑕疵监测监听
	 * @param barenessCheckListener 监听
	 */
	public void setOnBarenessCheckListener(MRecorderActions.OnBarenessCheckListener barenessCheckListener) {
		if (imageProcessManager != null) {
			imageProcessManager.setOnBarenessCheckListener(barenessCheckListener);
		}
	}

	/**
	 * 设置瑕疵包上传监听
	 * @param barenessUploadListener 监听
	 */
	public void setBarenessUploadListener(MRecorderActions.OnMMCVModelUploadListener barenessUploadListener) {
		if (imageProcessManager != null) {
			imageProcessManager.setBarenessUploadListener(barenessUploadListener);
		}
	}

	/**
	 * 数据循环池初始化
	 * @param batchPath 数据循环池文件夹
	 * @param suffix batch后缀
	 * @param imgCapacity 图片文件容量
	 */
	public void setDataRecycleModel(String batchPath, String suffix, int imgCapacity) {
		if (batchPath != null && suffix !=null && imageProcessManager != null) {
			imageProcessManager.initDataRecycle(batchPath, suffix, imgCapacity);
		}
	}

	/**
	 * 设置瑕疵检测模型文件夹路径
	 * @param modelPath 模型文件夹
	 */
	public void setBarenessDetectModel(String modelPath) {
		barenessModelPath = modelPath;
	}

	/**
	 * 设置瑕疵图片上传路径
	 * @param barenessUploadPath 瑕疵图片上传路径
	 */
	public void setBarenessImagePath(String barenessUploadPath) {
		barenessImagePath = barenessUploadPath;
		if (imageProcessManager != null) {
			imageProcessManager.setBarenessUploadFilePath(barenessImagePath);
		}
	}

	/**
	 * 设置人脸检测模型文件
	 * @param modelPathList 人脸检测和识别模型文件路径
	 */
	public void setFaceDetectModelPath(List<String> modelPathList) {
		// Marks the model for reloading; doFaceDetect loads it on the next frame that has exactly
		// two paths.
		faceDetectModelPath = modelPathList;
		isNeedLoadModel = true;
	}

	/**
	 * 开启精准眼睛分割
	 */
	public void setEyeClassicSwitch(boolean isOpen) {
		isEyeClassicSwitch = isOpen;
	}

}
