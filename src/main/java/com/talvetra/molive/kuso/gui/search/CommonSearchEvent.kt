package com.talvetra.molive.kuso.gui.search

import com.talvetra.molive.kuso.foundation.eventcenter.event.BaseEvent

/**
 * Asks the search screen to search for content, e.g. a tapped history word.
 */
class CommonSearchEvent(var content: String?) : BaseEvent()
