package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.AudioEffectListModel
import com.talvetra.molive.kuso.api.request.base.ApiRequest

/**
 * 获取音效列表
 */
class GetAudioEffectListRequest : ApiRequest<AudioEffectListModel>("/api/opus/getSdList")
