package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.molive.kuso.gui.choosevideo.model.ChooseTypeListModel

/**
 * 原作分类列表
 */
class ChooseTypeRequest : ApiRequest<ChooseTypeListModel>("/api/opus/getOriginalCategoriesList")
