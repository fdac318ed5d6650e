/*
 * Java handle for one native scene element, such as a model or a particle effect, plus static
 * calls for the scene as a whole. The static factories return an element only when the engine is
 * running and native code returns a positive handle; otherwise they return null. Instance methods
 * pass nativePtr to the matching native call. Methods that take arrays check the minimum length
 * first, and a null or short array returns null or does nothing without reaching native code.
 */
package com.dorviria.xeengine.xnative;

import com.dorviria.xeengine.XE3DEngine;

public class XEArElement {

    /**
     * A native handle, positive for a live element. deleteElement sets it back to 0.
     */
    protected long nativePtr;

    public XEArElement(long handle){
        nativePtr = handle;
    }

    /**
     * Returns null without calling native code while the engine is stopped.
     */
    public static String initScene(boolean is) {
        if (!XE3DEngine.getInstance().isRunning()) {
            return null;
        }
        return nativeInitScene(is);
    }

    public static void detroy() {
        if (!XE3DEngine.getInstance().isRunning()) {
            return;
        }
        natvieDestroyScene();
    }

    /**
     * Needs at least three components. Unlike the other static calls, this one is not gated on the
     * engine running.
     */
    public static void setCameraDir(float[] arry) {
        if (null == arry || arry.length < 3) {
            return;
        }
        nativeSetCameraDir(arry);
    }

    public static XEArElement createModelElement(String url) {
        if (!XE3DEngine.getInstance().isRunning()) {
            return null;
        }
        // A handle of 0 or less counts as failure, and null is returned.
        long nativePre = nativeCreateModelElement(url);
        if (nativePre > 0) {
            return new XEArElement(nativePre);
        }
        return null;
    }

    /**
     * Each of origin, target and up must hold at least three components, otherwise null is
     * returned. Roatate is passed through unchanged.
     */
    public static float[] getMatrix(float[] origin, float[] target, float Roatate, float[] up) {
        if (null == origin || origin.length < 3) {
            return null;
        }
        if (null == target || target.length < 3) {
            return null;
        }
        if (null == up || up.length < 3) {
            return null;
        }
        return nativeGetMatrix(origin, target, Roatate, up);
    }

    /**
     * Instance calls like this one forward nativePtr with no check on the engine state or on the
     * handle.
     */
    public void addAnimation(String characNmae, boolean loop) {
        nativeAddAnimation(nativePtr, characNmae, loop);
    }

    public void playAnimation(int index) {
        nativePlayAnimation(nativePtr, index);
    }

    public void autoSizeFit() {
        nativeAutoSizeFit(nativePtr);
    }

    public void autoSizeFitWithScale(float scale) {
        nativeAutoSizeFitWithScale(nativePtr, scale);
    }

    /**
     * Needs width and height for the surface and the target, and three components for the
     * location; otherwise returns null.
     */
    public float[] fitToScreenRectangles(float[] surfaceScreenSize, float[] targetSize, float[] targetLoc) {
        if (null == surfaceScreenSize || surfaceScreenSize.length < 2) {
            return null;
        }
        if (null == targetSize || targetSize.length < 2) {
            return null;
        }
        if (null == targetLoc || targetLoc.length < 3) {
            return null;
        }
        return nativeFitToScreenRectangles(nativePtr, surfaceScreenSize, targetSize, targetLoc);
    }


    public static XEArElement createParticleElement(String characNmae) {
        if (!XE3DEngine.getInstance().isRunning()) {
            return null;
        }
        // Same handle rule as createModelElement: only a positive handle yields an element.
        long nativePre = nativeCreateParticleElement(characNmae);
        if (nativePre > 0) {
            return new XEArElement(nativePre);
        }
        return null;
    }

    public void play() {
        nativePlay(nativePtr);
    }

    public void setHidden(boolean hide) {
        nativeSetHidden(nativePtr, hide);
    }

    public boolean isHidden() {
        return nativeIsHidden(nativePtr);
    }

    public void setElementLoc(float[] vector3) {
        nativeSetElementLocation(nativePtr, vector3);
    }

    public float[] getElementLoc() {
        return nativeGetElementLocation(nativePtr);
    }

    public void setElementMatrix(float[] matrix) {
        // Sixteen values are required, enough for a 4x4 matrix; shorter input is ignored.
        if (null == matrix || matrix.length < 16) {
            return;
        }
        nativeSetElementMatrix(nativePtr, matrix);
    }

    public void setElementScale(float[] scale) {
        nativeSetElementScale(nativePtr, scale);
    }

    public void setScreenLocation(float[] position) {
        // A screen position needs at least two values; otherwise the call does nothing.
        if (null == position || position.length < 2) {
            return;
        }
        nativeSetScreenLocation(nativePtr, position);
    }

    public String getElementName() {
        return nativeGetElementName(nativePtr);
    }

    /**
     * Does nothing when the engine is stopped or the handle is not positive. nativePtr is set
     * to 0 afterwards.
     */
    public static void deleteElement(XEArElement element) {
        if (!XE3DEngine.getInstance().isRunning()) {
            return;
        }
        if (null == element || element.nativePtr <= 0) {
            return;
        }
        nativeDeleteElement(element.nativePtr);
        element.nativePtr = 0;
    }

    private static native String nativeInitScene(boolean is);

    private static native void natvieDestroyScene();

    private static native void nativeSetCameraDir(float[] arry);
    /*
        createModelElement
     */
    private static native long nativeCreateModelElement(String url);

    private static native void nativeDeleteElement(long nativePre);

    private static native float[] nativeGetMatrix(float[] origin, float[] target, float Roatate, float[] up);

    private native void nativeAddAnimation(long nativePre, String characNmae, boolean loop);

    private native void nativePlayAnimation(long nativePre, int index);

    private native void nativeAutoSizeFit(long nativePre);

    private native void nativeAutoSizeFitWithScale(long nativePre, float scale);

    private native float[] nativeFitToScreenRectangles(long nativePre, float[] surfaceScreenSize, float[] targetSize, float[] targetLoc);

    /*
        createParticleElement
     */

    private static native long nativeCreateParticleElement(String url);

    private native void nativePlay(long nativePre);

    private native void nativeSetHidden(long nativePre, boolean hide);

    private native boolean nativeIsHidden(long nativePre);

    private native void nativeSetElementLocation(long nativePre, float[] vector3);

    private native float[] nativeGetElementLocation(long nativePre);

    private native void nativeSetElementMatrix(long nativePre, float[] matrix);

    private native void nativeSetElementScale(long nativePre, float[] scale);

    private native void nativeSetScreenLocation(long nativePre, float[] position);

    private native String nativeGetElementName(long nativePre);

}
