/*
 * Builds a FollowListModel-typed request for "/api/action/getfanslist" with the same uid and
 * cursor parameters as FollowListRequest and BlockListRequest.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.profile.model.FollowListModel

/**
 * 粉丝列表
 */
class FansListRequest(majorUid: String?, cursor: String?) : ApiRequest<FollowListModel>("/api/action/getfanslist") {
    init {
        mParams.put("uid", majorUid)
        mParams.put("cursor", cursor)
    }
}
