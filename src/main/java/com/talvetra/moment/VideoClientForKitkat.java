/*
 * Runs a camera preview-and-record pipeline. Camera frames arrive through onData and are posted to
 * a preview-processing thread, which can run face processing through VideoProcessor and then
 * copies each NV21 frame into shared Y and UV buffers guarded by mFrameSyncObject. A RenderThread
 * started in prepare waits on that monitor, uploads the planes into the renderer and draws each
 * frame to the screen EGL surface and, while recording, to the encoder's input surface. syncObj
 * guards the camera, preview, recording and filter state that the caller and the render thread
 * share. The calls run in the order prepare, startPreview, startRecording and stopRecording, then
 * stopPreview or release.
 */
package com.talvetra.moment;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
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
import com.core.glcore.cv.MMCVInfo;
import com.core.glcore.cv.MMFrameInfo;
import com.core.glcore.cv.MMParamsInfo;
import com.core.glcore.gl.EGL10Wrapper;
import com.core.glcore.util.CameraUtil;
import com.core.glcore.util.Log4Cam;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.mediautils.AudioRecorderWrapper;
import com.talvetra.moment.mediautils.MediaEncoderWrapper;
import com.talvetra.moment.model.VideoFragment;
import com.talvetra.moment.render.CameraInputRender;
import com.welnotec.videoprocessor.VideoProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import project.android.imageprocessing.filter.BasicFilter;

import unnamed.VideoFrame;

/**
 * Registers with the camera as its data callback, so every preview frame enters through onData on
 * the camera's thread.
 */
public class VideoClientForKitkat extends VideoClient implements ICamera.ICameraDataCallback {
	private final String TAG = "VideoClient";

	/**
	 * Error codes are passed negated as the second argument of OnErrorListener.onError, for
	 * example -303 when the camera preview cannot start.
	 */
	private final int AUDIO_ERROR = 302;

	private final int CAMERA_INIT_ERR = 303;

	private final int IMAGE_RENDER_ERR = 305;
	/**
	 * Limit in focus units (range -1000 to 1000) used by needUpdateFocus: on the front camera, a
	 * new focus rectangle is skipped unless its size or some edge differs by more than this.
	 */
	private final int FOCUS_THRESHOLD = 150;
	/**
	 * Guards camera, preview, recording and filter-switch state. The render thread takes it once
	 * per loop, and stopRecording waits on it so the render thread can release the codec surface.
	 */
	final Object syncObj = new Object();
	MRCoreParameters mrCoreParameters;
	/**
	 * prepare waits on this monitor until RenderThread sets isRenderThreadInit.
	 */
	private final Object mInitSync = new Object();
	/**
	 * Serializes the worker threads started by startRecording, so only one can build an encoder at
	 * a time.
	 */
	private final Object mCodecSyn = new Object();
	/**
	 * 切换相机之后需要丢弃的帧数
	 */
	private final int LOST_FRAME_CNT_WHEN_SWITCH_CAMERA = 2;
	/**
	 * Guards mFrameAvailable and the Y/UV buffers, which the preview thread writes in updateYuv
	 * and the render thread reads.
	 */
	private final Object mFrameSyncObject = new Object();
	/**
	 * The same audio buffer size is passed to the audio recorder and to the encoder's audio setup.
	 */
	private int mAudiobufferSize = 1024;
	// UI线程中知道的状态，用于控制整个管道的开启
	boolean isPreviewing = false;
	private boolean isRecording = false;
	private boolean isSelecttingFilter = false;
	private Surface mVideoCodecSurface = null;
	private MediaEncoderWrapper mMediaEncoder = null;
	private AudioRecorderWrapper mAudioMediaRecord = null;
	private String mMediaOutPath = null;
	private MRecorderActions.OnRecordStartListener mOnRecordingStartedListener = null;
	private MRecorderActions.OnRecordStoppedListener mOnRecordingStoppedListener = null;
	private MRecorderActions.OnFacedetectedListener mOnFaceDetectedListener = null;
	MRecorderActions.OnErrorListener mOnErrorListener = null;
	private BasicFilter mSwitchFilter = null;
	private FaceDetectInterface mFaceDetectFilter = null;
	private Bundle bound = new Bundle();
	SurfaceTexture mCameraTexture;
	protected Object mScreenTexture;
	private ByteBuffer mYTextureByteBuffer = null;
	private ByteBuffer mUVTextureByteBufer = null;
	/**
	 * True while a copied frame waits for the render thread. New camera frames are dropped until
	 * the render thread clears it.
	 */
	private Boolean mFrameAvailable = false;
	/**
	 * Set by switchCamera. checkSwitchCameraLostFrame then skips the next
	 * LOST_FRAME_CNT_WHEN_SWITCH_CAMERA renders and counts down this counter.
	 */
	private Boolean mLostImageWhenSwithCamera = false;
	private int mLostImageCntWhenSwitchCamera = LOST_FRAME_CNT_WHEN_SWITCH_CAMERA;

	private RenderThread mRenderThread = null;
	EGL10Wrapper mEGLScreen = null;
	EGL10Wrapper mDummyScreen = null;
	EGL10Wrapper mCodecScreen = null;
	HandlerThread mPreviewDataProcessThread = null;
	Handler mPreviewProcessHandler = null;
	private boolean mDofaceDetect = false;
	private float mFaceThinScale = 0.0f;
	private float mFaceEyeScale = 0.0f;
	/**
	 * Passed to VideoProcessor as the warp type. setWarpFaceType stores 9 when given 1.
	 */
	private int mAwlFaceType = 1;
	private int mFaceBeautiful = 0;
	/**
	 * lastCamDataGet and totalCamDataGet form a window of about one second from which onData
	 * derives mCameraFPS.
	 */
	private long lastCamDataGet = 0;
	private int totalCamDataGet = 0;
	private int totalLagDataGet = 0;
	private boolean isRenderThreadInit = false;
	private boolean drawPointerDebug = false;

