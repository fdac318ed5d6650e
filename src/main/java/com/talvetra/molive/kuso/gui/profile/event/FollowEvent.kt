/*
 * Event carrying a user's uid, which defaults to empty, and a nullable relation value.
 */
package com.talvetra.molive.kuso.gui.profile.event

import com.talvetra.molive.kuso.foundation.eventcenter.event.BaseEvent

class FollowEvent(var relation: Int?, var uid: String = "") : BaseEvent()
