/*
 * Process-wide singleton around one ObjectDetect instance, created lazily by whichever of
 * loadModel or create runs first. The last path passed to loadModel is remembered, so create can
 * rebuild the detector and reload it after release. objectDetect must follow a load or create;
 * after release the field is null and the call throws NullPointerException.
 */
package com.core.glcore.cv;

import android.text.TextUtils;

import com.welnotec.objectdetect.ObjectDetect;

import unnamed.ImageFrame;
import unnamed.ObjectDetectResult;
import unnamed.ObjectDetectOptions;

public class ObjectDetector {

    private ObjectDetect objectDetect;
    private String modelPath;

    /**
     * Holder class: sInstance is built on first use in getInstance, and class initialization makes
     * that a one-time step across threads.
     */
    static class Singleton {
        private static ObjectDetector sInstance = new ObjectDetector();

        private Singleton() {
        }
    }

    private ObjectDetector() {
    }

    public static ObjectDetector getInstance() {
        return Singleton.sInstance;
    }

    /**
     * The path is stored whatever the load returns, so a later create retries it.
     */
    public boolean loadModel(String modelPath) {
        initObjectDetect();
        this.modelPath = modelPath;
        return objectDetect.a(modelPath);
    }

    /**
     * Buffer loads do not update modelPath, so create cannot restore a model loaded this way.
     */
    public boolean loadModel(byte[] modelBuffer) {
        initObjectDetect();
        return objectDetect.a(modelBuffer);
    }

    public void objectDetect(ImageFrame rgb, ObjectDetectOptions opts, ObjectDetectResult results) {
        objectDetect.a(rgb, opts, results);
    }

    private void initObjectDetect() {
        if (objectDetect == null) {
            objectDetect = new ObjectDetect();
        }
    }

    /**
     * A null or empty modelPath means this only creates the detector, without loading a model.
     */
    public void create() {
        initObjectDetect();
        if (!TextUtils.isEmpty(modelPath)) {
            loadModel(modelPath);
        }
    }

    /**
     * Drops the reference after calling b so the next create or loadModel builds a fresh detector;
     * modelPath is kept.
     */
    public void release() {
        if (objectDetect != null) {
            objectDetect.b();
            objectDetect = null;
        }
    }
}
