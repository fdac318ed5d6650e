package com.talvetra.moment.config;

import android.media.MediaRecorder;

/**
 * Listener interfaces of the recorder and the media processor.
 */
public class MRecorderActions {

    public interface OnProcessProgressListener {
        void onProcessProgress(float percent);

        void onProcessFinished();
    }

    public interface OnProcessErrorListener {
        void onErrorCallback(int what, int extra, String msg);
    }

    public interface DataProcessListener {
        void onProcessProgress(float percent);

        void onProcessFinished();

        void onProcessError(int code, Exception e);
    }

    public interface OnErrorListener {
        void onError(MediaRecorder recorder, int what, int extra);
    }

    public interface OnRecordStartListener {
        void onRecordStarted(boolean success);
    }

    public interface OnRecordStoppedListener {
        void onRecordStopped();
    }

    public interface OnRecordFinishedListener {
        void onFinishingProgress(int progress);

        void onRecordFinished();

        void onFinishError(String msg);
    }

    public interface OnTakePhotoListener {
        void onTakePhotoComplete(int status, Exception e);
    }

    public interface OnFacedetectedListener {
        void onFaceDetected(boolean detected);
    }

    public interface OnFeatureDetectedListener {
        void onFaceDetectedStatus(int status);

        void onFeatureDetected(float[] feature);
    }

    public interface OnEncodeSizeChangeListener {
        void onEncodeSizeSet(int width, int height);
    }

    public interface OnBarenessCheckListener {
        void onBarenessChecked();
    }

    public interface OnMMCVModelUploadListener {
        void onDataRecycleCalled();

        void onMMCVCheckStatus(int type);

        void onMMCVModelUploadListener(MMCVUploadModel model);
    }

    public interface OnFpsChangeListener {
    }

    public interface OnPreparedListener {
    }
}
