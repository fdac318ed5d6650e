/*
 * Ties a view to a presenter for the choose-type list. getChooseTypeList requests the list, and
 * the view gets it through refreshData and refreshFinish.
 */
package com.talvetra.molive.kuso.gui.choosevideo.contract

import com.talvetra.molive.kuso.gui.choosevideo.model.ChooseTypeListModel

interface ChooseTypeContract {
    interface IView {

        fun refreshData(list: ArrayList<ChooseTypeListModel.ChooseTypeModel>?, isLoad: Boolean)

        fun refreshFinish()
    }

    interface IPresenter {

        fun getChooseTypeList(isLoad: Boolean)
    }

    interface IModel
}
