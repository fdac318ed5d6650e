package com.talvetra.molive.kuso.gui.topic.model

import java.io.Serializable

/**
 * A topic in the choose and search lists; noTopicTag marks the row that offers to create one.
 * Unlike TopicData its texts may be null: the create row is filled from the search box.
 */
class TopicModel : Serializable {
    var topicId: String? = null
    var topicName: String? = null
    var desc: String? = null
    var usedOpus: Long = 0L
    var noTopicTag: Boolean = false
}
