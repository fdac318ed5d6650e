/*
 * A serializable page of topic search results, with whether another page follows and the offset to
 * ask for it.
 */
package com.talvetra.molive.kuso.gui.topic.model

import java.io.Serializable

class SearchTopicRequestModel: Serializable {
    var hasNext = true
    var nextOffset: String? = null
    var list: ArrayList<TopicModel>? = null
    var create:Boolean = false
}
