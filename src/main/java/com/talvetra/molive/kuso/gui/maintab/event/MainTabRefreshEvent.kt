/*
 * Carries no data, so subscribers react to its type alone.
 */
package com.talvetra.molive.kuso.gui.maintab.event

import com.talvetra.molive.kuso.foundation.eventcenter.event.BaseEvent

class MainTabRefreshEvent : BaseEvent()
