/*
 * An empty BaseEvent subclass whose type alone carries the meaning.
 */
package com.talvetra.molive.kuso.gui.notification.event

import com.talvetra.molive.kuso.foundation.eventcenter.event.BaseEvent

class AddCommentEvent : BaseEvent()
