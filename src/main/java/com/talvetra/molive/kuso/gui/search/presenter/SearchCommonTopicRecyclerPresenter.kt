/*
 * Loads topic search results for a keyword and offset into a topic results list held through a
 * weak reference. getSearchList returns at once if the list is gone or the keyword is null.
 * Otherwise it sends a SearchTopicRequest: success goes to refreshData, and any error ends the
 * refresh and shows the message as a toast.
 */
package com.talvetra.molive.kuso.gui.search.presenter

import com.talvetra.molive.kuso.api.request.SearchTopicRequest
import com.talvetra.molive.kuso.gui.search.ui.recycler.SearchCommonTopicRecycler
import com.talvetra.molive.kuso.gui.topic.model.SearchTopicRequestModel

import java.lang.ref.WeakReference

import unnamed.ApiCallback
import unnamed.ToastUtils

class SearchCommonTopicRecyclerPresenter(recycler: SearchCommonTopicRecycler) {
    var view: WeakReference<SearchCommonTopicRecycler>? = WeakReference(recycler)

    fun getSearchList(keyword: String? , next_offset: String?) {
        if (view?.get() == null) {
            return
        }
        keyword?.let {
            SearchTopicRequest(it, next_offset).tryHoldBy(view?.get())
                .execute(object : ApiCallback<SearchTopicRequestModel>() {
                    override fun onSuccess(model: SearchTopicRequestModel?) {
                        super.onSuccess(model)
                        // The list is looked up again through the weak reference, so a result that
                        // arrives after the list is gone is dropped.
                        view?.get()?.refreshData(model)
                    }

                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        view?.get()?.refreshFinish()
                        ToastUtils.show(message)
                    }
                })
        }
    }
}
