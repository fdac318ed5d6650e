/*
 * Runs the opus search and the like and unlike requests for a video results list, and reports the
 * outcomes to that list. searchList sends a SearchOpusListRequest only while the list is reachable
 * through the weak reference. A successful VideoListModel goes to refreshData, and an error ends
 * the refresh and, for code 401, also sends the user to login. like and unLike are sent without
 * any success handling, and their errors surface only as a toast when the message is non-empty.
 */
package com.talvetra.molive.kuso.gui.search.presenter

import android.text.TextUtils
import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.api.request.OpusLikeRequest
import com.talvetra.molive.kuso.api.request.OpusUnLikeRequest
import com.talvetra.molive.kuso.api.request.SearchOpusListRequest
import com.talvetra.molive.kuso.gui.search.ui.recycler.SearchCommonVideoRecycler

import java.lang.ref.WeakReference

import unnamed.ApiCallback
import unnamed.ToastUtils

class SearchCommonVideoRecyclerPresenter(recycler: SearchCommonVideoRecycler) {
    /**
     * Held weakly so that pending requests do not keep the list alive; once the list is collected,
     * searchList sends nothing.
     */
    var view: WeakReference<SearchCommonVideoRecycler>? = WeakReference(recycler)

    fun searchList(keyword: String?, next_offset: String?) {
        view?.get()?.let { view ->
            SearchOpusListRequest(keyword, next_offset).tryHoldBy(view)
                    .execute(object : ApiCallback<VideoListModel>() {
                        override fun onSuccess(model: VideoListModel?) {
                            super.onSuccess(model)
                            view.refreshData(model)
                        }

                        override fun onError(code: Int, message: String?) {
                            super.onError(code, message)
                            // refreshFinish runs for every error code, so the list stops loading
                            // whether or not the login redirect follows.
                            this@SearchCommonVideoRecyclerPresenter.view?.get()?.refreshFinish()
                            if (code == 401) {
                                view.gotoLogin()
                            }
                        }
                    })
        }
    }

    fun like(id: String?) {
        OpusLikeRequest(id).tryHoldBy(view)
                .execute(object : ApiCallback<BaseApiBean>() {
                    override fun onSuccess(bean: BaseApiBean?) {
                        super.onSuccess(bean)
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        // Null or empty messages are skipped, so a blank toast is never shown.
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.show(message)
                        }
                    }
                })
    }

    fun unLike(id: String?) {
        OpusUnLikeRequest(id).tryHoldBy(view)
                .execute(object : ApiCallback<BaseApiBean>() {
                    override fun onSuccess(bean: BaseApiBean?) {
                        super.onSuccess(bean)
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.show(message)
                        }
                    }
                })
    }
}
