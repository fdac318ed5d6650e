/*
 * Presenter fetches search results by keyword and offset id, or collected videos by type and
 * cursor. The view receives results, login prompts and network-change notices.
 */
package com.talvetra.molive.kuso.gui.choosevideo.contract

import com.talvetra.molive.kuso.api.bean.VideoListModel

interface SelectContract {
    interface IView {

        fun refreshData(model: VideoListModel?)
        fun gotoLogin()
        fun netHasChange()
    }

    interface IPresenter {

        fun getSearchList(keyword: String?, offsetId: String?)
        fun getCollectList(type: Int, cursor: String?)

        fun attachView()
        fun detachView()
    }

    interface IModel
}
