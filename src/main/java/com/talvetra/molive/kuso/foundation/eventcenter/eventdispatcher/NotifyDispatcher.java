/*
 * Posts any BaseEvent to the default EventBus, so each subscriber registered for that event's type
 * receives it.
 */
package com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher;

import com.talvetra.molive.kuso.foundation.eventcenter.event.BaseEvent;

import de.greenrobot.event.EventBus;

public class NotifyDispatcher extends BaseEventDispatcher {
    public static void dispatch(BaseEvent event) {
        EventBus.getDefault().post(event);
    }
}
