/*
 * Likes one comment, which is identified by both its opus id (opusid) and its comment id (cmtid),
 * and reads the reply as a BaseApiBean.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class LikeCommentRequest(opusId: String?, commentId: String?) : ApiRequest<BaseApiBean>("/api/action/likeCommen") {


    init {
        mParams.put("opusid", opusId)
        mParams.put("cmtid", commentId)
    }
}
