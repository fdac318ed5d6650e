/*
 * Builds a ShareAddress-typed request for "/api/web/getShareAddress", passing opusId under the
 * lowercase key opusid.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.ShareAddress
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 获取分享地址
 */
class GetShareAddressRequest(opusId : String?) : ApiRequest<ShareAddress>("/api/web/getShareAddress") {
    init {
        mParams.put("opusid", opusId)
    }
}
