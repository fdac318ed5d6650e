/*
 * Event passing a NotificationMessageModel to subscribers, where the model must be non-null,
 * unlike most other payloads here.
 */
package com.talvetra.molive.kuso.gui.profile.event

import com.talvetra.molive.kuso.foundation.eventcenter.event.BaseEvent
import com.talvetra.molive.kuso.gui.profile.model.NotificationMessageModel

class NotificationNumEvent(var model: NotificationMessageModel) : BaseEvent()
