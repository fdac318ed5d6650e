/*
 * Lets a subclass register itself with the default EventBus and unregister again; each call checks
 * isRegister first, so repeated calls do nothing.
 */
package com.talvetra.molive.kuso.foundation.eventcenter.eventsubscriber;

import de.greenrobot.event.EventBus;

/**
 * 订阅者的基类，公用订阅者和取消订阅方法等
 */
public abstract class BaseEventSubscriber<T> {
    public void register() {
        if (!isRegister()) {
            EventBus.getDefault().register(this);
        }
    }

    public boolean isRegister() {
        return EventBus.getDefault().isRegistered(this);
    }

    public void unregister() {
        if (isRegister()) {
            EventBus.getDefault().unregister(this);
        }
    }
}
