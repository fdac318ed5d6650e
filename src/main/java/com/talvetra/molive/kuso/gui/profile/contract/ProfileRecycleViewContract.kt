/*
 * Contract for a profile video list, where only the view declares refreshData taking a nullable
 * model.
 */
package com.talvetra.molive.kuso.gui.profile.contract

import com.talvetra.molive.kuso.api.bean.VideoListModel

interface ProfileRecycleViewContract {

    interface IView {

        fun refreshData(response: VideoListModel?)

    }

    interface IPresenter {

    }

    interface IModel {

    }
}
