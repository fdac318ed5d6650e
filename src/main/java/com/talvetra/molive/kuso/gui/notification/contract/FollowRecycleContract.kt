/*
 * The presenter fetches the follow or fan list of a uid from a cursor, and the view receives each
 * page plus a refresh-finished signal.
 */
package com.talvetra.molive.kuso.gui.notification.contract

import com.talvetra.molive.kuso.gui.profile.model.FollowListModel

/**
 * 关注和粉丝的 mvp协议类
 */
interface FollowRecycleContract {
    interface IView {

        fun refreshFinish()

        fun refreshData(model: FollowListModel?)
    }

    interface IModel {

    }

    interface IPresenter {

        fun getFollowList(uid: String? , cursor: String?)

        fun getFansList(uid: String? , cursor: String?)
    }
}
