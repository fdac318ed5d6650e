/*
 * Builds an Any-typed request for "/api/action/comment", storing the opus id under opusid plus
 * content and pcmtId in mParams.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 评论
 */
class CommitReplyRequest(opusId: String?, content: String?, pcmtId: String?) : ApiRequest<Any>("/api/action/comment") {

    init {
        mParams.put("opusid", opusId)
        mParams.put("content", content)
        mParams.put("pcmtId", pcmtId)
    }
}
