package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.ImAddr
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 获取IM地址
 */
class GetImAddrRequest : ApiRequest<ImAddr>("/api/action/getImAddr")
