/*
 * Builds a ThirdPartyProfiles-typed request for "/api/action/delBlacklist", the counterpart of
 * AddBlacklistRequest with the same fromUid and toUid keys.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.ThirdPartyProfiles
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 删除拉黑
 */
class DelBlacklistRequest(majorUid: String?, monirUid: String?) : ApiRequest<ThirdPartyProfiles>("/api/action/delBlacklist") {
    init {
        mParams.put("fromUid", majorUid)
        mParams.put("toUid", monirUid)
    }
}
