/*
 * A BaseEvent subclass with no members, so its type alone identifies it.
 */
package com.talvetra.molive.kuso.gui.videolist.event

import com.talvetra.molive.kuso.foundation.eventcenter.event.BaseEvent

class NetHintEvent : BaseEvent() {
}
