package com.core.glcore.config;

/**
 * Recorder and processor configuration handed to VideoClient and MomoProcess.
 */
public class MRConfig {
    private Size mVisualSize = new Size(0, 0);
    private Size mEncodeSize = new Size(0, 0);
    private Size mTargetVideoSize = new Size(0, 0);
    private boolean mUseDefaultEncodeSize;
    private int mVideoFPS = 30;
    private int mVideoBitRate = 4 * 1024 * 1024;
    private int mVideoRotation;
    private int mPreviewBufferCount = 3;
    private int mThreadPauseForData = 10;
    private int mEncoderGopMode;
    private int mScaleMode;
    private float mScaleRatio = 1.0f;
    private int mAudioChannels = 1;
    private int mAudioSampleRate = 44100;

    public static MRConfig obtain() {
        return new MRConfig();
    }

    public Size getVisualSize() { return mVisualSize; }
    public void setVisualSize(Size size) { mVisualSize = size; }
    public Size getEncodeSize() { return mEncodeSize; }
    public void setEncodeSize(Size size) { mEncodeSize = size; }
    public void setTargetVideoSize(Size size) { mTargetVideoSize = size; }
    public boolean getUseDefaultEncodeSize() { return mUseDefaultEncodeSize; }
    public void setUseDefaultEncodeSize(boolean use) { mUseDefaultEncodeSize = use; }
    public int getVideoFPS() { return mVideoFPS; }
    public void setVideoFPS(int fps) { mVideoFPS = fps; }
    public int getVideoBitRate() { return mVideoBitRate; }
    public int getVideoRotation() { return mVideoRotation; }
    public int getPreviewBufferCount() { return mPreviewBufferCount; }
    public int getThreadPauseForData() { return mThreadPauseForData; }
    public int getEncoderGopMode() { return mEncoderGopMode; }
    public int getScaleMode() { return mScaleMode; }
    public float getScaleRatio() { return mScaleRatio; }
    public int getAudioChannels() { return mAudioChannels; }
    public int getAudioSampleRate() { return mAudioSampleRate; }
}
