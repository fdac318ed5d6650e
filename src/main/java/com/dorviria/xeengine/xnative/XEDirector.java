/*
 * Java side of the native director, which runs the engine and its scene stack. Work that arrives
 * while the engine is stopped, or from other threads, is held in three lists: runnables, listener
 * registrations and messages. render() drains them in that order before drawing each frame. run()
 * needs both the static esPath and the per-instance libraryPath to be set. Scene getters wrap
 * positive native handles in XEScene and other wrapper objects.
 */
package com.dorviria.xeengine.xnative;

import android.text.TextUtils;
import android.util.Log;

import com.dorviria.xeengine.xnative.XEMessageManager.IMessageSendListener;

import java.util.ArrayList;
import java.util.List;

public class XEDirector {

    /**
     * Static, so it is shared by every director, while libraryPath belongs to each instance.
     */
    private static String esPath;
    private String libraryPath;

    /**
     * Guarded by this object's lock in queueEvent, runQueueEvent and end().
     */
    private ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();//暂存render队列
    private ArrayList<IMessageSendListener> mRegisterQueue = new ArrayList<IMessageSendListener>();//暂存注册 事件
    private ArrayList<String> mMessageQueue = new ArrayList<String>();//暂存消息事件

    private native void nativeLoadScene();

    /**
     * Registered by loadScene(); it logs every message it receives.
     */
    private final IMessageSendListener mLogListener = new IMessageSendListener() {
        @Override
        public void onMessage(String message) {
            Log.e("TAG","message..."+message);
        }
    };

    /**
     * A single logging listener is registered, before the scene is loaded natively.
     */
    public void loadScene() {
        XEMessageManager.getInstace().registerMessageSendListener(mLogListener);
        nativeLoadScene();
    }

    public static void configEsPath(String path) {
        esPath = path;
    }

    public void configlibraryPath(String path){
        libraryPath = path;
    }

    public boolean isRunning() {
        return nativeIsRunning();
    }

    public boolean run() {
        // Fails without calling native code if either path is empty.
        if (TextUtils.isEmpty(esPath)) {
            return false;
        }
        if(TextUtils.isEmpty(libraryPath)){
            return false;
        }
        return nativeRun(esPath,libraryPath);
    }

    public void end() {
        // Pending runnables are discarded, not run, before the native engine ends.
        synchronized (this) {
            mEventQueue.clear();
        }
        nativeEnd();
    }

    public synchronized void queueEvent(Runnable runnable) {
        if(null != runnable){
            mEventQueue.add(runnable);
        }
    }

    /**
     * Removes one runnable at a time under the lock and runs it outside the lock, so a runnable
     * may call queueEvent. Anything it queues still runs in the same pass, because the loop stops
     * only when the queue is empty: if A queues B, one call runs A and then B.
     */
    private void runQueueEvent() {
        Runnable runnable = null;
        do {
            runnable = null;
            synchronized (this) {
                if (!mEventQueue.isEmpty()) {
                    runnable = mEventQueue.remove(0);
                }
            }
            if(null != runnable){
                runnable.run();
            }
        } while (null != runnable);
    }

    private void transEvent(){
        // Registrations are flushed before messages, so listeners queued while the engine was
        // stopped receive the messages queued in that time.
        if(null != mRegisterQueue && !mRegisterQueue.isEmpty()){
            for(XEMessageManager.IMessageSendListener li: mRegisterQueue){
                XEMessageManager.getInstace().registerMessageSendListener(li);
            }
            mRegisterQueue.clear();
        }
        if(null != mMessageQueue && !mMessageQueue.isEmpty()){
            for(String message: mMessageQueue){
                XEMessageManager.getInstace().dispatchMessage(message);
            }
            mMessageQueue.clear();
        }
    }

    /**
     * Nothing runs while the engine is stopped. Otherwise queued runnables go first, then deferred
     * listeners and messages, then the native frame.
     */
    public void render(){
        if (!isRunning()) {
            return;
        }
        runQueueEvent();
        transEvent();
        nativeRender();
    }

    /**
     * Same sequence as render(), but the frame is drawn for the named scene.
     */
    public void render(String scene){
        if (!isRunning()) {
            return;
        }
        runQueueEvent();
        transEvent();
        nativeRenderScene(scene);
    }

    private native boolean nativeIsRunning();

    private native boolean nativeRun(String path,String linraryPath);

    private native void nativeRender();

