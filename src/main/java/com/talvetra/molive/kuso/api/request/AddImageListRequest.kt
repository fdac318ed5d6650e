/*
 * Builds the request for the "/api/opus/add" path with a VideoItemModel result. The constructor
 * copies its six arguments into properties, then initData writes them into mParams, leaving out
 * name and topicId when they are empty.
 */
package com.talvetra.molive.kuso.api.request

import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.api.request.base.ApiRequest
import com.talvetra.mmutil.StringUtils

/**
 * 添加图片作品
 */
class AddImageListRequest(sourceType: String?, sourceUrl: String?, token: String?, images: String?, name: String?, topicId: String?) : ApiRequest<VideoItemModel>("/api/opus/add") {

    var sourceType: String? = null
    var sourceUrl: String? = null
    var token: String? = null
    var images: String? = null
    var name: String? = null
    var topicId: String? = null

    init {
        this.sourceType = sourceType
        this.sourceUrl = sourceUrl
        this.token = token
        this.images = images
        this.name = name
        this.topicId = topicId
        // This call must come after the assignments above, because initData reads the properties
        // rather than the constructor arguments.
        initData()
    }

    private fun initData() {
        mParams.put("token", token)
        // Within this class, mode is always the fixed string "1".
        mParams.put("mode", "1")
        mParams.put("images", images)
        mParams.put("sourceType", sourceType)
        mParams.put("sourceUrl", sourceUrl)
        if (!StringUtils.isEmpty(name)) {
            mParams.put("name", name)
        }
        if (!StringUtils.isEmpty(topicId)) {
            mParams.put("topicId", topicId)
        }
    }
}
