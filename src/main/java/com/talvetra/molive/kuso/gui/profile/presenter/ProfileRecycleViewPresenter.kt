/*
 * Loads pages of either the user's own videos or their liked videos and passes each page to a
 * ProfileRecycleView. It also reacts to login and cache-clearing events. Both loaders share
 * VideoListModel and the view's refreshData. The two subscribers are built in init, registered by
 * attachView and unregistered by detachView.
 */
package com.talvetra.molive.kuso.gui.profile.presenter

import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.api.request.LikeVideoListRequest
import com.talvetra.molive.kuso.api.request.MineVideoListRequest
import com.talvetra.molive.kuso.foundation.eventcenter.event.LoginEvent
import com.talvetra.molive.kuso.foundation.eventcenter.eventsubscriber.MainThreadSubscriber
import com.talvetra.molive.kuso.gui.profile.ui.ProfileRecycleView
import com.talvetra.molive.kuso.gui.setting.event.ClearCacheEvent
import unnamed.ApiCallback

class ProfileRecycleViewPresenter(profileRecycleView: ProfileRecycleView) {
    /**
     * This is nullable and a var, though only init assigns it; each use is guarded with a null
     * check.
     */
    private var mView: ProfileRecycleView? = null
    private var loginEvent: MainThreadSubscriber<LoginEvent>
    private var clearCacheEvent: MainThreadSubscriber<ClearCacheEvent>

     init {
        this.mView = profileRecycleView
        loginEvent = object : MainThreadSubscriber<LoginEvent>() {
            override fun onEventMainThread(event: LoginEvent?) {
                // Every LoginEvent, whatever it carries, makes the view run logout().
                if (mView != null) {
                    mView!!.logout()
                }
            }

        }
        clearCacheEvent = object : MainThreadSubscriber<ClearCacheEvent>() {
            override fun onEventMainThread(event: ClearCacheEvent?) {
                if (mView != null) {
                    mView!!.clearCache()
                }
            }
        }
    }

    fun getMyVideoList(vid: String?, startOffset: String?) {
        // A null vid skips the request without telling the view.
        if (vid != null) {
            MineVideoListRequest(vid, startOffset).tryHoldBy(mView).execute(object : ApiCallback<VideoListModel>() {
                override fun onSuccess(bean: VideoListModel?) {
                    super.onSuccess(bean)
                    if (mView != null) {
                        // Unlike ProfilePresenter, this passes a null page on to refreshData.
                        mView!!.refreshData(bean)
                    }
                }

            })
        }
    }

    fun getLikeVideoList(vid: String?, startOffset: String?) {
        if (vid != null) {
            // Same flow as getMyVideoList, but with the liked-videos request; there is no onError
            // override, so failures get only the base callback handling.
            LikeVideoListRequest(vid, startOffset).tryHoldBy(mView).execute(object : ApiCallback<VideoListModel>() {
                override fun onSuccess(bean: VideoListModel?) {
                    super.onSuccess(bean)
                    if (mView != null) {
                        mView!!.refreshData(bean)
                    }
                }
            })
        }
    }

    fun attachView(){
        // Register before expecting logout or clear-cache callbacks; detachView unregisters
        // exactly these two.
        loginEvent.register()
        clearCacheEvent.register()
    }

    fun detachView(){
        loginEvent.unregister()
        clearCacheEvent.unregister()
    }



}