    private native void nativeRenderScene(String scene);

    private native void nativeEnd();

    public void resizeWindow(float w, float h) {
        nativeResizeWindow(w, h);
    }

    private native void nativeResizeWindow(float w, float h);

    private native long nativeGetWindow();
    
    public XEWindow getWindow(){
        // A handle of 0 or less gives null; getGame and getEngine use the same rule.
        long nativePre = nativeGetWindow();
        if(nativePre > 0) {
            return new XEWindow(nativePre);
        }
        return null;
    }

    private native long nativeGetGame();
    public XEGame getGame(){
        long nativePre = nativeGetGame();
        if(nativePre > 0) {
            return new XEGame(nativePre);
        }
        return null;
    }

    private native long nativeGetEngine();
    public XEEngine getEngine(){
        long nativePre = nativeGetEngine();
        if(nativePre > 0){
            return new XEEngine(nativePre);
        }
        return null;
    }

    private native void nativePushScene(long pre);
    public void pushScene(XEScene scene){
        // A null scene or a non-positive handle is ignored.
        if(null == scene || scene.nativePre <= 0)return;
        nativePushScene(scene.nativePre);
    }

    private native void nativePopScene();
    public void popScene(){
        nativePopScene();
    }

    private native long nativeGetTopScene();
    public XEScene getTopScene(){
        long nativePre = nativeGetTopScene();
        if(nativePre > 0){
            return new XEScene(nativePre);
        }
        return null;
    }

    private native void nativePresentScene(long pre,String name);
    public void presentScene(XEScene scene,String name){
        // Needs a live scene and a non-empty name; otherwise nothing happens.
        if(null == scene || scene.nativePre <= 0 || TextUtils.isEmpty(name))return;
        nativePresentScene(scene.nativePre,name);
    }

    private native void nativeDissmissScene(String name);
    public void dissmissScene(String name){
        if(TextUtils.isEmpty(name))return;
        nativeDissmissScene(name);
    }

    private native long nativeGetPresentScene(String name);
    public XEScene getPresentScene(String name){
        if(TextUtils.isEmpty(name))return null;
        long nativePre = nativeGetPresentScene(name);
        return new XEScene(nativePre);
    }

    private native List<Long> nativeGetRunningScene();
    public List<XEScene> getRunningScene(){
        // Builds one XEScene per returned handle, in the same order, and returns null when native
        // code returns null.
        List<Long> nativeRunningScene = nativeGetRunningScene();
        if(null == nativeRunningScene)return null;
        List<XEScene> xeScenes = new ArrayList<XEScene>(nativeRunningScene.size());
        for(Long l: nativeRunningScene){
            xeScenes.add(new XEScene(l));
        }
        return xeScenes;
    }

    public void dispatchMessage(String message){
        // Empty messages are dropped. While the engine is stopped, messages wait until the next
        // render after it starts.
        if(TextUtils.isEmpty(message)){
            return ;
        }
        if(isRunning()){
            XEMessageManager.getInstace().dispatchMessage(message);
        }else{
            mMessageQueue.add(message);
        }
    }

    public void registerMessageSendListener(IMessageSendListener listener){
        // While the engine is stopped, the listener waits in mRegisterQueue until transEvent
        // registers it.
        if(isRunning()){
            XEMessageManager.getInstace().registerMessageSendListener(listener);
        }else{
            mRegisterQueue.add(listener);
        }
    }

    public void unRegisterMessageSendListener(IMessageSendListener listener){
        // Also removed from the pending list, so a listener unregistered before start is never
        // registered later.
        XEMessageManager.getInstace().unRegisterMessageSendListener(listener);
        if(null != mRegisterQueue){
            mRegisterQueue.remove(listener);
        }
    }

    private native void nativeClearBackground();
    public void clearBackground(){
        nativeClearBackground();
    }

    private native void nativeOnPreFrame();
    public void OnPreFrame(){
        nativeOnPreFrame();
    }

    private native void nativeOnPostFrame();
    public void PostFrame(){
        nativeOnPostFrame();
    }

    private native void nativeFrameSizeChanged();
    public void frameSizeChanged(){
        nativeFrameSizeChanged();
    }

    private native String nativeGetBasePath();
    public String getBasePath(){
        return nativeGetBasePath();
    }

    private native String nativeGetLibraryPath();

    public String getLibraryPath(){
        // Returns the value given to configlibraryPath, not one read from native code.
        return libraryPath;
    }
}
