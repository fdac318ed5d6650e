/*
 * Runs a user search for a contract view and reports the outcome to it. getSearchList ignores a
 * null query and otherwise sends a SearchUserRequest with the query and an optional id. On success
 * the model goes to the view's refreshData. On failure the message is shown as a toast and the
 * view's refresh is ended. Code 401 also sends the view to login.
 */
package com.talvetra.molive.kuso.gui.search.presenter

import com.talvetra.molive.kuso.api.request.SearchUserRequest
import com.talvetra.molive.kuso.gui.search.contract.SearchUserContract
import com.talvetra.molive.kuso.gui.search.model.SearchUserRequestModel
import unnamed.ApiCallback
import unnamed.ToastUtils

/*
用户列表
 */
class SearchRecycleViewPresenter(private val mView: SearchUserContract.IView) : SearchUserContract.IPresenter {
    private var lastSearchName = ""

    /**
     * Only null is filtered here, so an empty string is still sent as the query.
     */
    override fun getSearchList(search: String?, searchId: String?) {
        search?.let {
            searchList(search, searchId)
        }
    }

    private fun searchList(search: String, searchId: String?) {
        SearchUserRequest(search, searchId)
                .tryHoldBy(mView)
                .execute(
                        object : ApiCallback<SearchUserRequestModel?>() {
                            override fun onSuccess(model: SearchUserRequestModel?) {
                                super.onSuccess(model)
                                mView?.refreshData(model)
                            }

                            override fun onError(code: Int, msg: String?) {
                                super.onError(code, msg)
                                ToastUtils.show(msg)
                                mView?.refreshFinish()
                                if (code == 401) mView?.gotoLogin()
                            }
                        })

    }
}
