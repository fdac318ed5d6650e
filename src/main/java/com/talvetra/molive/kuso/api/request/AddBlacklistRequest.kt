/*
 * Builds a ThirdPartyProfiles-typed request for "/api/action/addBlacklist" from two user ids.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.ThirdPartyProfiles
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 拉黑
 */
class AddBlacklistRequest(majorUid: String?, minorUid: String?) : ApiRequest<ThirdPartyProfiles>("/api/action/addBlacklist") {
    init {
        // majorUid goes under fromUid and minorUid under toUid.
        mParams.put("fromUid", majorUid)
        mParams.put("toUid", minorUid)
    }
}
