/*
 * Fetches one comment as a ReplyItemModel, addressed by opusid and cmtid in the same way as
 * LikeCommentRequest.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.notification.model.ReplyItemModel

class ReplyRequest(opusId: String?, commentId: String?) : ApiRequest<ReplyItemModel>("/api/action/getComment") {
    init {
        mParams.put("opusid", opusId)
        mParams.put("cmtid", commentId)
    }

}
