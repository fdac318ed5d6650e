package com.talvetra.molive.kuso.foundation.eventcenter.eventsubscriber;

import unnamed.akc;

/**
 * 订阅者的基类，公用订阅者和取消订阅方法等
 */
public abstract class BaseEventSubscriber<T> {
    /**
     * Checking isRegister first keeps repeated register or unregister calls from acting twice.
     */
    public void register() {
        if (!isRegister()) {
            akc.a().a(this);
        }
    }

    public boolean isRegister() {
        return akc.a().b(this);
    }

    public void unregister() {
        if (isRegister()) {
            akc.a().c(this);
        }
    }
}
