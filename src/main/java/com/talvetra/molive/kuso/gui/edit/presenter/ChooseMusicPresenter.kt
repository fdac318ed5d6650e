/*
 * Loads the background music list from the server for the choose-music view and also forwards
 * locally selected music items to it through an event subscriber. The subscriber is created once
 * and delivers events only between attachView and detachView, so callers must pair these calls.
 */
package com.talvetra.molive.kuso.gui.edit.presenter

import com.talvetra.molive.kuso.api.bean.MusicListModel
import com.talvetra.molive.kuso.api.request.GetBgmListRequest
import com.talvetra.molive.kuso.foundation.eventcenter.eventsubscriber.MainThreadSubscriber
import com.talvetra.molive.kuso.gui.edit.contract.ChooseMusicContract
import com.talvetra.molive.kuso.gui.edit.music.event.LocalMusicSelectEvent

import unnamed.ApiCallback
import unnamed.ToastUtils

class ChooseMusicPresenter(private val mView: ChooseMusicContract.View) : ChooseMusicContract.Presenter {

    internal var localMusicSelectEventSubscriber: MainThreadSubscriber<LocalMusicSelectEvent>

    init {
        mView.setPresenter(this)

        // Forwards the event's payload to the view, or null when the event itself is null.
        localMusicSelectEventSubscriber = object : MainThreadSubscriber<LocalMusicSelectEvent>() {
            override fun onEventMainThread(event: LocalMusicSelectEvent?) {
                mView.setMusicItemData(event?.event)
            }

        }
    }

    /**
     * isLoadCache is passed unchanged to the request, and on failure the error message is shown as
     * a toast.
     */
    override fun loadMusicList(isLoadCache: String?) {
        val request = GetBgmListRequest(isLoadCache)
        request.tryHoldBy(mView).execute(object : ApiCallback<MusicListModel>() {
            override fun onSuccess(data: MusicListModel?) {
                mView.setMusicData(data)
            }

            override fun onError(code: Int, message: String?) {
                super.onError(code, message)
                ToastUtils.show(message)
            }
        })
    }

    override fun attachView() {
        localMusicSelectEventSubscriber.register()
    }

    override fun detachView() {
        localMusicSelectEventSubscriber.unregister()
    }
}
