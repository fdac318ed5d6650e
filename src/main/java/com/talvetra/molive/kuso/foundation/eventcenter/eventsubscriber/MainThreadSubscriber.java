/*
 * Subscriber whose onEventMainThread handler EventBus calls on the Android main thread.
 */
package com.talvetra.molive.kuso.foundation.eventcenter.eventsubscriber;

/**
 * 主线程订阅者
 */
public abstract class MainThreadSubscriber<T> extends BaseEventSubscriber<T> {

    public abstract void onEventMainThread(T t);

}