	private boolean renderNeedPause = false;
	/**
	 * Zero turns off focusing on faces. A value n focuses on the face once every n frames that
	 * contain a face.
	 */
	private int mAdjustBrightnessInterval = 0;
	/**
	 * After this many frames in a row with no face, the front camera refocuses on the center.
	 */
	private int mNoFaceInterval = 100;
	//默认中心对焦
	public boolean isFocusOnCenter = false;
	private boolean isSwitched = false;
	/**
	 * The last focus rectangle sent to the camera, in -1000..1000 coordinates. needUpdateFocus
	 * compares new requests against it.
	 */
	private Rect mFocusRect = new Rect(0, 0, 0, 0);
	private int mFaceDetectTimes = 0;
	private int mNoFaceTimes = 0;
	/**
	 * Time of the last camera switch. onData recenters focus once more than 1000 ms have passed.
	 */
	private long mSwitchCameraTime;
	/**
	 * 渲染GOP内统计相关
	 */
	private int totalRenderDataGet = 0;
	private long lastRenderDataGet = 0;
	/**
	 * Frames rendered in the last window of more than one second, 20 until the first window ends.
	 * startRecording uses it as the encoder frame rate when encoderGopMode is not 0.
	 */
	private int mRenderFPS = 20;
	private int mCameraFPS = 20;
	private boolean isRenderGopBegin = true;
	private boolean isCameraGopBegin = true;
	/**
	 * Set by snapPicture(String) and used up by the render thread in snapPicture(), which takes
	 * the snapshot from the next drawn screen frame.
	 */
	private boolean needSnapPicture = false;
	private String snapPicturePath = null;
	private MRecorderActions.OnTakePhotoListener takePhotoListener;
	private VideoClient.VisualSizeChangeListener visualSizeChangeListener;
	// 用于Nv21转Yuv
	private ByteBuffer mYByteBuffer;
	private ByteBuffer mUVByteBufer;
	private VideoProcessor mVideoProcessor;
	ICamera mCamera;
	CameraInputRender mRender;

	/**
	 * The superclass gets null. The camera and renderer are built from coreParameters.
	 */
	public VideoClientForKitkat(MRCoreParameters coreParameters) {
		super(null);
		initInternalParamter(coreParameters);
	}

	/**
	 * Replaces the camera and renderer with new instances and resets the preview and recording
	 * flags.
	 */
	public void initInternalParamter(MRCoreParameters coreParameters) {
		mrCoreParameters = coreParameters;
		mCamera = new MCamera(mrCoreParameters);
		mRender = new CameraInputRender(mrCoreParameters);
		isPreviewing = false;
		isRecording = false;
	}

	/**
	 * Detaches the frame callback first, so no new frames are posted during teardown. Recording
	 * stops before preview. The nested lock on syncObj lets stopRecording's wait still release the
	 * monitor to the render thread.
	 */
	public void release() {
		synchronized (syncObj) {
			if (mCamera != null) {
				mCamera.setCameraDataCallback(null);
				mCamera.stopPreview();
			}
			if (mRender != null) {
				stopRecording();
				stopPreview();
			}
		}
	}

	/**
	 * Fails without side effects if the camera cannot be prepared. Otherwise it starts the render
	 * thread once and blocks until that thread finishes renderer setup, whether setup succeeds or
	 * fails.
	 */
	public boolean prepare(int mCameraId, MRConfig mrConfig) {
		synchronized (syncObj) {
			if (!mCamera.prepare(mCameraId, mrConfig)) {
				Log4Cam.e("Camera prepare Failed!");
				return false;
			}
			mCamera.setCameraDataCallback(this);
			mFocusRect = new Rect();
			focusOnCenter();
			if (mRenderThread == null) {
				mRenderThread = new RenderThread("RenderThread2");
				mRenderThread.start();
				// The render thread may have set the flag before this point. Checking it under the
				// same monitor prevents waiting for a notify that has already happened.
				synchronized (mInitSync) {
					try {
						if (isRenderThreadInit) {
							mInitSync.notifyAll();
						} else
							mInitSync.wait();
					} catch (InterruptedException e) {
						Log4Cam.e(e.getMessage());
					}
				}
			}
			// Sets the output video size from the preview size, the visual size and the camera
			// rotation. updateVisualSize later recomputes these fields with another helper.
			Size size = CameraUtil.reScaleSize(new Size(mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight), new Size(mrCoreParameters.visualWidth, mrCoreParameters.visualHeight), mCamera.getCameraRotation());
			mrCoreParameters.videoWidth = size.getWidth();
			mrCoreParameters.videoHeight = size.getHeight();
			mrCoreParameters.cameraDataRotation = mCamera.getCameraRotation();
			// "request-sync" is MediaCodec's key for asking for a sync frame. rendingImage sends
			// this bundle before each codec frame when encoderGopMode is 1.
			bound.putInt("request-sync", MediaCodec.BUFFER_FLAG_SYNC_FRAME);
			Log4Cam.d(TAG, Build.MODEL);
			return true;
		}
	}

