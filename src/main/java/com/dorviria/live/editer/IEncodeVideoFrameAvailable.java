/*
 * Receives encoder output: a format change, each encoded buffer with its BufferInfo, and end of
 * encoding.
 */
package com.dorviria.live.editer;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface IEncodeVideoFrameAvailable {
    public void onEncodeFormatChange(MediaFormat mf);

    public void onEncodeFrame(ByteBuffer data, MediaCodec.BufferInfo buffer);

    public void onEncodeFinish();
}
