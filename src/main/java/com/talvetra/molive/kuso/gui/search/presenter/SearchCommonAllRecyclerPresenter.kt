/*
 * Runs the combined search and the like and unlike requests for a search results list, and feeds
 * the outcomes back to that list. searchList sends a SearchAllRequest only while the list is still
 * reachable through the weak reference. It then hands a successful model to refreshData, or on
 * error ends the refresh and, for code 401, sends the user to login. like and unLike send their
 * requests without touching the list on success, and show a toast only when the error carries a
 * non-empty message.
 */
package com.talvetra.molive.kuso.gui.search.presenter

import android.text.TextUtils
import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.OpusLikeRequest
import com.talvetra.molive.kuso.api.request.OpusUnLikeRequest
import com.talvetra.molive.kuso.api.request.SearchAllRequest
import com.talvetra.molive.kuso.gui.search.model.SearchAllRequestModel
import com.talvetra.molive.kuso.gui.search.ui.recycler.SearchCommonAllRecycler

import java.lang.ref.WeakReference

import unnamed.ApiCallback
import unnamed.ToastUtils

class SearchCommonAllRecyclerPresenter(recycler: SearchCommonAllRecycler) {
    /**
     * Held weakly so that pending requests do not keep the list alive; once the list is collected,
     * searchList sends nothing.
     */
    var view: WeakReference<SearchCommonAllRecycler>? = WeakReference(recycler)

    fun searchList(keyword: String?, next_offset: String?) {
        view?.get()?.let { view ->
            SearchAllRequest(keyword, next_offset).tryHoldBy(view)
                    .execute(object : ApiCallback<SearchAllRequestModel>() {
                        override fun onSuccess(model: SearchAllRequestModel?) {
                            super.onSuccess(model)
                            view?.refreshData(model)
                        }

                        override fun onError(code: Int, message: String?) {
                            super.onError(code, message)
                            // refreshFinish runs for every error code, so the list's loading state
                            // ends even when no login redirect follows.
                            this@SearchCommonAllRecyclerPresenter.view?.get()?.refreshFinish()
                            if (code == 401) {
                                view?.gotoLogin()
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
