/*
 * Passes scene load and unload, camera facing and recording toggles straight to native methods,
 * with no Java-side state or checks.
 */
package com.dorviria.xeengine.xnative;

public class XESceneFilterManager {
    // 读取场景
    public void loadSceneWithId(String sceneId, String sceneDictionary) {
        nativeLoadSceneWithId(sceneId, sceneDictionary);
    }

    // 翻转摄像头
    public void setFrontCamera(boolean isFrontCamera) {
        // The boolean reaches native unchanged as its rotate argument.
        nativeRotateCamera(isFrontCamera);
    }

    // 开启或关闭录制
    public void setBeginRecord(boolean isRecord) {
        nativeEnabledRecoreding(isRecord);
    }

    // 移除场景
    public void unloadScene(String sceneId) {
        // Only the scene id is passed; the dictionary given at load time is not needed here.
        nativeUnloadScene(sceneId);
    }

    private native void nativeRotateCamera(boolean isRotate);
    private native void nativeLoadSceneWithId(String sceneId, String sceneDictionary);
    private native void nativeEnabledRecoreding(boolean isEnable);
    private native void nativeUnloadScene(String sceneId);
}
