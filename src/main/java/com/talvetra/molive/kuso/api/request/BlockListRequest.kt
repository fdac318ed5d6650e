/*
 * Builds a FollowListModel-typed request for "/api/action/getBlackList", putting majorUid under
 * uid and cursor under cursor in mParams.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.profile.model.FollowListModel

/**
 * 拉黑列表
 */
class BlockListRequest(majorUid: String?, cursor: String?) : ApiRequest<FollowListModel>("/api/action/getBlackList") {
    init {
        mParams.put("uid", majorUid)
        mParams.put("cursor", cursor)
    }
}
