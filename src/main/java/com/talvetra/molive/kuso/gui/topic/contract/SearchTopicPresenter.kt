/*
 * Loads topic lists for the view with two requests, each held by the view through tryHoldBy. Both
 * deliver a SearchTopicRequestModel to refreshData, so the view cannot tell which call produced a
 * given result.
 */
package com.talvetra.molive.kuso.gui.topic.contract

import com.talvetra.molive.kuso.api.request.RecommendTopicRequest
import com.talvetra.molive.kuso.api.request.SearchTopicRequest
import com.talvetra.molive.kuso.gui.topic.model.SearchTopicRequestModel

import unnamed.ApiCallback

class SearchTopicPresenter(val view: SearchTopicContract.IView) : SearchTopicContract.IPresenter {

    override fun getSearchList(keyword: String?, offset: String?) {

        // A null keyword skips the search, while offset is passed through unchanged, null
        // included.
        keyword?.let {
            SearchTopicRequest(it, offset).tryHoldBy(view).execute(object : ApiCallback<SearchTopicRequestModel>() {
                override fun onSuccess(data: SearchTopicRequestModel?) {
                    super.onSuccess(data)
                    view.refreshData(data)
                }

                // Errors get only the base ApiCallback handling, so neither the view nor the user
                // is told.
                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                }
            })
        }
    }

    override fun getRecommendTopicList(keyword: String?) {
        // Unlike getSearchList, this sends the request even when keyword is null.
        RecommendTopicRequest(keyword).tryHoldBy(view).execute(object : ApiCallback<SearchTopicRequestModel>() {
            override fun onSuccess(data: SearchTopicRequestModel?) {
                super.onSuccess(data)
                view.refreshData(data)
            }

            // As with search, a failure never reaches the view.
            override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
            }
        })
    }
}
