package com.talvetra.molive.kuso.gui.search.contract

import com.talvetra.molive.kuso.gui.search.model.SearchUserRequestModel

/**
 * Contract for the user search list.
 */
interface SearchUserContract {

    interface IView {
        fun refreshData(me: SearchUserRequestModel?)

        fun refreshFinish()

        fun gotoLogin()
    }

    interface IPresenter {
        fun getSearchList(search: String?, searchId: String?)
    }
}
