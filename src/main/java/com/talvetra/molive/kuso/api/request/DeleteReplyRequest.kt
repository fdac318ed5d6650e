/*
 * Builds an Any-typed request for "/api/action/delComment" that identifies the comment by opusid
 * and cmntId together.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 删除评论
 */
class DeleteReplyRequest(opusId: String?, cmntId: String?) : ApiRequest<Any>("/api/action/delComment") {
    init {
        mParams.put("opusid", opusId)
        mParams.put("cmntId", cmntId)
    }
}
