/*
 * Builds a FollowListModel-typed request for "/api/action/getFollowList", storing majorUid under
 * uid and cursor under cursor in mParams.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.profile.model.FollowListModel

/**
 * 关注列表
 */
class FollowListRequest(majorUid: String?, cursor: String?) : ApiRequest<FollowListModel>("/api/action/getFollowList") {
    init {
        mParams.put("uid", majorUid)
        mParams.put("cursor", cursor)
    }
}
