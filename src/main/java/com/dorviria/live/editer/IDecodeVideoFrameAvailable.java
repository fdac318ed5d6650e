/*
 * Receives decoder output: a format change, each decoded buffer with its BufferInfo, and end of
 * decoding.
 */
package com.dorviria.live.editer;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface IDecodeVideoFrameAvailable {
    public void onDecFormatChange(MediaFormat mf);

    public void onDecodeFrame(ByteBuffer data, MediaCodec.BufferInfo buffer);

    public void onDecodeFinish();
}
