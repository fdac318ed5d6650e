/*
 * Event carrying an opus count as a non-null Int.
 */
package com.talvetra.molive.kuso.gui.profile.event

import com.talvetra.molive.kuso.foundation.eventcenter.event.BaseEvent

class ProfileOpusNumEvent(var opusNum: Int) : BaseEvent()
