/*
 * Fetches a user's follow list or fan list by vid and start offset and hands each returned page to
 * one contract view given at construction. Both calls share the FollowListModel result and the
 * same callback shape. Nothing in the callback marks which list a page belongs to, so the caller
 * has to know which method it invoked.
 */
package com.talvetra.molive.kuso.gui.profile.presenter

import com.talvetra.molive.kuso.api.request.FansListRequest
import com.talvetra.molive.kuso.api.request.FollowListRequest
import com.talvetra.molive.kuso.gui.notification.contract.FollowRecycleContract
import com.talvetra.molive.kuso.gui.profile.model.FollowListModel
import unnamed.ApiCallback

class FollowRecyclePresenter(view: FollowRecycleContract.IView) : FollowRecycleContract.IPresenter {

    /**
     * Nullable, though it is only ever set from the constructor argument; every use goes through
     * ?., so a null view would simply drop results.
     */
    private val mView: FollowRecycleContract.IView?

    init {
        this.mView = view
    }

    override fun getFollowList(vid: String?, startoffset: String?) {
        // Success hands the page to the view; an error only ends its loading state.
        FollowListRequest(vid, startoffset).tryHoldBy(mView).execute(object : ApiCallback<FollowListModel>() {
            override fun onSuccess(bean: FollowListModel?) {
                super.onSuccess(bean)
                mView?.refreshData(bean)
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                mView?.refreshFinish()
            }
        })
    }

    /**
     * Mirrors getFollowList with FansListRequest, including the error path that calls
     * refreshFinish without data.
     */
    override fun getFansList(vid: String?, startoffset: String?) {
        FansListRequest(vid, startoffset).tryHoldBy(mView).execute(object : ApiCallback<FollowListModel>() {
            override fun onSuccess(bean: FollowListModel?) {
                super.onSuccess(bean)
                mView?.refreshData(bean)
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                super.onError(errorCode, errorMsg)
                mView?.refreshFinish()
            }
        })
    }
}
