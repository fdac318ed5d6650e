/*
 * Mixes each 16-bit PCM frame passed through processAudioFrame with background audio decoded from
 * a file. A prepare overload configures the decoder with the processor's sample rate, channels and
 * bits, and starts it. Each frame then pulls an equal number of decoded bytes, and the two sample
 * streams are summed with separate gains and clamped to 16 bits. release frees the decoder, and
 * reset and updateRange release it and prepare again with the stored path. mSync orders decoder
 * setup against teardown, while frame processing, release and reset lock on the instance.
 */
package com.talvetra.moment.mediautils;

import com.core.glcore.config.PacketData;
import com.core.glcore.util.Log4Cam;

import java.nio.ByteBuffer;

public class AudioMixerProcessor extends AudioProcessor {

	private String TAG = "AudioMixerProcessor";
	private ByteBuffer mTmpBuffer;
	private ByteBuffer mBgAudio;
	private AudioDecoder mDecoder;
	/**
	 * Gains used when mixing: the frame's own samples are scaled by mSrcRatio and the background
	 * by mBgAudioRatio, and both can change between frames through the setters.
	 */
	private float mSrcRatio = 1.8f;
	private float mBgAudioRatio = 0.4f;
	private Object mSync = new Object();
	private long mStart = 0;
	private long mEnd = 0;
	private String mPath;

	public AudioMixerProcessor() {
		mDecoder = new AudioDecoder();
	}

	/**
	 * Sets the decoder up for the whole file and starts it only if the source was accepted. It
	 * uses mDecoder as it stands, so after release only the ranged overload rebuilds it.
	 */
	public boolean prepare(String path) {
		synchronized (mSync) {
			this.mPath = path;
			mDecoder.setDecoderCycleMode(true);
			mDecoder.setOutputDataInfo(mSampleRate, mSampleChannels, mSampleBits);
			boolean isSuccess = mDecoder.setDataSource(path);
			if (isSuccess) {
				mDecoder.startDecoding();
			}
			return isSuccess;
		}
	}

	/**
	 * Stores path and range so that reset and updateRange can repeat this setup. The decoder gets
	 * start and the length end - start, so 2000 and 5000 give 3000.
	 */
	public boolean prepare(String path, long start, long end) {
		synchronized (mSync) {
			boolean isSuccess = false;
			this.mPath = path;
			this.mStart = start;
			this.mEnd = end;
			if (mDecoder == null) {
				mDecoder = new AudioDecoder();
			}
			mDecoder.setDecoderDuration(start, end - start);
			mDecoder.setDecoderCycleMode(true);
			mDecoder.setOutputDataInfo(mSampleRate, mSampleChannels, mSampleBits);
			isSuccess = mDecoder.setDataSource(path);

			if (isSuccess) {
				mDecoder.startDecoding();
			}
			return isSuccess;

		}
	}

	private short[] byteToShortArray(byte[] data, int items) {
		short[] retVal = new short[items];
		for (int i = 0; i < retVal.length; i++)
			retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);

