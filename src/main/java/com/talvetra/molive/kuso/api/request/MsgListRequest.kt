/*
 * Fetches a message list of a given msgType as a ReplyListModel, paged by cursor; token, msgType
 * and cursor are all put as given.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.notification.model.ReplyListModel

class MsgListRequest(token: String?, cursor: String?, msgType: String?) : ApiRequest<ReplyListModel>("/api/action/getMsgList") {

    init {
        mParams.put("token", token)
        mParams.put("msgType", msgType)
        mParams.put("cursor", cursor)
    }
}
