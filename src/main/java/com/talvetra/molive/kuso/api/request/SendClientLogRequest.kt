/*
 * Builds a BaseApiBean request to /api/log/sendClientLog carrying the elog string as its single
 * parameter.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class SendClientLogRequest(elog: String?) : ApiRequest<BaseApiBean>("/api/log/sendClientLog") {
    init {
        mParams["elog"] = elog
    }
}
