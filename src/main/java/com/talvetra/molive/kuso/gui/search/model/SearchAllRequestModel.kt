/*
 * Serializable holder for a combined search result, with one nullable section each for opus, user,
 * topic and original results, plus an integer type.
 */
package com.talvetra.molive.kuso.gui.search.model

import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.gui.topic.model.SearchTopicRequestModel

import java.io.Serializable

class SearchAllRequestModel : Serializable {
    var type = 0
    var opus: VideoListModel? = null
    var user: SearchUserRequestModel? = null
    var topic: SearchTopicRequestModel? = null
    var original: VideoListModel? = null

    constructor() {
    }
}
