/*
 * Builds a BaseApiBean request to the /api/action/unLikeCommen path, sending opusId and commentId
 * under the short keys opusid and cmtid.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class UnLikeCommentRequest(opusId: String?, commentId: String?) : ApiRequest<BaseApiBean>("/api/action/unLikeCommen") {
    init {
        mParams["opusid"] = opusId
        mParams["cmtid"] = commentId
    }
}
