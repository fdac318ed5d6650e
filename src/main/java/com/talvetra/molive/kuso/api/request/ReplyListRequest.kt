/*
 * Requests one opus's comment list as a ReplyListModel, paged by cursor, sending the same two keys
 * as HotReplyListRequest.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.notification.model.ReplyListModel

class ReplyListRequest(opusId: String?, cursor: String?) : ApiRequest<ReplyListModel>("/api/action/getcommentList") {
    init {
        mParams.put("opusid", opusId)
        mParams.put("cursor", cursor)
    }

}
