/*
 * Links a reply-notification view to its presenter. The presenter loads pages, posts replies and
 * fetches single comments, while the view receives pages, a finish signal and one item to stick.
 */
package com.talvetra.molive.kuso.gui.notification.contract

import com.talvetra.molive.kuso.gui.notification.model.ReplyItemModel
import com.talvetra.molive.kuso.gui.notification.model.ReplyListModel

interface NotificationRecycleContract {
    interface IView {

        fun refreshFinish()

        fun refreshData(model: ReplyListModel?)

        fun stickComment(item: ReplyItemModel?)

    }

    interface IModel {

    }

    interface IPresenter {

        fun getDataList(page: Int , lastId: String?)

        fun getDataList(cmd: String? , page: Int , lastId: String?)

        fun addReply(content: String? , toUser: String? , replyCid: String?)

        fun getOneComment(contentId: String? , cmd: String?)
    }
}
