package com.talvetra.molive.kuso.gui.videopublish.event

import com.talvetra.molive.kuso.foundation.eventcenter.event.BaseEvent

/**
 * 选择视频完成事件
 */

class SelectVideoFinishEvent : BaseEvent()
