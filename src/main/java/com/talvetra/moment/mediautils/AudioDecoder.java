package com.talvetra.moment.mediautils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.talvetra.moment.config.MRecorderActions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Decodes an audio file to 16-bit PCM in the output format set by setOutputDataInfo. A WAV file
 * or raw PCM (".pcm", taken to be in the output format) is read directly, anything else through
 * MediaExtractor and MediaCodec. startDecoding decodes the chosen range at once, and the read
 * methods then hand it out in order; in cycle mode reading starts over at the end.
 */
public class AudioDecoder {
    private static final int READ_SIZE = 2048;

    public interface OnFrameAvailableListener {
        void onFrameAvailable(ByteBuffer buffer, long pts);
    }

    private String mPath;
    private int mOutRate = 44100;
    private int mOutChannels = 1;
    private int mSrcRate;
    private int mSrcChannels;
    private long mDurationUs;
    private long mWavDataOffset = -1;
    private long mWavDataSize;
    private long mStartMs;
    private long mLengthMs;
    private boolean mCycle;
    private byte[] mPcm;
    private long mPcmStartMs;
    private int mReadPos;
    private MRecorderActions.OnProcessErrorListener mErrorListener;
    private OnFrameAvailableListener mFrameListener;

    public void setOutputDataInfo(int sampleRate, int channels, int bits) {
        mOutRate = sampleRate;
        mOutChannels = channels;
    }

    public void setDecoderDuration(long startMs, long durationMs) {
        mStartMs = startMs;
        mLengthMs = durationMs;
    }

    public void setDecoderCycleMode(boolean cycle) {
        mCycle = cycle;
    }

    public void setProcessErrorListener(MRecorderActions.OnProcessErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnFrameAvailableListener(OnFrameAvailableListener listener) {
        mFrameListener = listener;
    }

    public boolean setDataSource(String path) {
        mPath = path;
        if (path == null || !new File(path).exists()) {
            notifyError(-1, "file not found: " + path);
            return false;
        }
        try {
            if (readWavHeader(path)) {
                return true;
            }
            if (path.toLowerCase().endsWith(".pcm")) {
                mSrcRate = mOutRate;
                mSrcChannels = mOutChannels;
                mWavDataOffset = 0;
                mWavDataSize = new File(path).length();
                mDurationUs = mWavDataSize * 1000000L / (mSrcRate * mSrcChannels * 2);
                return true;
            }
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(path);
                MediaFormat format = findAudioTrack(extractor);
                if (format == null) {
                    notifyError(-2, "no audio track: " + path);
                    return false;
                }
                mSrcRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                mSrcChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                mDurationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
                return true;
            } finally {
                extractor.release();
            }
        } catch (IOException | RuntimeException e) {
            notifyError(-3, e.toString());
            return false;
        }
    }

    /**
     * Duration of the whole file in microseconds.
     */
    public long getDuration() {
        return mDurationUs;
    }

    public void seek(long ms) {
        mStartMs = ms;
        if (mPcm != null) {
            int frame = 2 * mOutChannels;
            long pos = (ms * mOutRate / 1000 - mPcmStartMs * mOutRate / 1000) * frame;
            mReadPos = (int) Math.max(0, Math.min(mPcm.length, pos));
        }
    }

    public boolean startDecoding() {
        try {
            byte[] src = mWavDataOffset >= 0 ? readRaw() : decodeWithCodec();
            byte[] pcm = convert(src);
            int frame = 2 * mOutChannels;
            long from = Math.min(pcm.length, mStartMs * mOutRate / 1000 * frame);
            long to = pcm.length;
            if (mLengthMs > 0) {
                to = Math.min(to, from + mLengthMs * mOutRate / 1000 * frame);
            }
            mPcm = Arrays.copyOfRange(pcm, (int) from, (int) to);
            mPcmStartMs = mStartMs;
            mReadPos = 0;
            return true;
        } catch (IOException | RuntimeException e) {
            notifyError(-4, e.toString());
            mPcm = new byte[0];
            return false;
        }
    }

    /**
     * The next block of PCM, in a buffer whose array is exactly the block; null at the end.
     */
    public ByteBuffer readSampleData() {
        if (mPcm == null) {
            return null;
        }
        if (mReadPos >= mPcm.length) {
            if (!mCycle || mPcm.length == 0) {
                return null;
            }
            mReadPos = 0;
        }
        int n = Math.min(READ_SIZE, mPcm.length - mReadPos);
        ByteBuffer out = ByteBuffer.wrap(Arrays.copyOfRange(mPcm, mReadPos, mReadPos + n));
        mReadPos += n;
        if (mFrameListener != null) {
            mFrameListener.onFrameAvailable(out, mReadPos * 1000000L / (mOutRate * 2 * mOutChannels));
        }
        return out;
    }

