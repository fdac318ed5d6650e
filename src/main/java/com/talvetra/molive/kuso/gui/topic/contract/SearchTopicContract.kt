/*
 * A contract for topic search in which keyword search with an offset and recommended topics both
 * report through one refreshData call.
 */
package com.talvetra.molive.kuso.gui.topic.contract

import com.talvetra.molive.kuso.gui.topic.model.SearchTopicRequestModel

interface SearchTopicContract {

    interface IView {
        fun refreshData(data: SearchTopicRequestModel?)

    }

    interface IModel

    interface IPresenter {
        fun getSearchList(keyword: String?, offset: String?)

        fun getRecommendTopicList(keyword: String?)
    }
}
