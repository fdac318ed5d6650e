/*
 * Declares the MVP contract for the profile screen. The presenter fetches follow counts, user
 * data, notification counts and the user's video list, and sends follow and unfollow calls by uid.
 * The view takes those results through its refresh methods, updateProfile and gotoLogin.
 * attachView and detachView link and unlink the view, and IModel declares no members.
 */
package com.talvetra.molive.kuso.gui.profile.contract

import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.gui.profile.model.NotificationMessageModel
import com.talvetra.molive.kuso.gui.profile.model.UserFollowAndFansModel

import unnamed.BaseView

interface ProfileContract {

    interface View : BaseView<ProfileContract.Presenter> {
        fun refreshUserData()

        fun refreshData(response: VideoListModel?)

        fun refreshFollowAndFans(response: UserFollowAndFansModel?)

        fun updateProfile(sign: String?, avatarUrl: String?, nickname: String?)

        fun gotoLogin()

        fun refreshNotificationNum(response: NotificationMessageModel)
    }

    interface Presenter {
        fun attachView()

        fun detachView()

        fun getFollowCount()

        fun follow(uid: String?)

        fun getUserModel(uid: String?)

        fun getNotificationMessage(uid: String?)

        fun getMyVideoList(uid: String?, oid: String?)

        fun unfollow(uid: String?)
    }

    interface IModel {

    }
}
