/*
 * Runs a SearchRequest for a keyword and offset on behalf of a source results list, which is held
 * weakly so that no request starts after the list is gone. A successful VideoListModel goes to
 * refreshData. Any error ends the list's refresh, and code 401 also sends the user to login.
 */
package com.talvetra.molive.kuso.gui.search.presenter

import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.api.request.SearchRequest
import com.talvetra.molive.kuso.gui.search.ui.recycler.SearchCommonSourceRecycler

import java.lang.ref.WeakReference

import unnamed.ApiCallback

class SearchCommonSourceRecyclerPresenter(recycler: SearchCommonSourceRecycler) {
    var view: WeakReference<SearchCommonSourceRecycler>? = WeakReference(recycler)

    fun searchList(keyword: String?, offset: String?) {
        view?.get()?.let { view ->
            SearchRequest(keyword, offset).tryHoldBy(view)
                    .execute(object : ApiCallback<VideoListModel>() {
                        override fun onSuccess(model: VideoListModel?) {
                            super.onSuccess(model)
                            view?.refreshData(model)
                        }

                        override fun onError(code: Int, message: String?) {
                            super.onError(code, message)
                            // Loading ends for every error, before the 401 check.
                            this@SearchCommonSourceRecyclerPresenter.view?.get()?.refreshFinish()
                            if (code == 401) {
                                view?.gotoLogin()
                            }
                        }
                    })
        }
    }
}
