/*
 * Event with no payload, where its type alone signals a profile refresh.
 */
package com.talvetra.molive.kuso.gui.profile.event

import com.talvetra.molive.kuso.foundation.eventcenter.event.BaseEvent

class ProfileRefreshEvent : BaseEvent()
