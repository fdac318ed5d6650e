package com.talvetra.molive.kuso.gui.setting.event

import com.talvetra.molive.kuso.foundation.eventcenter.event.BaseEvent

/**
 * Description :清除缓存事件
 */
class ClearCacheEvent : BaseEvent()
