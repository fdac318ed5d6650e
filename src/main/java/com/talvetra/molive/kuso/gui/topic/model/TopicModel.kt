package com.talvetra.molive.kuso.gui.topic.model

import java.io.Serializable

/**
 * A topic in the choose and search lists; noTopicTag marks the row that offers to create one.
 * Unlike TopicData its description may be null: the create row takes it from a string resource.
 */
class TopicModel : Serializable {
    var topicId: String = ""
    var topicName: String = ""
    var desc: String? = null
    var usedOpus: Long = 0L
    var usedUser: Long = 0L
    var noTopicTag: Boolean = false
}
