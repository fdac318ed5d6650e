/*
 * Drives a profile screen by loading the user's videos, notification count and follow/fan counts,
 * sending follow and unfollow actions, and forwarding app events to the view. The constructor
 * binds itself to the view through setPresenter and builds four main-thread subscribers.
 * attachView registers those subscribers and detachView unregisters them, so the screen calls the
 * pair around its visible lifetime. Follow and unfollow results do not touch the view directly;
 * they are broadcast as a FollowEvent through NotifyDispatcher for any listener to pick up.
 */
package com.talvetra.molive.kuso.gui.profile.presenter

import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.api.request.FollowUserRequest
import com.talvetra.molive.kuso.api.request.MineVideoListRequest
import com.talvetra.molive.kuso.api.request.NotificationMessageRequest
import com.talvetra.molive.kuso.api.request.ProfileFollowAndFansRequest
import com.talvetra.molive.kuso.api.request.UnFollowUserRequest
import com.talvetra.molive.kuso.foundation.eventcenter.event.OpusDeleteSuccessEvent
import com.talvetra.molive.kuso.foundation.eventcenter.event.ProfileUpdateEvent
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher
import com.talvetra.molive.kuso.foundation.eventcenter.eventsubscriber.MainThreadSubscriber
import com.talvetra.molive.kuso.gui.profile.contract.ProfileContract
import com.talvetra.molive.kuso.gui.profile.event.FollowEvent
import com.talvetra.molive.kuso.gui.profile.event.NotificationNumEvent
import com.talvetra.molive.kuso.gui.profile.event.ProfileRefreshEvent
import com.talvetra.molive.kuso.gui.profile.model.FollowUserModel
import com.talvetra.molive.kuso.gui.profile.model.NotificationMessageModel
import com.talvetra.molive.kuso.gui.profile.model.UserFollowAndFansModel
import unnamed.ApiCallback
import unnamed.ToastUtils

class ProfilePresenter(mView: ProfileContract.View) : ProfileContract.Presenter {

    private val mView: ProfileContract.View
    /**
     * These are public vars but are assigned once in init; attachView and detachView rely on all
     * four existing.
     */
    var notificationNumEvent: MainThreadSubscriber<NotificationNumEvent>
    var profileUpdateEvent: MainThreadSubscriber<ProfileUpdateEvent>
    var opusDeleteSuccessEvent: MainThreadSubscriber<OpusDeleteSuccessEvent>
    var profileNeedRefreshEvent: MainThreadSubscriber<ProfileRefreshEvent>

    init {
        this.mView = mView
        // The view learns its presenter here, during construction, before the event subscribers
        // below are created.
        this.mView.setPresenter(this)
        notificationNumEvent = object : MainThreadSubscriber<NotificationNumEvent>() {
            override fun onEventMainThread(event: NotificationNumEvent?) {
                // A null event is ignored, so the notification count keeps its last value.
                if (event != null) {
                    mView.refreshNotificationNum(event.model)
                }
            }
        }
        profileUpdateEvent = object : MainThreadSubscriber<ProfileUpdateEvent>() {
            override fun onEventMainThread(event: ProfileUpdateEvent?) {
                // Unlike the notification handler, a null event still reaches the view, with
                // nickname, avatar and sign all null.
                mView.updateProfile(if (event != null) event!!.nickName else null, if (event != null) event!!.avatar else null, if (event != null) event!!.sign else null)
            }
        }
        // Deleting a work and an explicit refresh event both end in a full refreshUserData,
        // whatever the event carries.
        opusDeleteSuccessEvent = object : MainThreadSubscriber<OpusDeleteSuccessEvent>() {
            override fun onEventMainThread(event: OpusDeleteSuccessEvent?) {
                mView.refreshUserData()
            }
        }
        profileNeedRefreshEvent = object : MainThreadSubscriber<ProfileRefreshEvent>() {
            override fun onEventMainThread(event: ProfileRefreshEvent?) {
                mView.refreshUserData()
            }
        }
    }

    override fun getUserModel(vid: String?) {

    }

