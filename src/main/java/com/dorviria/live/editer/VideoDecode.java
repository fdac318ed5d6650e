/*
 * Wraps an Android MediaCodec H.264 ("video/avc") decoder that is fed encoded frames synchronously
 * and passes decoded output buffers to a listener. The calls go in order: initVideoDecode
 * configures the codec, then startDecode, then repeated decodeFrame calls, then stopDecode and
 * release. Each decodeFrame waits for a free input buffer, queues one frame, then takes whatever
 * output is already ready without waiting. Passing null data queues end of stream instead, and the
 * call then blocks until the codec emits its end-of-stream buffer. The codec is configured with no
 * output surface.
 */
package com.dorviria.live.editer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.SurfaceHolder;

import com.talvetra.baseutil.hw.CodecManager;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoDecode {
    private static final String TAG = "VideoDecode";

    private String MIME_TYPE = "video/avc";

    /**
     * Set true only after configure succeeds, and returned by initVideoDecode.
     */
    private boolean mInit;
    private MediaCodec mDecCodec;
    private MediaFormat mDecFormat;

    private int mViewWidth;
    private int mViewhHeight;
    /**
     * Copied from the view size in initVideoDecode.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mStride;

    private SurfaceHolder mHolder;

    /**
     * May be null; every callback below checks it first.
     */
    private IDecodeVideoFrameAvailable mFrameListener;

    public VideoDecode() {
        mViewWidth = 0;
        mViewhHeight = 0;
        mDisplayWidth = 0;
        mDisplayHeight = 0;
        mStride = 0;
        mDecCodec = null;
        mDecFormat = null;
        mInit = false;
        mFrameListener = null;
    }

    /**
     * Only IOException from codec creation is caught and turned into a false return. The codec
     * stays configured but not started.
     */
    public boolean initVideoDecode(SurfaceHolder holder, int width, int height, ByteBuffer csd0, ByteBuffer csd1, int colorformat, IDecodeVideoFrameAvailable listener) {
        mHolder = holder;
        mViewWidth = width;
        mViewhHeight = height;
        mFrameListener = listener;
        mDisplayWidth = mViewWidth;
        mDisplayHeight = mViewhHeight;

        try {
            MediaFormat decFormat = MediaFormat.createVideoFormat(MIME_TYPE, mViewWidth, mViewhHeight);
            // Both buffers must be present. If only one is given, neither is set on the format.
            if (csd0 != null && csd1 != null) {
                decFormat.setByteBuffer("csd-0", csd0);
                decFormat.setByteBuffer("csd-1", csd1);
            }

            CodecManager.findDecodersForMimeType(MIME_TYPE);

            // Caps each input buffer at one byte per pixel, e.g. 1280x720 gives 921,600 bytes. A
            // frame longer than this would overflow put() below.
            decFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mViewWidth * mViewhHeight);
            decFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorformat);

            mDecCodec = MediaCodec.createDecoderByType(MIME_TYPE);
            mDecCodec.configure(decFormat,null,  null, 0);
            mInit = true;
        } catch (IOException e) {
            Log.e(TAG, "initVideoDecode: Error" + e.getMessage());
            mInit = false;
        }

        return mInit;
    }

    /**
     * Does nothing until initVideoDecode has created the codec.
     */
    public void startDecode() {
        if (mDecCodec != null) {
            mDecCodec.start();
        }
    }

    public void stopDecode() {
        if (mDecCodec != null) {
            mDecCodec.stop();
        }
    }

    public void release() {
        if (mDecCodec != null) {
            mDecCodec.release();
        }
    }

    /**
     * Requires a started codec, since mDecCodec is not null-checked here. Returns false only when
     * no input index comes back; otherwise it returns true even if no frame was output.
     */
    public boolean decodeFrame(byte[] inData, int offset, int length, long time) {
        ByteBuffer[] inputBuffers = mDecCodec.getInputBuffers();
        ByteBuffer inputBuffer = null;

        // A timeout of -1 blocks until an input buffer is free.
        int index = mDecCodec.dequeueInputBuffer(-1);
        if (index >= 0) {
            inputBuffer = inputBuffers[index];

           int flags = 0;
            if (inData != null) {
                inputBuffer.clear();
                inputBuffer.put(inData, offset, length);
            } else {
                flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            }

            // The offset is 0 because clear() reset the position, so put() wrote the frame from
            // the start of the buffer.
            mDecCodec.queueInputBuffer(index, 0, length, time, flags);

        } else {
            return false;
        }

        ByteBuffer[] outputBuffers = mDecCodec.getOutputBuffers();
        ByteBuffer outputBuffer = null;
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // A timeout of 0 only polls; a decoder often holds several inputs before its first output.
        int outIndex = mDecCodec.dequeueOutputBuffer(bufferInfo, 0);
        // The info codes are negative, so unless end of stream was queued the drain loop is
        // skipped on such calls. Any pending output is picked up on a later call.
        switch (outIndex) {
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                outputBuffers = mDecCodec.getOutputBuffers();
                Log.e(TAG, "decodeFrame: INFO_OUTPUT_BUFFERS_CHANGED" );
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                mDecFormat = mDecCodec.getOutputFormat();
                if (mFrameListener != null) {
                    mFrameListener.onDecFormatChange(mDecFormat);
                }
                break;
        }

        // With real data, this loop drains output only while valid indices keep coming. With null
        // data, it runs until the end-of-stream buffer breaks it.
        while (outIndex >= 0 || inData == null) {
            if (outIndex < 0) {
                // After end of stream is queued, wait for the codec to emit the rest.
                outIndex = mDecCodec.dequeueOutputBuffer(bufferInfo, -1);
                if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = mDecCodec.getOutputBuffers();
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mDecFormat = mDecCodec.getOutputFormat();
                    if (mFrameListener != null) {
                        mFrameListener.onDecFormatChange(mDecFormat);
                    }
                }
                continue;
            }
            // The end-of-stream buffer is still handed to onDecodeFrame and released before the
            // loop exits.
            if ((MediaCodec.BUFFER_FLAG_END_OF_STREAM & bufferInfo.flags) != 0) {
                if (mFrameListener != null) {
                    mFrameListener.onDecodeFinish();
                }
                Log.e(TAG, "decodeFrame: Finihs" );
            }
            // The listener must finish with the buffer inside the callback, because it goes back
            // to the codec on the next line.
            if (mFrameListener != null) {
                outputBuffer = outputBuffers[outIndex];
                mFrameListener.onDecodeFrame(outputBuffer, bufferInfo);
            }
            // Rendering is requested, but since configure got no surface, this only returns the
            // buffer.
            mDecCodec.releaseOutputBuffer(outIndex, true);
            if ((MediaCodec.BUFFER_FLAG_END_OF_STREAM & bufferInfo.flags) != 0) {
                break;
            }
            // Polls again without waiting, so every output already ready is drained in this call.
            outIndex = mDecCodec.dequeueOutputBuffer(bufferInfo, 0);

        }

        return true;
    }
}
