/*
 * Wraps a native data-recycle handle: the constructor creates it, loadModel feeds model bytes,
 * processFrame runs the model on a frame and fills a DataRecycleInfo, and release frees it. The
 * order must be create, then loadModel, then processFrame. Public methods are synchronized, so
 * release cannot free the handle during one of them.
 */
package com.welnotec.datarecycle;

import unnamed.BaseParams;
import unnamed.ImageFrame;
import unnamed.LibConfig;

public class DataRecycle {
    // load the native library
    static {
        // Both paths load mmcv_api_datarecycle last, after the libraries it depends on.
        if (LibConfig.isWelnoTecBaseEnabled()) {
            System.loadLibrary("WelnoTecBase");
            System.loadLibrary("mmcv_api_videoprocessor");
            System.loadLibrary("mmcv_api_datarecycle");
        } else {
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mmcv");
            System.loadLibrary("mmcv_api_beauty");
            System.loadLibrary("mmcv_api_facefeatures");
            System.loadLibrary("mmcv_api_faceprocessor");
            System.loadLibrary("mmcv_api_videoprocessor");
            System.loadLibrary("mmcv_api_datarecycle");
        }
    }

    // 模型文件是否正确的加载
    private boolean modelLoaded = false;

    // jni 指针
    private long nativePtr = 0;

    /**
     * DataRecycle构造函数
     */
    public DataRecycle() {
        createNativeHandle();
    }

    private void createNativeHandle() {
        // Frees any existing handle before replacing it. From the constructor nativePtr is still
        // 0, so this matters only on a later call.
        if (nativePtr != 0) nativeRelease(nativePtr);
        nativePtr = nativeCreate();
    }

    public synchronized void release() {
        if (nativePtr != 0)	nativeRelease(nativePtr);
        // Zeroing makes a second release, such as an explicit release followed by finalize, do
        // nothing.
        nativePtr = 0;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Frees the handle if the owner never called release.
        release();
    }

    /**
     *加载模型
     * @param protobuf 模型数据
     * @return 模型是否已加载
     */
    public synchronized boolean loadModel(byte[] protobuf) {
        // On success later calls return true without reaching native; on failure the next call
        // retries.
        if (nativePtr != 0 && !modelLoaded) {
            modelLoaded = nativeLoadModel(nativePtr, protobuf);
        }
        return modelLoaded;
    }

    /**
     * 处理一帧数据，需先加载模型
     * @param frame 输入数据帧
     * @param params 输入参数
     * @param res 输出结果
     * @return 处理是否成功
     */
    public synchronized boolean processFrame(ImageFrame frame, BaseParams params, DataRecycleInfo res) {
        // Returns false without calling native when there is no handle or no loaded model.
        if (nativePtr == 0 || modelLoaded == false) return false;
        return nativeProcessFrame(nativePtr, frame, params, res);
    }

    private native static long nativeCreate();
    private native static void nativeRelease(long nativePtr);
    private native static boolean nativeLoadModel(long nativePtr, byte[] protobuf);
    private native static boolean nativeProcessFrame(long nativePtr, ImageFrame frame, BaseParams params, DataRecycleInfo info);
}