		return retVal;
	}

	private byte[] shortToByteArray(short data) {
		byte[] retVal = new byte[2];
		for (int i = 0; i < retVal.length; i++)
			retVal[i] = (byte) ((data >>> i * 8) & 0xff);

		return retVal;
	}

	private void alsa_mix_16(short source, short target, short result) {
		int data = source;
	}

	byte[] mFrameAudio;
	byte[] mSoundAudio;

	private ByteBuffer normalize_mix(byte[] src, byte[] mixer, int audioSize) {
		if (null == src || null == mixer || 0 == audioSize) {
			return null;
		}

		ByteBuffer result = ByteBuffer.allocate(audioSize);
		result.clear();
		Log4Cam.e("AudioProcess", "normalize_mix:");

		int total_sample = audioSize / 2;
		// Mix the 16-bit little-endian samples, each scaled by its ratio
		for (int offset = 0; offset < total_sample; offset++) {
			// Each sample is rebuilt from two bytes, low byte first: 0x34, 0x12 give 0x1234 =
			// 4660, and the high byte carries the sign, so 0x00, 0x80 give -32768.
			short raw_sample = (short) (((short) src[offset * 2 + 1] << 8) & 0xff00 | ((short) src[offset * 2]) & 0xff);
			short mut_sample = (short) (((short) mixer[offset * 2 + 1] << 8) & 0xff00 | ((short) mixer[offset * 2]) & 0xff);

			float smpl_f = raw_sample * mSrcRatio + mut_sample * mBgAudioRatio;
			short sample = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, smpl_f));
			src[offset * 2 + 1] = (byte) ((sample >> 8) & 0x00ff);
			src[offset * 2] = (byte) (sample & 0x00ff);
		}
		result.put(src);
		result.rewind();

		return result;
	}

	/**
	 * Copies audioSize bytes from each buffer's position into reused arrays, mixes them into the
	 * frame copy, and writes that copy back into src, which is returned rewound. With an odd
	 * audioSize, the last byte is passed on unmixed.
	 */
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
		// Mix the 16-bit little-endian samples, each scaled by its ratio
		for (int offset = 0; offset < total_sample; offset++) {
			short raw_sample = (short) (((short) s3[offset * 2 + 1] << 8) & 0xff00 | ((short) s3[offset * 2]) & 0xff);
			short mut_sample = (short) (((short) s4[offset * 2 + 1] << 8) & 0xff00 | ((short) s4[offset * 2]) & 0xff);

			float smpl_f = raw_sample * mSrcRatio + mut_sample * mBgAudioRatio;
			// Clamping before the cast keeps loud sums from wrapping: with the default gains,
			// 20000 * 1.8 + 10000 * 0.4 = 40000 becomes 32767.
			short sample = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, smpl_f));
			s3[offset * 2 + 1] = (byte) ((sample >> 8) & 0x00ff);
			s3[offset * 2] = (byte) (sample & 0x00ff);
		}
		src.clear();
		src.put(s3);
		src.rewind();

		return src;
	}


	@Override
	public synchronized PacketData processAudioFrame(PacketData data, int size, long timestamp) {
		if (mTmpBuffer == null || size > mTmpBuffer.capacity()) {
			mTmpBuffer = ByteBuffer.allocate(size);
		}

		if (mBgAudio == null || size > mBgAudio.capacity()) {
			mBgAudio = ByteBuffer.allocate(size);
		}

		ByteBuffer frame = data.getFrameBuffer();
		frame.position(0);
		frame.get(mTmpBuffer.array(), 0, size);
		if (mDecoder != null) {
			mDecoder.readSampleData(mBgAudio, size);
		}
		mBgAudio.position(0);
		mTmpBuffer.position(0);

		normalize_mix(mTmpBuffer, mBgAudio, size);

		data.setFrameBuffer(mTmpBuffer);
		return data;
	}

	public void setMixRaio(float scrRaio, float musicRaio) {
		mSrcRatio = scrRaio;
		mBgAudioRatio = musicRaio;
	}

	public void setSrcRatio(float scrRaio) {
		mSrcRatio = scrRaio;
	}

	public void setMusicRatio(float musicRaio) {
		mBgAudioRatio = musicRaio;
	}

	/**
	 * must release this processor after mixer 
	 */
	@Override
	public synchronized void release() {
		synchronized (mSync) {
			if (mDecoder != null) {
				mDecoder.release();
				mDecoder = null;
			}
		}
	}

	/**
	 * The range replaces the stored one, and the decoder is rebuilt on the stored path.
	 */
	public boolean updateRange(long start, long end) {

		release();
		return prepare(mPath, start, end);
	}

	@Override
	public synchronized boolean reset() {
		release();
		return prepare(mPath, this.mStart, this.mEnd);
	}
}
