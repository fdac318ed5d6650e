package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.ThirdPartyProfiles
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 获取app绑定信息
 */
class GetThirdPartyProfilesRequest : ApiRequest<ThirdPartyProfiles>("/api/auth/getThirdPartyProfiles")