    override fun getMyVideoList(vid: String?, startOffset: String?) {
        // A null vid makes this a silent no-op: no request is sent and the view gets no callback.
        if (vid != null) {
            MineVideoListRequest(vid, startOffset).tryHoldBy(mView).execute(object :ApiCallback<VideoListModel>(){
                override fun onSuccess(bean: VideoListModel?) {
                    super.onSuccess(bean)
                    // A null page is dropped rather than passed on, because refreshData is called
                    // with a non-null model.
                    if (mView != null && bean != null) {
                        mView!!.refreshData(bean!!)
                    }
                }
            })
        }
    }

    override fun getNotificationMessage(vid: String?) {
        // Unlike the other loaders, a null vid is treated as a caller error: the else branch
        // throws NullPointerException instead of returning.
        if (vid != null) {
            NotificationMessageRequest(vid).tryHoldBy(mView).execute(object : ApiCallback<NotificationMessageModel>() {
                // The bean parameter is declared non-null here, so the result goes to the view
                // without a check.
                override fun onSuccess(bean: NotificationMessageModel) {
                    super.onSuccess(bean)
                    if (mView != null) {
                        mView!!.refreshNotificationNum(bean)
                    }
                }
            })
        } else {
            throw NullPointerException()
        }
    }

    override fun getFollowCount() {
        // No user id is passed in; the result goes straight to refreshFollowAndFans.
        ProfileFollowAndFansRequest().tryHoldBy(mView).execute(object : ApiCallback<UserFollowAndFansModel>() {
            override fun onSuccess(bean: UserFollowAndFansModel) {
                super.onSuccess(bean)
                if (mView != null) {
                    mView!!.refreshFollowAndFans(bean)
                }
            }
        })
    }

    fun initTestData(): VideoListModel {
        val model = VideoListModel()
        val videoItemModels = ArrayList<VideoItemModel>()
        for (i in 0..10) {
            val item = VideoItemModel()
            item.count = 2333
            item.thumb = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1526882911164&di=58c97513131b2167e9ea3796be9b3e04&imgtype=0&src=http%3A%2F%2Fimg4.duitang.com%2Fuploads%2Fitem%2F201401%2F19%2F20140119175530_tuCJK.thumb.700_0.jpeg"
            videoItemModels.add(item)
        }
        model.list = videoItemModels
        return model
    }


    override fun unfollow(vid: String?) {
        if (vid != null) {
            UnFollowUserRequest(vid).tryHoldBy(mView).execute(object : ApiCallback<FollowUserModel>() {
                override fun onSuccess(bean: FollowUserModel?) {
                    super.onSuccess(bean)
                    // The event carries the returned relation value, which is null when the body
                    // is empty, plus the target vid, so listeners can tell which user changed.
                    NotifyDispatcher.dispatch(FollowEvent(if (bean != null) bean!!.relation else null, vid))
                }

                // Unfollow errors get only the base ApiCallback handling; unlike follow, there is
                // no toast and no login redirect here.
                override fun onError(code: Int, message: String?) {
                    super.onError(code, message)
                }
            })
        }
    }

    override fun follow(vid: String?) {
        if (vid != null) {
            FollowUserRequest(vid).tryHoldBy(mView).execute(object : ApiCallback<FollowUserModel>() {
                override fun onSuccess(bean: FollowUserModel?) {
                    super.onSuccess(bean)
                    NotifyDispatcher.dispatch(FollowEvent(if (bean != null) bean!!.relation else null, vid))
                }

                override fun onError(code: Int, message: String?) {
                    // super.onError is not called, so this override replaces the base handling:
                    // the message is always toasted, and code 401 additionally sends the user to
                    // login.
                    ToastUtils.show(message)
                    if (code == 401) {
                        mView!!.gotoLogin()
                    }
                }
            })
        }
    }

    override fun attachView() {
        // Each subscriber registered here is unregistered in detachView; when adding a subscriber,
        // add it to both methods so it does not stay registered after detach.
        profileUpdateEvent.register()
        notificationNumEvent.register()
        opusDeleteSuccessEvent.register()
        profileNeedRefreshEvent.register()
    }

    override fun detachView() {
        profileUpdateEvent.unregister()
        notificationNumEvent.unregister()
        opusDeleteSuccessEvent.unregister()
        profileNeedRefreshEvent.unregister()
    }
}