	/**
	 * Switches to another camera and restarts the preview on the existing camera texture. A start
	 * failure and an exception are both reported as -303. On success it records the switch time,
	 * so onData recenters focus after one second, and it arms the two-frame drop.
	 */
	public boolean switchCamera(int mCameraId, MRConfig mrConfig) {
		synchronized (syncObj) {
			mCamera.switchCamera(mCameraId, mrConfig);
			updateVisualSize();
			boolean useCamera;
			try {
				useCamera = mCamera.startPreview(mCameraTexture);
			} catch (Exception e) {
				e.printStackTrace();
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(null, -CAMERA_INIT_ERR, 0);
				}
				return false;
			}
			if (!useCamera) {
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(null, -CAMERA_INIT_ERR, 0);
				}
				return false;
			}
			mSwitchCameraTime = System.currentTimeMillis();
			isSwitched = true;
			mLostImageWhenSwithCamera = true;
			mLostImageCntWhenSwitchCamera = LOST_FRAME_CNT_WHEN_SWITCH_CAMERA;
			return true;
		}
	}

	/**
	 * Does nothing while already previewing. If the camera cannot start, it reports -303 and
	 * leaves isPreviewing false, so a later call can retry.
	 */
	public void startPreview(Object obj) {
		synchronized (syncObj) {
			if (isPreviewing) {
				return;
			}
			mScreenTexture = obj;
			mCameraTexture = mRender.createTexture();
			updateVisualSize();
			boolean useCamera = mCamera.startPreview(mCameraTexture);
			if (!useCamera) {
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(null, -CAMERA_INIT_ERR, 0);
				}
				return;
			}
			// Frame processing runs on this handler thread, so the camera callback in onData
			// returns at once.
			mPreviewDataProcessThread = new HandlerThread("previewDataProcess");
			mPreviewDataProcessThread.start();
			mPreviewProcessHandler = new Handler(mPreviewDataProcessThread.getLooper());
			int sampleAudioRate = mrCoreParameters.audioRecoderSampleRate;
			int channelConfig = mrCoreParameters.audioRecoderChannelConfig;
			int bitPerSample = 16;
			int bps = mrCoreParameters.audioBitrate;
			mAudioMediaRecord = new AudioRecorderWrapper();
			// Audio capture starts with the preview, using 16-bit samples, so startRecording can
			// check capture status and attach the encoder later.
			mAudioMediaRecord.openRecorderDevice(sampleAudioRate, bitPerSample, channelConfig, mAudiobufferSize);

			mAudioMediaRecord.startRecording();

			isPreviewing = true;
		}
	}

	/**
	 * Does nothing unless previewing. RenderThread.quit only sets a flag, so the thread finishes
	 * its current iteration and then releases the renderer and EGL on its own thread. Clearing
	 * mRenderThread lets the next prepare start a new one.
	 */
	public void stopPreview() {
		synchronized (syncObj) {
			if (!isPreviewing) {
				return;
			}
			if (mCamera != null) {
				mCamera.stopPreview();
			}
			if (mAudioMediaRecord != null) {
				mAudioMediaRecord.stopRecording();
				mAudioMediaRecord.releaseRecoding();
				mAudioMediaRecord = null;
			}
			if (mRenderThread != null) {
				mRenderThread.quit();
				mRenderThread = null;
			}
			if (mPreviewDataProcessThread != null) {
				mPreviewDataProcessThread.quit();
			}
			mScreenTexture = null;
			isPreviewing = false;
			if (mVideoProcessor != null) {
				mVideoProcessor.release();
				mVideoProcessor = null;
			}
		}
	}

	/**
	 * Returns at once. The encoder is built on a new thread and the result arrives through
	 * OnRecordStartListener. It needs startPreview first, because without the audio recorder it
	 * reports -302, as it does when the capture status check fails.
	 */
	public void startRecording() {
		if (mAudioMediaRecord != null) {
			if (!mAudioMediaRecord.checkAudioCaptureStatus()) {
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(null, -AUDIO_ERROR, 0);
				}
				return;
			}
			new Thread(new Runnable() {
				@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
				@Override
				public void run() {
					synchronized (mCodecSyn) {
						if (isRecording) {
							return;
						}
						int coderWidth = mrCoreParameters.encodeWidth;
						int coderHeight = mrCoreParameters.encodeHeight;
						int videoFPS = mrCoreParameters.videoFPS;
						int videoBitrate = mrCoreParameters.videoBitrate;
						int videoRotation = mrCoreParameters.videoRotation;
						int sampleAudioRate = mrCoreParameters.audioRecoderSampleRate;
						int channelConfig = mrCoreParameters.audioRecoderChannelConfig;
						int bitPerSample = 16;
						int bps = mrCoreParameters.audioBitrate;
						int coderfps = 0;
						// Mode 0 uses the configured rate, with 0 becoming 30. Other modes use the
						// measured render rate with a floor of 10: a measured 7 becomes 10, and 24
						// stays 24.
						if (mrCoreParameters.encoderGopMode == 0) {
							if (videoFPS == 0) {
								videoFPS = 30;
							}
							coderfps = videoFPS;
						} else {
							coderfps = mRenderFPS >= 10 ? mRenderFPS : 10;
						}

						mMediaEncoder = new MediaEncoderWrapper();
						mMediaEncoder.setOutputFilePath(mMediaOutPath);
						mMediaEncoder.setVideoInfo(coderWidth, coderHeight, coderfps, videoBitrate, 1, videoRotation, MediaEncoderWrapper.VIDEO_MEDIA_SRC_TYPE_SURFACE);
						mMediaEncoder.setAudioInfo(sampleAudioRate, bitPerSample, channelConfig, bps, mAudiobufferSize);
						// On failure the encoder is stopped and discarded, and the listener gets
						// false, while isRecording stays false.
						if (!mMediaEncoder.startEncoding()) {
							Log4Cam.e(TAG, "Start encoding error !");
							mMediaEncoder.stopEncoding();
							mMediaEncoder = null;
							if (mOnRecordingStartedListener != null)
								mOnRecordingStartedListener.onRecordStarted(false);
							return;
						}
						// The render thread's initCodecRender uses this surface once isRecording
						// becomes true.
						mVideoCodecSurface = mMediaEncoder.getVideoCodecSurface();
						if (mAudioMediaRecord != null) {
							// Audio frames go from the recorder's callback straight into the
							// current encoder. The null check covers frames arriving after
							// stopRecording clears mMediaEncoder.
							mAudioMediaRecord.setOnFrameAvailabelCallback(new AudioRecorderWrapper.OnAudioFrameAvailabel() {
								@Override
								public void onAudioFrameAvailable(PacketData data) {
									if (mMediaEncoder != null) {
										mMediaEncoder.feedingAudioData(data);
									}
								}
							});
						}

						if (mOnRecordingStartedListener != null) {
							mOnRecordingStartedListener.onRecordStarted(true);
						}
						// Set last, after the encoder and its surface exist, so the render thread
						// never tries to build the codec EGL surface without them.
						isRecording = true;
						recordStartTime = SystemClock.uptimeMillis();
					}
				}
			}).start();
		} else {
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(null, -AUDIO_ERROR, 0);
			}
		}
	}

	private long recordStartTime;

	/**
	 * Returns null if not recording. Clearing isRecording and then waiting up to 200 ms releases
	 * syncObj, so the render thread can release the codec EGL surface and call notifyAll before
	 * the encoder stops.
	 */
	public VideoFragment stopRecording() {
		synchronized (syncObj) {
			try {
				if (!isRecording) {
					return null;
				}
				isRecording = false;
				syncObj.wait(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The audio callback is detached before the encoder stops, so no more audio reaches
			// it.
			if (mAudioMediaRecord != null) {
				mAudioMediaRecord.setOnFrameAvailabelCallback(null);
			}

			if (mMediaEncoder != null) {
				mMediaEncoder.stopEncoding();
				mMediaEncoder = null;
			}
			if (mOnRecordingStoppedListener != null) {
				mOnRecordingStoppedListener.onRecordStopped();
			}
		}
		// The duration is uptime since recording started. For example, a start at 10000 ms and a
		// stop at 15500 ms give 5500.
		VideoFragment fragment = new VideoFragment();
		fragment.setVideoPath(mMediaOutPath);
		fragment.setDuration(SystemClock.uptimeMillis() - recordStartTime);
		return fragment;
	}

	public void setFaceEyeScale(float balience) {
		mFaceEyeScale = balience;
	}

	/**
	 * A type of 1 is stored as 9. Every other value is stored as given.
	 */
	public void setWarpFaceType(int type) {
		if (type == 1) {
			type = 9;
		}

		this.mAwlFaceType = type;
	}

	public void setFaceThinScale(float balience) {
		mFaceThinScale = balience;
	}

	public void setDoFaceDetected(boolean dodetect) {
		mDofaceDetect = dodetect;
	}

	/**
	 * Negative values are ignored. Zero turns off face-driven focusing in adjustBrightness.
	 */
	public void setAdjustBrightnessInterval(int interval) {
		if (interval < 0) {
			return;
		}
		this.mAdjustBrightnessInterval = interval;
	}

	/**
	 * Counts frames per window. The first frame starts a window, and a frame arriving more than
	 * 1000 ms after the window start stores the count, including that frame, as mCameraFPS. So 25
	 * frames with the last at 1010 ms give 25. The frame that ends a window starts the next but is
	 * not counted in it.
	 */
	@Override
	public void onData(final byte[] framedata) {
		totalCamDataGet = totalCamDataGet + 1;
		if (lastCamDataGet == 0) {
		} else {
			long interval = System.currentTimeMillis() - lastCamDataGet;

			if (interval > 1000) {
				mCameraFPS = totalCamDataGet;
				isCameraGopBegin = true;
				totalCamDataGet = 0;
				lastCamDataGet = 0;
			}
		}
		// isFocusOnCenter is cleared so that focusOnCenter does not skip the one-time recenter
		// after a switch.
		if (System.currentTimeMillis() - mSwitchCameraTime > 1000 && isSwitched) {
			isSwitched = false;
			isFocusOnCenter = false;
			focusOnCenter();
		}
		if (isCameraGopBegin) {
			lastCamDataGet = System.currentTimeMillis();
			isCameraGopBegin = false;
		}
		if (mPreviewDataProcessThread != null && mPreviewProcessHandler != null) {
			mPreviewProcessHandler.post(new Runnable() {
				@Override
				public void run() {
					// Drops the frame if the render thread has not taken the previous one. This
					// repeats the check in updateYuv, but before any face processing runs.
					if (mFrameAvailable || framedata == null) {
						return;
					}

					if (checkParameterListener != null) {
						checkParameterListener.onParameterChanged();
					}

					if (mDofaceDetect) {
						long s = System.currentTimeMillis();
						MMFrameInfo frameInfo = new MMFrameInfo();
						MMParamsInfo paramsInfo = new MMParamsInfo();
						MMCVInfo retInfo = new MMCVInfo();
						frameInfo.setFormat(ImageFormat.NV21);
						frameInfo.setWidth(mrCoreParameters.previewVideoWidth);
						frameInfo.setHeight(mrCoreParameters.previewVideoHeight);
						// wrap(...).array() returns framedata itself, so the processor reads the
						// camera's own buffer.
						frameInfo.setDataPtr(ByteBuffer.wrap(framedata).array());
						frameInfo.setDataLen(framedata.length);
						// A videoRotation of 0 uses the camera's rotation. Any other value gives
						// 270 minus it, so 90 gives 180.
						int videoRotation = 0;
						if (mrCoreParameters.videoRotation == 0) {
							videoRotation = mCamera.getCameraRotation();
						} else {
							videoRotation = 270 - mrCoreParameters.videoRotation;
						}
						paramsInfo.setRotateDegree(videoRotation);
						paramsInfo.setRestoreDegree(mCamera.getCameraRotation());
						paramsInfo.setFlipedShow(mCamera.isFront());
						paramsInfo.setBeautySwitch(true);
						paramsInfo.setSkinSwitch(true);
						paramsInfo.setWarpType(mAwlFaceType);
						paramsInfo.setWarpLevel1(mFaceThinScale);
						paramsInfo.setWarpLevel2(mFaceEyeScale);

						if (mVideoProcessor == null) {
							// Created lazily on the preview thread and released in stopPreview.
							mVideoProcessor = new VideoProcessor();
						}
						mVideoProcessor.process(frameInfo.getFrame(), (VideoFrame) paramsInfo.getParams(), retInfo.getVideoInfo());
						long e = System.currentTimeMillis();
						retInfo.setFrontCamera(mCamera.isFront());
						videoRotation = 0;
						if (mrCoreParameters.videoRotation == 0) {
							videoRotation = mCamera.getCameraRotation();
						} else {
							videoRotation = 270 - mrCoreParameters.videoRotation;
						}

						retInfo.setCameraDegree(videoRotation);
						paramsInfo.setRestoreDegree(mCamera.getCameraRotation());
						retInfo.setFrameData(framedata);
						retInfo.setWidth(mrCoreParameters.previewVideoWidth);
						retInfo.setHeight(mrCoreParameters.previewVideoHeight);
						// Face results drive focus first. updateYuv then hands the frame and its
						// results to the render thread and to any face filter.
						adjustBrightness(retInfo);
						updateYuv(framedata, retInfo);
						long ee = System.currentTimeMillis();
					} else {
						// Without face processing, the result still carries size, rotation and
						// facing, so a face filter gets consistent frame metadata.
						MMCVInfo retInfo = new MMCVInfo();
						retInfo.setWidth(mrCoreParameters.previewVideoWidth);
						retInfo.setHeight(mrCoreParameters.previewVideoHeight);
						retInfo.setFrameData(framedata);
						retInfo.width = mrCoreParameters.previewVideoWidth;
						retInfo.height = mrCoreParameters.previewVideoHeight;
						retInfo.setCameraDegree(mCamera.getCameraRotation());
						retInfo.setFrontCamera(mCamera.isFront());
						long s = System.currentTimeMillis();
						updateYuv(framedata, retInfo);
					}
				}
			});
		}
	}

	/**
	 * Reports whether a face is present, then steers focus. With an interval of 3, the counter
	 * goes 0 (focus, reset, then 1), 1, 2, 3 (focus, reset, then 1), so every third face frame
	 * focuses. Any face frame resets the no-face count.
	 */
	private void adjustBrightness(MMCVInfo retInfo) {
		if (retInfo == null) {
			return;
		}
		if (mOnFaceDetectedListener != null) {
			mOnFaceDetectedListener.onFaceDetected(retInfo.getMaxFaceCnt() != 0);
		}
		if (retInfo.getMaxFaceCnt() > 0) {
			if (mAdjustBrightnessInterval > 0 && mFaceDetectTimes % mAdjustBrightnessInterval == 0) {
				mFaceDetectTimes = 0;
				if (retInfo.height > 0 && retInfo.width > 0) {
					// The original face rectangle is read as left, top, width and height, then
					// turned into corner coordinates for focusOnFace.
					float[] faceRect = retInfo.getFaceAttributeInfo(0).getOrigFaceRect();

					focusOnFace(retInfo.width, retInfo.height, faceRect[0],
							faceRect[1], faceRect[0] + faceRect[2], faceRect[1] + faceRect[3], 1.0f);

				}
			}
			mFaceDetectTimes++;
			mNoFaceTimes = 0;
		} else {
			mNoFaceTimes++;
			// Only the front camera recenters after mNoFaceInterval frames without a face, and the
			// count then starts again.
			if (mNoFaceTimes == mNoFaceInterval) {
				mNoFaceTimes = 0;
				if (isFrontCamera()) {
					isFocusOnCenter = false;
					focusOnCenter();
				}
			}
		}
	}


	private Rect calculateTapArea(float w, float h, float x, float y, float l, float r, float coefficient) {
		int h1 = (int) h;
		x = clamp((int) x, 0, h1);
		y = clamp((int) y, 0, (int) w);
		l = clamp((int) l, 0, h1);
		r = clamp((int) r, 0, (int) w);

		int left;
		int top;
		int right;
		int bottom;
		if (!isFrontCamera()) {
			left = (int) y;
			top = (int) x;
			right = (int) r;
			bottom = (int) l;
		} else {
			left = (int) (w - r);
			top = (int) (h - l);
			right = (int) (w - y);
			bottom = (int) (h - x);
		}
		l = left * 2000 / w - 1000;
		x = top * 2000 / h - 1000;
		r = right * 2000 / w - 1000;
		y = bottom * 2000 / h - 1000;
		return new Rect((int) l, (int) x, (int) r, (int) y);
	}

	/**
	 * Passes face results to the selected filter only when it implements FaceDetectInterface.
	 */
	private void updateMMcvInfo(MMCVInfo ret) {
		if (mFaceDetectFilter != null) {
			mFaceDetectFilter.setMMCVInfo(ret);
		}
	}

	/**
	 * Copies an NV21 frame: the first width*height bytes are luma and the next half of that are
	 * interleaved chroma. At 640x480 that is 307200 Y bytes and 153600 UV bytes. The buffers are
	 * sized from the preview size on first use. It sets mFrameAvailable and wakes the render
	 * thread.
	 */
	private void updateYuv(final byte[] framedata, final MMCVInfo retInfo) {
		synchronized (mFrameSyncObject) {
			if (mFrameAvailable || framedata == null) {
				return;
			}
			if (mYByteBuffer == null || mUVByteBufer == null) {
				int ySize = mrCoreParameters.previewVideoWidth * mrCoreParameters.previewVideoHeight;
				if (mYByteBuffer == null) {
					mYByteBuffer = ByteBuffer.allocateDirect(ySize);
				}
				if (mUVByteBufer == null) {
					mUVByteBufer = ByteBuffer.allocateDirect(ySize >> 1);
				}
			}
			mYByteBuffer.clear();
			mUVByteBufer.clear();
			mYByteBuffer.position(0);
			mUVByteBufer.position(0);

			int ySize = mrCoreParameters.previewVideoWidth * mrCoreParameters.previewVideoHeight;
			mYByteBuffer.put(framedata, 0, ySize);
			mUVByteBufer.put(framedata, ySize, (ySize >> 1));
			// The positions are reset after the put, so the render thread's bulk copy reads each
			// plane from the start.
			mYByteBuffer.position(0);
			mUVByteBufer.position(0);
			mFrameAvailable = true;
			if (retInfo != null) {
				updateMMcvInfo(retInfo);
			}
			mFrameSyncObject.notifyAll();
		}
	}

	public void setOnRecordingStartedListener(MRecorderActions.OnRecordStartListener listener) {
		synchronized (syncObj) {
			mOnRecordingStartedListener = listener;
		}
	}

	public void setOnRecordingStopedListener(MRecorderActions.OnRecordStoppedListener listener) {
		synchronized (syncObj) {
			mOnRecordingStoppedListener = listener;
		}
	}

	public void setOnerrorListener(MRecorderActions.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	/**
	 * Does not apply the filter here. switchFilterTo flags it, and the render thread applies it on
	 * its GL thread. A filter that is not a face filter clears mFaceDetectFilter.
	 */
	public void selectFilter(BasicFilter filterque) {
		synchronized (syncObj) {
			if (filterque instanceof FaceDetectInterface) {
				mFaceDetectFilter = (FaceDetectInterface) filterque;
			} else {
				mFaceDetectFilter = null;
			}
			switchFilterTo(filterque);
		}
	}

	/**
	 * Clamps the start corner to at least 0 and the end corner to at most the frame size, then
	 * maps it to -1000..1000. For w=480 and h=640, a face from (120,160) to (360,480) gives
	 * (-500,-500,500,500).
	 */
	private void focusOnFace(float w, float h, float startx, float starty, float endx, float endy, float coefficient) {

		if (startx > 0) {
			startx = startx;
		} else {
			startx = 0;
		}
		if (starty > 0) {
			starty = starty;
		} else {
			starty = 0;
		}
		if (endx > w) {
			endx = w;
		}
		if (endy > h) {
			endy = h;
		}
		// 将人脸区域换算到相机对焦坐标系(-1000 ~ 1000)
		Rect focusRect = new Rect((int) (startx * 2000.0f / w - 1000.0f), (int) (starty * 2000.0f / h - 1000.0f),
				(int) (endx * 2000.0f / w - 1000.0f), (int) (endy * 2000.0f / h - 1000.0f));
		focusOnRect(focusRect, null);
	}

	/**
	 * Only records the request. The render thread picks it up on its next loop.
	 */
	private void switchFilterTo(final BasicFilter filter) {
		synchronized (syncObj) {
			mSwitchFilter = filter;
			isSelecttingFilter = true;
		}
	}

	/**
	 * Runs on the render thread, so the renderer's filter chain changes only on the thread that
	 * owns the GL context.
	 */
	private void switchFilters() {
		synchronized (syncObj) {
			if (mRender != null && mSwitchFilter != null) {
				mRender.selectFilter(mSwitchFilter);
			}
			isSelecttingFilter = false;
		}
	}

	/**
	 * Builds the dummy context first, because the screen surface shares it. The screen surface
	 * waits until startPreview supplies mScreenTexture. This is called every loop, and once built
	 * it does nothing.
	 */
	private void initScreenRender() {
		if (mDummyScreen == null) {
			mDummyScreen = new EGL10Wrapper();
			mDummyScreen.createDummyScreenEgl();
		}
		if (mEGLScreen == null && mDummyScreen != null && mScreenTexture != null) {
			mEGLScreen = new EGL10Wrapper();
			mEGLScreen.createScreenEgl(mDummyScreen.mEGLContext, mScreenTexture);
		}
	}

	/**
	 * Needs the shared dummy context and the encoder's input surface. It builds the codec surface
	 * only once per recording.
	 */
	private void initCodecRender() {
		if (mDummyScreen != null && mCodecScreen == null && mVideoCodecSurface != null) {
			mCodecScreen = new EGL10Wrapper();
			mCodecScreen.createMediaCodecEgl(mDummyScreen.mEGLContext, mVideoCodecSurface);
		}
	}

	/**
	 * Returns true while frames are still to be dropped. With a count of 2, it returns true twice
	 * and then clears the flag.
	 */
	boolean checkSwitchCameraLostFrame() {
		if (mLostImageWhenSwithCamera) {
			mLostImageCntWhenSwitchCamera--;
			if (mLostImageCntWhenSwitchCamera == 0) {
				mLostImageWhenSwithCamera = false;
			}
			return true;
		}
		return false;
	}


	/**
	 * Works out the render rate with the same one-second window as onData. It draws to the screen
	 * unless a snapshot has paused it, then draws the codec frame. Any throwable is reported as
	 * -305.
	 */
	void rendingImage() {
		if (checkSwitchCameraLostFrame()) {
			return;
		}
		totalRenderDataGet = totalRenderDataGet + 1;

		if (lastRenderDataGet == 0) {
		} else {
			long interval = System.currentTimeMillis() - lastRenderDataGet;

			if (interval > 1000) {
				mRenderFPS = totalRenderDataGet;
				isRenderGopBegin = true;
				totalRenderDataGet = 0;
				lastRenderDataGet = 0;
			}
		}

		if (isRenderGopBegin) {
			lastRenderDataGet = System.currentTimeMillis();
			isRenderGopBegin = false;
		}
		long s = System.currentTimeMillis();
		try {
			if (mEGLScreen != null && !renderNeedPause) {
				this.mEGLScreen.makeCurrent();
				mRender.drawFrame(0);
				// The snapshot is taken after this frame is drawn and before the buffer swap.
				snapPicture();
				this.mEGLScreen.swapBuffer();
			}
			long e = System.currentTimeMillis();
			if (mCodecScreen != null) {
				if (this.mrCoreParameters.encoderGopMode == 1) {
					mMediaEncoder.setParams(bound);
				}
				this.mCodecScreen.makeCurrent();
				mRender.drawCodecFrame();
				this.mCodecScreen.swapBuffer();
			}
			long ee = System.currentTimeMillis();
		} catch (Throwable e) {
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(null, -IMAGE_RENDER_ERR, 0);
			}
		}
	}

	private void releaseEgl() {
		try {
			if (mEGLScreen != null) {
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

	/**
	 * Owns the GL work: it prepares the renderer on itself and signals mInitSync whether that
	 * succeeds or not, so prepare never blocks forever. Each loop it syncs EGL surfaces with the
	 * preview and recording flags, applies a pending filter, waits for a frame and renders it.
	 */
	class RenderThread extends Thread {
		/**
		 * The longest the loop waits for a camera frame before it checks the flags again.
		 */
		private final int TIMEOUT_MS = mrCoreParameters.threadPauseTimeForData;
		private boolean mThNeedExit = false;

		RenderThread(String name) {
			super(name);
		}

		/**
		 * Taken under syncObj. The loop checks the flag only at the end of an iteration, so exit
		 * can take one frame wait plus one render.
		 */
		public void quit() {
			synchronized (syncObj) {
				mThNeedExit = true;
			}
		}

		public void run() {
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
				long s = System.currentTimeMillis();
				synchronized (syncObj) {
					if (isPreviewing) {
						try {
							// If EGL setup fails, the dummy and screen surfaces are dropped, and
							// the next loop tries again from scratch.
							initScreenRender();
						} catch (Exception e) {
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
							} catch (Exception e1) {
								e1.printStackTrace();
								mEGLScreen = null;
								mDummyScreen = null;
							}
						}
					}
					if (isRecording) {
						initCodecRender();
					} else {
						// After recording stops, the codec surface is released on this thread.
						// notifyAll ends stopRecording's timed wait early.
						if (mCodecScreen != null) {
							mCodecScreen.releaseEgl();
							mCodecScreen = null;
							syncObj.notifyAll();
						}
					}
					if (isSelecttingFilter) {
						switchFilters();
					}
				}
				synchronized (mFrameSyncObject) {
					if (!mFrameAvailable) {
						try {
							mFrameSyncObject.wait(TIMEOUT_MS);
						} catch (InterruptedException ex) {
						}
					}
					// 没有取到数据时跳过本次渲染
					if (mFrameAvailable == false) {
						// In a do-while, continue jumps to the loop condition, so the exit flag is
						// still checked when no frame arrived.
						continue;
					}

					int grayTextureSize = mrCoreParameters.previewVideoWidth * mrCoreParameters.previewVideoHeight;
					// The render-side copies are allocated once. Copying under the lock frees the
					// direct buffers for the next camera frame.
					if (mYTextureByteBuffer == null && grayTextureSize > 0) {
						mYTextureByteBuffer = ByteBuffer.allocate(grayTextureSize);
					}
					if (mUVTextureByteBufer == null && grayTextureSize > 0) {
						mUVTextureByteBufer = ByteBuffer.allocate(grayTextureSize >> 1);
					}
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
					if (mUVTextureByteBufer != null && mYTextureByteBuffer != null) {
						mRender.updatePipLine(mYTextureByteBuffer, mUVTextureByteBufer);
					}
					// Cleared after the upload, so the preview thread can write the next frame
					// while this one renders outside the lock.
					mFrameAvailable = false;
				}
				try {
					rendingImage();
				} catch (Exception e) {
					if (mOnErrorListener != null) {
						mOnErrorListener.onError(null, -IMAGE_RENDER_ERR, 0);
					}
				}
			} while (!mThNeedExit);
			// The renderer and EGL are released on this thread, which created them.
			mRender.release();
			releaseEgl();
		}
	}

	public void setVisualSizeChangeListener(VideoClient.VisualSizeChangeListener listener) {
		visualSizeChangeListener = listener;
	}

	@Override
	public void setMediaOutputPath(String outputPaht) {
		mMediaOutPath = outputPaht;
	}

	@Override
	public String getMediaOutPath() {
		return mMediaOutPath;
	}

	/**
	 * Only 1 is stored as 1. Every other value becomes 0.
	 */
	@Override
	public void setFaceBeautiful(int balience) {

		if (balience == 1) {
			mFaceBeautiful = 1;
		} else {
			mFaceBeautiful = 0;
		}
	}


	@Override
	public boolean isFrontCamera() {
		return mCamera.isFront();
	}

	/**
	 * Unlike selectFilter, this keeps the earlier face filter when the new filter does not
	 * implement FaceDetectInterface.
	 */
	@Override
	public void selectDetectFilter(BasicFilter filterque) {
		if (filterque instanceof FaceDetectInterface) {
			mFaceDetectFilter = (FaceDetectInterface) filterque;
		}
		switchFilterTo(filterque);
	}

	@Override
	public void addFilterToDestroy(BasicFilter filterque) {
		mRender.addFilterToDestroy(filterque);
	}

	/**
	 * rect uses -1000..1000 coordinates. The back camera always refocuses. The front camera
	 * refocuses only when needUpdateFocus reports a large enough change. The values are copied
	 * into mFocusRect.
	 */
	@Override
	public void focusOnRect(Rect rect, Camera.AutoFocusCallback callback) {
		if (mCamera != null) {
			if (needUpdateFocus(mFocusRect, rect) || !isFrontCamera()) {
				mFocusRect.set(rect);
				mCamera.focusOnRect(mFocusRect, callback);
			}
		}
	}

	/**
	 * True if width, height or any edge differs by more than 150. Old (-100,-100,100,100) against
	 * new (-200,-150,200,150) has widths 200 and 400, so it returns true. Against
	 * (-180,-100,120,100), the largest difference is 100, so it returns false.
	 */
	private boolean needUpdateFocus(Rect rect, Rect rect1) {
		float width = rect.width();
		float height = rect.height();
		float width1 = rect1.width();
		float height1 = rect1.height();
		return Math.abs(width1 - width) > FOCUS_THRESHOLD || Math.abs(height1 - height) > FOCUS_THRESHOLD ||
				Math.abs(rect.left - rect1.left) > FOCUS_THRESHOLD || Math.abs(rect.right - rect1.right) > FOCUS_THRESHOLD ||
				Math.abs(rect.top - rect1.top) > FOCUS_THRESHOLD || Math.abs(rect.bottom - rect1.bottom) > FOCUS_THRESHOLD;
	}

	/**
	 * Focuses on a 200x200 box in the middle of the -1000..1000 range. The flag blocks repeats
	 * until a caller clears it, even if focusOnRect skipped the request.
	 */
	private void focusOnCenter() {
		if (mCamera != null && !isFocusOnCenter) {
			focusOnRect(new Rect(-100, -100, 100, 100), null);
			isFocusOnCenter = true;
		}
	}

	@Override
	public void setOnCameraSetListener(ICamera.onCameraSetListener listener) {
		if (mCamera != null) {
			mCamera.setOnCameraSetListener(listener);
		}
	}

	/**
	 * Recomputes the output size from the preview size, camera rotation and visual size, tells the
	 * listener, and resizes the renderer for the current facing and rotation.
	 */
	@Override
	public Size updateVisualSize() {
		synchronized (syncObj) {
			Size s = CameraUtil.rescalAspectRatio(new Size(mrCoreParameters.previewVideoWidth, mrCoreParameters.previewVideoHeight), mCamera.getCameraRotation(), new Size(mrCoreParameters.visualWidth, mrCoreParameters.visualHeight));
			mrCoreParameters.videoWidth = s.getWidth();
			mrCoreParameters.videoHeight = s.getHeight();
			if (visualSizeChangeListener != null) {
				visualSizeChangeListener.onVisualSizeChanged(s.getWidth(), s.getHeight());
			}
			mRender.updateRenderSize(s, mCamera.isFront(), mCamera.getCameraRotation());
			return s;
		}
	}

	@Override
	public void setDrawPointerDebug(boolean isdrawIt) {
		drawPointerDebug = isdrawIt;
	}

	public interface OnParameterChangedListener {
		void onParameterChanged();
	}

	private OnParameterChangedListener checkParameterListener;

	public void setCheckParameterListener(OnParameterChangedListener listener) {
		checkParameterListener = listener;
	}

	@Override
	public void setOnFaceDetectedListener(MRecorderActions.OnFacedetectedListener listener) {
		mOnFaceDetectedListener = listener;
	}

	@Override
	public int getCameraFPS() {
		return mCameraFPS;
	}

	@Override
	public int getRenderFPS() {
		return mRenderFPS;
	}

	@Override
	public boolean resetCamera(int cameraType, MRConfig mConfig) {
		synchronized (syncObj) {
			mCamera.resetCamera(cameraType, mConfig);
			// Focus is recentered before the preview result is checked, so it is requested even
			// when the start failed.
			boolean isPreview = mCamera.startPreview(mCameraTexture);
			isFocusOnCenter = false;
			focusOnCenter();
			if (!isPreview) {
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(null, -CAMERA_INIT_ERR, 0);
				}
				return false;
			}
			return true;
		}
	}

	/**
	 * An existing file is deleted first, and the bitmap is written as JPEG at quality 90. The
	 * stream closes in finally, so a failed compress does not leave it open.
	 */
	private void saveBitmap(Bitmap bitmap, String path) throws IOException {
		if (path == null || bitmap == null) {
			throw new NullPointerException("Bitmap or path is null");
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * Reports 0 on success, or -1 with the exception on failure.
	 */
	private void saveSnapPicture(final Bitmap bitmap, final String path) {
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
	 * Runs on the render thread. renderNeedPause stops screen drawing until the save thread
	 * finishes or capture fails. The request is cleared either way, so each snapPicture(String)
	 * call saves at most one frame.
	 */
	private void snapPicture() {
		if (needSnapPicture) {
			try {
				renderNeedPause = true;
				final Bitmap bitmap = mRender.snapPicture(mrCoreParameters.videoRotation);
				new Thread(new Runnable() {
					@Override
					public void run() {
						saveSnapPicture(bitmap, snapPicturePath);
						renderNeedPause = false;
					}
				}).start();
			} catch (final Exception e) {
				renderNeedPause = false;
				if (takePhotoListener != null) {
					takePhotoListener.onTakePhotoComplete(-1, e);
				}
			}
			needSnapPicture = false;
		}
	}

	/**
	 * Asks the camera to take a picture with a null callback and flags the render thread, which
	 * saves the next drawn screen frame to path.
	 */
	@Override
	public void snapPicture(String path) {
		snapPicturePath = path;
		if (mCamera != null) {
			mCamera.takePicture(null);
		}
		needSnapPicture = true;
	}

	@Override
	public void setTakePhotoListener(MRecorderActions.OnTakePhotoListener takePhotoListener) {
		this.takePhotoListener = takePhotoListener;
	}

	@Override
	public boolean isSupportFlashOnMode() {
		// With no camera, flash support is reported as false.
		if (mCamera != null) {
			return mCamera.isSupportFlashOnMode();
		} else
			return false;
	}

	@Override
	public boolean isSupportFlashAutoMode() {
		if (mCamera != null) {
			return mCamera.isSupportFlashAutoMode();
		} else
			return false;
	}

	@Override
	public void setFlashMode(String mode) {
		if (mCamera != null) {
			mCamera.setFlashMode(mode);
		}
	}

	/**
	 * Limits x to min..max, so clamp(1200, 0, 1000) gives 1000 and clamp(-5, 0, 1000) gives 0.
	 */
	private int clamp(int x, int min, int max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}
}
