/*
 * Presenter loads the video resource types. The view receives the list, or typeRequestError on
 * failure, and also refreshFinish.
 */
package com.talvetra.molive.kuso.gui.choosevideo.contract

import com.talvetra.molive.kuso.gui.choosevideo.model.ChooseTypeListModel

interface VideoResourceContract {
    interface IView {

        fun refreshTypeData(list: ArrayList<ChooseTypeListModel.ChooseTypeModel>?)
        fun typeRequestError()
        fun refreshFinish()
    }

    interface IPresenter {
        fun getVideoResourceTypeList()
    }

    interface IModel
}
