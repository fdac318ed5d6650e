/*
 * Replaces the audio of each incoming frame with a pitch-shifted version of a whole file, computed
 * in advance on a background thread. initAudioPitchShift starts that thread once. The thread
 * either loads a result written earlier to tmpLocalDataPath, or reads decoded audio into buffer,
 * runs PitchShift over it, and stores the result in buffer and, when a path is set, in that file,
 * then reports that it finished. processAudioFrame consumes buffer one frame's size at a time, and
 * reset rewinds it. release stops the worker and frees the shifter and the decoder under
 * syncObject, the lock the worker also holds while shifting.
 */
package com.talvetra.moment.mediautils;

import com.core.glcore.config.PacketData;
import com.core.glcore.util.FileUtil;
import com.core.glcore.util.Log4Cam;
import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.util.StringUtil;
import com.evvozo.pitchshift.PitchShift;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

import unnamed.PitchTuneParams;

public class AudioPitchShiftProcessor extends AudioProcessor {
	private AudioDecoder mDecoder;
	private ByteBuffer mTmpBuffer;
	private ByteBuffer mBgAudio;

	private PitchShift pitchShift;
	PitchTuneParams ctrl_params_tune;

	private final int MSG_ERROR_WRITEFILE = -100;
	private final int MSG_ERROR_AUDIODECODER = -101;

	private boolean needExit = false;

	public AudioPitchShiftProcessor() {
	}

	Object syncObject = new Object();

	/**
	 * Runs on the worker thread and keeps reading decoded bytes into buffer. Each returned length
	 * is added to totalLength, which is passed back into the next read.
	 */
	class AudioPitchShiftRunable implements Runnable {
		@Override
		public void run() {
			buffer.position(0);

			int totalLength = 0;

			while (!needExit) {
				try {
					int len = mDecoder.readSampleDataByLen(buffer, 1024, totalLength);

					// A zero-length read ends accumulation; with no shifter present, the loop
					// retries until needExit is set.
					if (len == 0) {
						byte[] bytes = new byte[totalLength];
						int[] size = new int[1];
						if (null != pitchShift) {
							Log4Cam.e("buffer size is " + totalLength);
							// This lock makes release wait for a running process call. pitchShift
							// is read again inside the lock because release clears that field
							// before locking, and a null here means stop.
							synchronized (syncObject) {
								PitchShift shifter = AudioPitchShiftProcessor.this.pitchShift;
								if (null == shifter) {
									break;
								}
								// totalLength / 2 is the count of 16-bit samples, so 4096 bytes
								// give 2048. The shifted bytes replace buffer from position 0, so
								// the frames read after this point play the shifted audio.
								shifter.process(buffer.array(), totalLength / 2, ctrl_params_tune, bytes, size);
								buffer = ByteBuffer.wrap(bytes);
								buffer.position(0);
								syncObject.notifyAll();
							}

							if (!needExit && tmpLocalDataPath != null) {
								FileOutputStream fos = new FileOutputStream(tmpLocalDataPath);
								fos.write(buffer.array());
								fos.close();
							}
							break;
						}

						continue;
					}
					totalLength += len;
				} catch (Exception e) {
					// With no listener the exception is dropped and the worker stops.
					if (dataProcessListener != null) {
						dataProcessListener.onProcessError(MSG_ERROR_WRITEFILE, e);
					}
					return;
				}
			}

			// Reached after a shift or when needExit stops the loop; an exception returns earlier
			// and reports -100 instead.
			if (dataProcessListener != null) {
				dataProcessListener.onProcessProgress(1f);
				dataProcessListener.onProcessFinished();
			}
		}
	}

	private MRecorderActions.DataProcessListener dataProcessListener;

	public void setProcessProgressListener(MRecorderActions.DataProcessListener listener) {
		dataProcessListener = listener;
	}

	private Thread audioPitchShifThread;
	private Runnable audioPitchRunable;

	/**
	 * 本地暂存变声文件路径
	 */
	private String tmpLocalDataPath = null;

	public void setTmpLocalDataPath(String tmpLocalDataPath) {
		if (tmpLocalDataPath != null) {
			this.tmpLocalDataPath = tmpLocalDataPath;
		}
	}