    /**
     * Fills size bytes of buffer from its start; past the end it is filled with silence, or in
     * cycle mode from the beginning again. Returns the bytes of audio copied.
     */
    public int readSampleData(ByteBuffer buffer, int size) {
        byte[] dst = buffer.array();
        Arrays.fill(dst, 0, size, (byte) 0);
        int copied = 0;
        while (mPcm != null && copied < size) {
            if (mReadPos >= mPcm.length) {
                if (!mCycle || mPcm.length == 0) {
                    break;
                }
                mReadPos = 0;
            }
            int n = Math.min(size - copied, mPcm.length - mReadPos);
            System.arraycopy(mPcm, mReadPos, dst, copied, n);
            mReadPos += n;
            copied += n;
        }
        buffer.position(0);
        buffer.limit(size);
        return copied;
    }

    /**
     * Copies up to len bytes to buffer at offset; returns the count, 0 at the end.
     */
    public int readSampleDataByLen(ByteBuffer buffer, int len, int offset) {
        if (mPcm == null || mReadPos >= mPcm.length) {
            return 0;
        }
        int n = Math.min(Math.min(len, mPcm.length - mReadPos), buffer.capacity() - offset);
        System.arraycopy(mPcm, mReadPos, buffer.array(), offset, n);
        mReadPos += n;
        return n;
    }

    public void release() {
        mPcm = null;
        mReadPos = 0;
    }

    private void notifyError(int code, String msg) {
        if (mErrorListener != null) {
            mErrorListener.onErrorCallback(-1, code, msg);
        }
    }

    private boolean readWavHeader(String path) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            byte[] head = new byte[12];
            if (file.read(head) < 12 || !new String(head, 0, 4, "US-ASCII").equals("RIFF")
                    || !new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
                return false;
            }
            byte[] chunk = new byte[8];
            while (file.read(chunk) == 8) {
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                if (id.equals("fmt ")) {
                    byte[] fmt = new byte[(int) size];
                    file.readFully(fmt);
                    ByteBuffer b = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    mSrcChannels = b.getShort(2);
                    mSrcRate = b.getInt(4);
                    if (b.getShort(14) != 16) {
                        throw new IOException("only 16-bit WAV is supported");
                    }
                } else if (id.equals("data")) {
                    mWavDataOffset = file.getFilePointer();
                    mWavDataSize = Math.min(size, file.length() - mWavDataOffset);
                    mDurationUs = mWavDataSize * 1000000L / (mSrcRate * mSrcChannels * 2);
                    return mSrcRate > 0;
                } else {
                    file.seek(file.getFilePointer() + size + (size & 1));
                }
            }
            return false;
        } finally {
            file.close();
        }
    }

    private byte[] readRaw() throws IOException {
        byte[] data = new byte[(int) mWavDataSize];
        FileInputStream in = new FileInputStream(mPath);
        try {
            in.skip(mWavDataOffset);
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return off == data.length ? data : Arrays.copyOf(data, off);
        } finally {
            in.close();
        }
    }

    private static MediaFormat findAudioTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                return format;
            }
        }
        return null;
    }

    private byte[] decodeWithCodec() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            extractor.setDataSource(mPath);
            MediaFormat format = findAudioTrack(extractor);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int index = codec.dequeueOutputBuffer(info, 10000);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    mSrcRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    mSrcChannels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (index >= 0) {
                    ByteBuffer buf = codec.getOutputBuffer(index);
                    byte[] chunk = new byte[info.size];
                    buf.position(info.offset);
                    buf.get(chunk);
                    out.write(chunk);
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            return out.toByteArray();
        } finally {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * Mixes or splits channels and resamples linearly from the source to the output format.
     */
    private byte[] convert(byte[] src) {
        if (mSrcRate == mOutRate && mSrcChannels == mOutChannels) {
            return src;
        }
        int inFrames = src.length / (2 * mSrcChannels);
        short[] mono = new short[inFrames];
        ByteBuffer in = ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < inFrames; i++) {
            int sum = 0;
            for (int c = 0; c < mSrcChannels; c++) {
                sum += in.getShort((i * mSrcChannels + c) * 2);
            }
            mono[i] = (short) (sum / mSrcChannels);
        }
        int outFrames = (int) ((long) inFrames * mOutRate / mSrcRate);
        ByteBuffer out = ByteBuffer.allocate(outFrames * 2 * mOutChannels).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < outFrames; i++) {
            double pos = (double) i * mSrcRate / mOutRate;
            int p = (int) pos;
            int q = Math.min(p + 1, inFrames - 1);
            short v = (short) (mono[p] + (mono[q] - mono[p]) * (pos - p));
            for (int c = 0; c < mOutChannels; c++) {
                out.putShort(v);
            }
        }
        return out.array();
    }
}
