/*
 * Requests notification counts as a NotificationMessageModel; its single type parameter is put as
 * given, even when null.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.profile.model.NotificationMessageModel

/**
 * 通知消息数量
 */
class NotificationMessageRequest(type: String?) : ApiRequest<NotificationMessageModel>("/api/action/getCount") {
    init {
        mParams.put("type",type)
    }
}
