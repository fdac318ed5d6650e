/*
 * Requests the recommendation list for a search fragment and passes the result back to it. The
 * fragment is held only through a weak reference, so a request starts only while that fragment can
 * still be reached. The callback captures the fragment strongly, and a successful model goes to
 * its refreshData.
 */
package com.talvetra.molive.kuso.gui.search.presenter

import com.talvetra.molive.kuso.api.request.SearchRecommendListRequest
import com.talvetra.molive.kuso.gui.search.model.SearchRecommendRequestModel
import com.talvetra.molive.kuso.gui.search.ui.SearchRecommendFragment
import unnamed.ApiCallback
import java.lang.ref.WeakReference

class SearchRecommendFragmentPresenter(recycler: SearchRecommendFragment) {
    var view: WeakReference<SearchRecommendFragment>? = WeakReference(recycler)

    fun getRecommendList() {
        view?.get()?.let { searchView ->
            SearchRecommendListRequest()
                    .tryHoldBy(searchView)
                    .execute(
                            object : ApiCallback<SearchRecommendRequestModel>() {
                                override fun onSuccess(model: SearchRecommendRequestModel?) {
                                    super.onSuccess(model)
                                    searchView?.refreshData(model)
                                }

                                // Only the base callback handles errors, and the fragment is not
                                // told about them.
                                override fun onError(code: Int, msg: String?) {
                                    super.onError(code, msg)
                                }
                            })
        }
    }
}
