/*
 * Requests the hot-comment list of one opus as a ReplyListModel, paged by cursor.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.notification.model.ReplyListModel

class HotReplyListRequest(opusId: String?, cursor: String?) : ApiRequest<ReplyListModel>("/api/action/getHotCommentList") {

    init {
        mParams.put("opusid", opusId)
        // cursor is put as given, even when it is null or empty.
        mParams.put("cursor", cursor)
    }
}
