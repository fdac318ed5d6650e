/*
 * Event carrying a nullable VideoItemModel for an upload file deletion.
 */
package com.talvetra.molive.kuso.gui.profile.event

import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.foundation.eventcenter.event.BaseEvent

class UploadFileDeleteEvent(var model: VideoItemModel?) : BaseEvent()
