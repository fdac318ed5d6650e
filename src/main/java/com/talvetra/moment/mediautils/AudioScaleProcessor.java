package com.talvetra.moment.mediautils;

import com.core.glcore.config.PacketData;
import com.talvetra.moment.mediautils.cmds.TimeRangeScale;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Changes the speed of 16-bit PCM frames whose pts falls in a TimeRangeScale, by resampling the
 * frame to 1/speed of its length.
 */
public class AudioScaleProcessor extends AudioProcessor {
    private List<TimeRangeScale> mScales = new ArrayList<>();

    public synchronized void setSpeedControlList(List<TimeRangeScale> scales) {
        mScales = scales != null ? scales : new ArrayList<TimeRangeScale>();
    }

    public boolean prepare() {
        return true;
    }

    @Override
    public synchronized PacketData processAudioFrame(PacketData data, int size, long timestamp) {
        float speed = 1.0f;
        for (TimeRangeScale scale : mScales) {
            if (timestamp >= scale.getStart() * 1000L && timestamp < scale.getEnd() * 1000L && scale.getSpeed() > 0) {
                speed = scale.getSpeed();
            }
        }
        if (speed == 1.0f) {
            return data;
        }
        int channels = Math.max(1, mSampleChannels);
        ByteBuffer in = data.getFrameBuffer().duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int inFrames = size / 2 / channels;
        int outFrames = (int) (inFrames / speed);
        ByteBuffer out = ByteBuffer.allocate(outFrames * 2 * channels).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < outFrames; i++) {
            int src = Math.min((int) (i * speed), inFrames - 1);
            for (int c = 0; c < channels; c++) {
                out.putShort(in.getShort((src * channels + c) * 2));
            }
        }
        out.flip();
        data.setFrameBuffer(out);
        data.getFrameBufferInfo().size = out.limit();
        return data;
    }
}
