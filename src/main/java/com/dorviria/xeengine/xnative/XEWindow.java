/*
 * Java view of a native engine window. It reads size, fullscreen state, mouse position and scale
 * from native, and forwards hit tests and touch begin, move, end and cancel events. The
 * constructor stores a pointer in nativePtr, but no native method here takes it as an argument.
 */
package com.dorviria.xeengine.xnative;

public class XEWindow {
    /**
     * Set only by the constructor; protected, so subclasses can read it.
     */
    protected long nativePtr;

    public XEWindow(long ptr) {
        this.nativePtr = ptr;
    }

    /**
     * 获取引擎视图宽度
     */
    public int getWidth() {
        return nativeGetWidth();
    }

    /**
     * 获取引擎视图高度
     */
    public int getHeight() {
        return nativeGetHeight();
    }

    /**
     * 引擎窗口是否是全屏
     */
    public boolean isFullScreen() {
        return nativeIsFullScreen();
    }

    /**
     * 获取当前视图中鼠标x坐标
     */
    public int getMouseX() {
        return nativeGetMouseX();
    }

    /**
     * 获取当前视图中鼠标y坐标
     */
    public int getMouseY() {
        return nativeGetMouseY();
    }

    /**
     * 获取当前视图横向缩放的比例
     */
    public float getScaleX() {
        return nativeGetScaleX();
    }

    /**
     * 获取当前视图纵向缩放的比例
     */
    public float getScaleY() {
        return nativeGetScaleY();
    }

    /**
     * 触摸检测
     */
    public boolean handleTouchHitTest(float x, float y) {
        // Returns native's answer to whether the point (x, y) hits the engine view.
        return nativeHandleToucheHitTest(x, y);
    }

    /**
     * 触摸输入开始
     */
    public void handleTouchesBegin(int num, int[] ids, float[] xs, float[] ys) {
        // The touch methods take parallel arrays: entry i of ids, xs and ys is one touch, and num
        // says how many entries are used. For example, two fingers give num 2, ids {0,1}, xs
        // {10,200}, ys {30,400}. Lengths are not checked on the Java side.
        nativeHandleTouchesBegin(num, ids, xs, ys);
    }

    /**
     * 触屏输入移动
     */
    public void handleTouchesMove(int num, int[] ids, float[] xs, float[] ys) {
        nativeHandleTouchesMove(num, ids, xs, ys);
    }

    /**
     * Same parallel-array layout as handleTouchesBegin, forwarded unchanged.
     */
    public void handleTouchesEnd(int num, int[] ids, float[] xs, float[] ys) {
        nativeHandleTouchesEnd(num, ids, xs, ys);
    }

    /**
     * Same layout again, passed to its own native method rather than the end path.
     */
    public void handleTouchesCancel(int num, int[] ids, float[] xs, float[] ys) {
        nativeHandleTouchesCancel(num, ids, xs, ys);
    }

    private native int nativeGetWidth();
    private native int nativeGetHeight();

    private native boolean nativeIsFullScreen();
    private native int nativeGetMouseX();
    private native int nativeGetMouseY();

    private native float nativeGetScaleX();
    private native float nativeGetScaleY();

    /**
     * The native name is spelled differently from its Java wrapper; renaming it changes the JNI
     * symbol that must be bound.
     */
    private native boolean nativeHandleToucheHitTest(float x, float y);
    private native void nativeHandleTouchesBegin(int num, int[] ids, float[] xs, float[] ys);

    private native void nativeHandleTouchesMove(int num, int[] ids, float[] xs, float[] ys);

    private native void nativeHandleTouchesEnd(int num, int[] ids, float[] xs, float[] ys);
    private native void nativeHandleTouchesCancel(int num, int[] ids, float[] xs, float[] ys);
}
