package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.SysSetting
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 获取系统设置
 */
class GetSysSettingRequest : ApiRequest<SysSetting>("/api/setting/getSysSetting")
