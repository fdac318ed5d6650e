package com.core.glcore.config;

/**
 * Working parameters of the recorder and processor: sizes, encoder and audio settings.
 */
public class MRCoreParameters {
    public int videoWidth;
    public int videoHeight;
    public int visualWidth;
    public int visualHeight;
    public int previewVideoWidth;
    public int previewVideoHeight;
    public int encodeWidth;
    public int encodeHeight;
    public int videoBitrate;
    public int videoFPS;
    public int videoGopSize = 1;
    public int videoRotation;
    public int cameraDataRotation;
    public int previewBufferCount;
    public int threadPauseTimeForData;
    public int encoderGopMode;
    public int scaleMode;
    public float scaleRatio;
    public boolean useDefaultEncodeSize;
    public int audioRecoderSampleRate;
    public int audioRecoderChannelConfig;
    public int audioBitrate;
}
