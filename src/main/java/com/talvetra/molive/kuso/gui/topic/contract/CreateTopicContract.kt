/*
 * An MVP-style contract for creating a topic: the presenter takes a name and description and hands
 * the resulting TopicModel to the view.
 */
package com.talvetra.molive.kuso.gui.topic.contract

import com.talvetra.molive.kuso.gui.topic.model.TopicModel

interface CreateTopicContract {

    interface IView {
        fun createTopicFinish(data: TopicModel?)
    }

    interface IModel {

    }

    interface IPresenter {
        fun createTopic(topicName: String?, topicDesc: String?)
    }
}
