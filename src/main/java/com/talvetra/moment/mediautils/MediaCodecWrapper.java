package com.talvetra.moment.mediautils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A MediaCodec run on its own thread: input buffers are filled by the status listener's
 * onFeedingData, output goes to onDataOutput. After the end of stream the complete listener is
 * called. The constructor's type is 0 for audio and 1 for video.
 */
public class MediaCodecWrapper {

    public interface MediaCodecStatusListener {
        boolean onFeedingData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);

        void onFormatChanged(MediaFormat format);

        void onDataOutput(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);

        void onFinished();

        void onError(int what, int errStatus, String errMessage);

        void onCodecIdle();
    }

    public interface OnMediaDataComplete {
        void onComplete();
    }

    private static final long TIMEOUT_US = 10000;
    private final int mMediaType;
    private MediaCodec mCodec;
    private MediaCodecStatusListener mStatusListener;
    private OnMediaDataComplete mCompleteListener;
    private Thread mThread;
    private volatile boolean mStop = false;

    public MediaCodecWrapper(int mediaType) {
        mMediaType = mediaType;
    }

    public void setMediaCodecStatusListener(MediaCodecStatusListener listener) {
        mStatusListener = listener;
    }

    public void setOnCompleteListener(OnMediaDataComplete listener) {
        mCompleteListener = listener;
    }

    /**
     * codecType 0 makes an encoder of the format, 1 a decoder.
     */
    public boolean createMediaCodec(MediaFormat format, int codecType) {
        String mime = format.getString(MediaFormat.KEY_MIME);
        boolean encoder = codecType == 0;
        try {
            mCodec = encoder ? MediaCodec.createEncoderByType(mime) : MediaCodec.createDecoderByType(mime);
            mCodec.configure(format, null, null, encoder ? MediaCodec.CONFIGURE_FLAG_ENCODE : 0);
            return true;
        } catch (IOException | RuntimeException e) {
            if (mCodec != null) {
                mCodec.release();
                mCodec = null;
            }
            return false;
        }
    }

    /**
     * Starts the codec; with feedByThread the feeding and draining thread is started too.
     */
    public boolean starMediaCodec(boolean feedByThread) {
        if (mCodec == null) {
            return false;
        }
        mCodec.start();
        mStop = false;
        if (feedByThread) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            }, "MediaCodecWrapper" + mMediaType);
            mThread.start();
        }
        return true;
    }

    private void loop() {
        MediaCodec.BufferInfo inInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo outInfo = new MediaCodec.BufferInfo();
        int inputIndex = -1;
        boolean inputDone = false;
        try {
            while (!mStop) {
                if (!inputDone) {
                    if (inputIndex < 0) {
                        inputIndex = mCodec.dequeueInputBuffer(TIMEOUT_US);
                    }
                    if (inputIndex >= 0) {
                        inInfo.set(0, 0, 0, 0);
                        ByteBuffer buffer = mCodec.getInputBuffer(inputIndex);
                        boolean fed = mStatusListener != null && mStatusListener.onFeedingData(buffer, inInfo);
                        if ((inInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            mCodec.queueInputBuffer(inputIndex, 0, 0, inInfo.presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputIndex = -1;
                            inputDone = true;
                        } else if (fed) {
                            mCodec.queueInputBuffer(inputIndex, inInfo.offset, inInfo.size, inInfo.presentationTimeUs, inInfo.flags);
                            inputIndex = -1;
                        }
                    }
                }
                int outIndex = mCodec.dequeueOutputBuffer(outInfo, TIMEOUT_US);
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (mStatusListener != null) {
                        mStatusListener.onFormatChanged(mCodec.getOutputFormat());
                    }
                } else if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (mStatusListener != null) {
                        mStatusListener.onCodecIdle();
                    }
                } else if (outIndex >= 0) {
                    ByteBuffer out = mCodec.getOutputBuffer(outIndex);
                    if (outInfo.size > 0 && (outInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mStatusListener != null) {
                        out.position(outInfo.offset);
                        out.limit(outInfo.offset + outInfo.size);
                        mStatusListener.onDataOutput(out, outInfo);
                    }
                    mCodec.releaseOutputBuffer(outIndex, false);
                    if ((outInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (mStatusListener != null) {
                            mStatusListener.onFinished();
                        }
                        if (mCompleteListener != null) {
                            mCompleteListener.onComplete();
                        }
                        break;
                    }
                }
            }
        } catch (RuntimeException e) {
            if (mStatusListener != null) {
                mStatusListener.onError(mMediaType, -1, e.toString());
            }
        }
    }

    public void releaseMediaCodec() {
        mStop = true;
        if (mThread != null && mThread != Thread.currentThread()) {
            try {
                mThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mThread = null;
        if (mCodec != null) {
            try {
                mCodec.stop();
            } catch (IllegalStateException e) {
                // already stopped by a codec error
            }
            mCodec.release();
            mCodec = null;
        }
    }

    /**
     * Whether a hardware-listed HEVC decoder is present that reports the Main profile.
     */
    public static boolean isSurpportH265Dec() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_HEVC)) {
                    continue;
                }
                MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(type);
                for (MediaCodecInfo.CodecProfileLevel level : caps.profileLevels) {
                    if (level.profile == MediaCodecInfo.CodecProfileLevel.HEVCProfileMain) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
