/*
 * Searches users by keyword and offset for a user results list held through a weak reference.
 * getSearchList drops null keywords, and searchList sends a SearchUserRequest only while the list
 * still exists. Success passes the model to refreshData, while an error shows the message as a
 * toast, ends the refresh and, for code 401, sends the user to login.
 */
package com.talvetra.molive.kuso.gui.search.presenter

import com.talvetra.molive.kuso.api.request.SearchUserRequest
import com.talvetra.molive.kuso.gui.search.model.SearchUserRequestModel
import com.talvetra.molive.kuso.gui.search.ui.recycler.SearchCommonUserRecycler

import java.lang.ref.WeakReference

import unnamed.ApiCallback
import unnamed.ToastUtils

//搜索用户
class SearchCommonUserRecyclerPresenter(recycler: SearchCommonUserRecycler) {
    /**
     * Held weakly so that pending requests do not keep the list reachable; searchList sends
     * nothing once the list is gone.
     */
    var view: WeakReference<SearchCommonUserRecycler>? = WeakReference(recycler)

    fun getSearchList(keyword: String? , next_offset: String?) {
        keyword?.let { searchList(it, next_offset) }
    }

    private fun searchList(keyword: String, next_offset: String?) {
        view?.get()?.let { view ->
            SearchUserRequest(keyword, next_offset).tryHoldBy(view)
                .execute(object : ApiCallback<SearchUserRequestModel>() {
                    override fun onSuccess(model: SearchUserRequestModel?) {
                        super.onSuccess(model)
                        view.refreshData(model)
                    }
                    override fun onError(code: Int, message: String?) {
                        super.onError(code, message)
                        ToastUtils.show(message)
                        view.refreshFinish()
                        if (code == 401) {
                            view.gotoLogin()
                        }
                    }
                })
        }
    }
}
