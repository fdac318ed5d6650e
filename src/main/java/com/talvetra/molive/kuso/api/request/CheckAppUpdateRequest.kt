package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.CheckAppUpdate
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 软件版本检测
 */
class CheckAppUpdateRequest : ApiRequest<CheckAppUpdate>("/api/setting/checkAppUpdate")
