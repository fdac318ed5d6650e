/*
 * Base type of the events posted through NotifyDispatcher, with a public what string.
 */
package com.talvetra.molive.kuso.foundation.eventcenter.event;

/**
 * EventDispatcher开放的接口事件
 */
public class BaseEvent {
    public String what;
}
