/*
 * Handler that holds its target only through a weak reference; getRef returns null once the target
 * has been collected.
 */
package com.talvetra.molive.kuso.gui.videodraft;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class UIHandler<T> extends Handler {
    private WeakReference<T> ref;

    public UIHandler(T t) {
        ref = new WeakReference<>(t);
    }

    public T getRef() {
        return ref != null ? ref.get() : null;
    }
}
