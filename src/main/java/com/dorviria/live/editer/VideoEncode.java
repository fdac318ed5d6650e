/*
 * Wraps an Android MediaCodec H.264 encoder that is fed raw frames synchronously and passes
 * encoded output buffers to a listener. The calls go in order: initVideoEncode configures the
 * codec, then startEncode, then repeated encodeFrame calls, then stopEncode, which also releases
 * the codec. Each encodeFrame waits for an input buffer, queues one raw frame, then takes whatever
 * encoded output is already ready. Passing null data queues end of stream instead and waits until
 * the codec returns the end-of-stream buffer. Exceptions in encodeFrame are logged and swallowed,
 * so callers always get true.
 */
package com.dorviria.live.editer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoEncode {
    private static final String TAG = "VideoEncode";

    private String MIME_TYPE = "video/avc";
    private int mWidth;
    private int mHeight;
    private MediaCodec mEncCodec;
    /**
     * May be null; every callback checks it first.
     */
    private IEncodeVideoFrameAvailable mFrameListener;

    public VideoEncode() {
        mWidth = 0;
        mHeight = 0;
        mEncCodec = null;
        mFrameListener = null;
    }

    /**
     * iFrameInterval is in seconds, as MediaFormat defines for KEY_I_FRAME_INTERVAL. Returns true
     * once configure succeeds; the codec is not started yet.
     */
    public boolean initVideoEncode(int width, int height, int frameRate, int bitrate,
                                   int iFrameInterval, int colorFormat, IEncodeVideoFrameAvailable listener) {
        mWidth = width;
        mHeight = height;
        mFrameListener = listener;

        MediaFormat encFormat = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);

        encFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        encFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        encFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        encFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);

        try {
            mEncCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            mEncCodec.configure(encFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (mEncCodec != null) {
                mEncCodec.release();
                mEncCodec = null;
            }
        }

        return false;
    }

    public void startEncode() {
        if (mEncCodec != null) {
            mEncCodec.start();
        }
    }

    /**
     * Releasing here means initVideoEncode must run again before another startEncode.
     */
    public void stopEncode() {
        if (mEncCodec != null) {
            mEncCodec.stop();
            mEncCodec.release();
            mEncCodec = null;
        }
    }

    /**
     * Any failure, including a null codec or a frame longer than the input buffer, is caught
     * below, so the result is always true.
     */
    public boolean encodeFrame(byte[] inData, int offset, int length, long time) {
        ByteBuffer inputBuffer = null;
        try {
            ByteBuffer[] encCodecInputBuffers = mEncCodec.getInputBuffers();
            ByteBuffer[] encCodecOutputBuffers = mEncCodec.getOutputBuffers();

            // Blocks until an input buffer is free; a negative index skips queuing but still
            // drains output.
            int index = mEncCodec.dequeueInputBuffer(-1);
            if (index >= 0) {
                inputBuffer = encCodecInputBuffers[index];

                int flags = 0;
                if (inData != null) {
                    // clear() resets the position, so the frame lands at offset 0, matching the
                    // offset passed to queueInputBuffer.
                    inputBuffer.clear();
                    inputBuffer.put(inData, offset, length);
                } else {
                    Log.e(TAG, "encodeFrame: Set BUFFER_FLAG_END_OF_STREAM");
                    flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                }

                mEncCodec.queueInputBuffer(index, 0, length, time, flags);
            }

            ByteBuffer outputBuffer = null;
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Polls without waiting; an encoder may hold several frames before emitting any.
            int outIndex = mEncCodec.dequeueOutputBuffer(bufferInfo, 0);
            // Info codes are negative, so unless end of stream was queued the loop below does not
            // run on these calls.
            switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    encCodecOutputBuffers = mEncCodec.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    if (mFrameListener != null) {
                        mFrameListener.onEncodeFormatChange(mEncCodec.getOutputFormat());
                    }
                    break;
            }

            while (outIndex >= 0 || inData == null) {
                if (outIndex < 0) {
                    // After end of stream is queued, wait for the codec to emit it.
                    outIndex = mEncCodec.dequeueOutputBuffer(bufferInfo, -1);
                    if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        encCodecOutputBuffers = mEncCodec.getOutputBuffers();
                    } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && mFrameListener != null) {
                        mFrameListener.onEncodeFormatChange(mEncCodec.getOutputFormat());
                    }
                    continue;
                }
                // The end-of-stream buffer is not passed to onEncodeFrame. It is released without
                // rendering, and the loop ends.
                if ((MediaCodec.BUFFER_FLAG_END_OF_STREAM & bufferInfo.flags) != 0) {
                    if (mFrameListener != null) {
                        mFrameListener.onEncodeFinish();
                        Log.e(TAG, "encodeFrame: Finish" );
                    }
                    mEncCodec.releaseOutputBuffer(outIndex, false);
                    break;

                }

                // The buffer is valid only inside the callback, since it returns to the codec
                // right after.
                if (mFrameListener != null) {
                    outputBuffer = encCodecOutputBuffers[outIndex];
                    mFrameListener.onEncodeFrame(outputBuffer, bufferInfo);
                }

                mEncCodec.releaseOutputBuffer(outIndex, true);
                // Polls again so all output already ready is drained in this call.
                outIndex = mEncCodec.dequeueOutputBuffer(bufferInfo, 0);
            }

            //触发flush缓存的逻辑(Flush encode buffer data)
            if (outIndex < 0 && inData == null) {
                if (mFrameListener != null) {
                    mFrameListener.onEncodeFinish();
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, "encodeFrame: OVER");
            ex.printStackTrace();
        }

        return true;
    }
}
