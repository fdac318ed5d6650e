/*
 * Targets /api/auth/sendSmsV2, expects a BaseApiBean, and adds no parameters of its own.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.base.ApiRequest

class SendSmsV2Request : ApiRequest<BaseApiBean>("/api/auth/sendSmsV2")