	public void initAudioPitchShift(final String audioPath, final int pitchType) {
		if (audioPitchShifThread == null) {
			audioPitchShifThread = new Thread(new Runnable() {

				@Override
				public void run() {

					// A cached file with data is loaded into buffer, up to its capacity, and
					// reported finished without decoding. A failed or empty read falls through to
					// decoding.
					if (tmpLocalDataPath != null && FileUtil.exist(tmpLocalDataPath)) {
                        try {
                            FileInputStream fis = new FileInputStream(tmpLocalDataPath);

                            int size = fis.read(buffer.array());
                            fis.close();

                            if (size > 0) {
                                buffer.position(0);

                                if (dataProcessListener != null) {
                                    dataProcessListener.onProcessProgress(1.0f);
                                    dataProcessListener.onProcessFinished();
                                }
                                return;
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
					}

					// Decoding is set up only once per instance, and the decoder's own errors
					// reach the listener as code 101 with its info text.
					if (mDecoder == null) {
						mDecoder = new AudioDecoder();
						mDecoder.setProcessErrorListener(new MRecorderActions.OnProcessErrorListener() {

							@Override
							public void onErrorCallback(int errsource, int errmsg, String info) {
								if (dataProcessListener != null) {
									dataProcessListener.onProcessError(101, new Exception(info));
								}
							}
						});
						mDecoder.setOutputDataInfo(mSampleRate, mSampleChannels, mSampleBits);
						boolean isSuccess = mDecoder.setDataSource(audioPath);

						if (isSuccess) {
							mDecoder.startDecoding();
							if (pitchShift == null) {
								pitchShift = PitchShift.getInstance();
								ctrl_params_tune = new PitchTuneParams();
								ctrl_params_tune.channels = mSampleChannels;
								ctrl_params_tune.sampleRate = mSampleRate;
								ctrl_params_tune.pitchType = pitchType;
								pitchShift.init(ctrl_params_tune);
							}

							// The runnable is called directly, so reading, shifting and writing
							// all run on this worker thread.
							if (audioPitchRunable == null) {
								audioPitchRunable = new AudioPitchShiftRunable();
								audioPitchRunable.run();
							}

						}
					}
				}
			}, "AudioPitchShift" + StringUtil.getRandomString());
			audioPitchShifThread.start();
		}
	}

	byte[] mFrameAudio;
	byte[] mSoundAudio;

	private ByteBuffer normalize_mix(ByteBuffer src, ByteBuffer mixer, int audioSize) {
		if (null == src || null == mixer || 0 == audioSize) {
			return null;
		}

		if (mFrameAudio == null || mFrameAudio.length < audioSize) {
			mFrameAudio = new byte[audioSize];
		}

		if (mSoundAudio == null || mSoundAudio.length < audioSize) {
			mSoundAudio = new byte[audioSize];
		}

		byte[] s3 = mFrameAudio;
		byte[] s4 = mSoundAudio;

		src.get(s3, 0, audioSize);
		mixer.get(s4, 0, audioSize);

		int total_sample = audioSize / 2;

		// Replace the source samples with the pitch-shifted samples
		for (int offset = 0; offset < total_sample; offset++) {
			short raw_sample = (short) (((short) s3[offset * 2 + 1] << 8) & 0xff00 | ((short) s3[offset * 2]) & 0xff);
			short mut_sample = (short) (((short) s4[offset * 2 + 1] << 8) & 0xff00 | ((short) s4[offset * 2]) & 0xff);

			// Compound assignment casts back to short, so the source sample becomes 0 and the
			// shifted one is kept unchanged. The output therefore equals the shifted audio and
			// needs no clamping.
			raw_sample *= 0.f;
			mut_sample *= 1f;
			float smpl_f = raw_sample + mut_sample;
			short sample = (short) smpl_f;
			s3[offset * 2 + 1] = (byte) ((sample >> 8) & 0x00ff);
			s3[offset * 2] = (byte) (sample & 0x00ff);
		}

		src.clear();
		src.put(s3);
		src.rewind();
		return src;
	}

	/**
	 * Holds first the decoded audio and then the shifted result, and serves as the read cursor for
	 * processAudioFrame; its capacity is 5,767,168 bytes.
	 */
	private ByteBuffer buffer = ByteBuffer.allocate(5 * 1024 * 1024 + 524288); //5M+512K

	@Override
	public PacketData processAudioFrame(PacketData data, int size, long timestamp) {
		if (mTmpBuffer == null || size > mTmpBuffer.capacity()) {
			mTmpBuffer = ByteBuffer.allocate(size);
		}

		if (mBgAudio == null || size > mBgAudio.capacity()) {
			mBgAudio = ByteBuffer.allocate(size);
		}

		ByteBuffer frame = data.getFrameBuffer();
		frame.position(0);
		frame.get(mTmpBuffer.array(), 0, size);

		Arrays.fill(mBgAudio.array(), (byte) 0);
		if (buffer.remaining() > 0) {
			mBgAudio.clear();
			buffer.get(mBgAudio.array(), 0, Math.min(buffer.remaining(), size));
		} else {
			mBgAudio.clear();
		}
		mBgAudio.position(0);
		mTmpBuffer.position(0);

		normalize_mix(mTmpBuffer, mBgAudio, size);

		data.setFrameBuffer(mTmpBuffer);

		return data;
	}

	/**
	 * must release this processor after mixer
	 */
	@Override
	public void release() {
		// pitchShift is cleared and needExit is set before the lock is taken, so a worker that
		// enters syncObject afterwards sees the stop.
		pitchShift = null;
		needExit = true;
		synchronized (syncObject) {
			PitchShift.release();
			if (mDecoder != null) {
				mDecoder.release();
				mDecoder = null;
			}
		}

	}

	@Override
	public boolean reset() {
		// Rewinding buffer makes the following frames replay the shifted audio from its start. The
		// call goes through Buffer, so it binds to the base-class position method.
		if (buffer != null)
			((Buffer) buffer).position(0);
		return super.reset();
	}

}
