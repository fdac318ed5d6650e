/*
 * Pairs a presenter that fetches a topic by id with a view that receives its data or an error.
 */
package com.talvetra.molive.kuso.gui.videotopic.contract

import com.talvetra.molive.kuso.api.bean.TopicData

import unnamed.BaseView

interface VideoTopicContract {
    interface Presenter {
        fun getTopicById(topicId: String?)
    }
    interface View: BaseView<Presenter> {
        fun onError()
        fun setTopicData(data: TopicData?)
    }
}
