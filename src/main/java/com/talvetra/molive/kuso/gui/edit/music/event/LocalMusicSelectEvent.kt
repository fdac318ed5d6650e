/*
 * An event carrying the tapped local music item, which MusicLocalListActivity dispatches through
 * NotifyDispatcher.
 */
package com.talvetra.molive.kuso.gui.edit.music.event

import com.talvetra.molive.kuso.api.bean.MusicItemModel
import com.talvetra.molive.kuso.foundation.eventcenter.event.BaseEvent

class LocalMusicSelectEvent(var event: MusicItemModel?) : BaseEvent()
