/*
 * Loads clip lists by type, runs searches and adds or removes clips from the user's collection for
 * the choose-video screen. getCollectList sends the type as a string with the search name, and
 * getSearchList sends a search only when the type is not empty. Both hand the resulting model,
 * null included, to the view's refreshData. Each request is bound to the view through tryHoldBy,
 * and the search and collect calls send the user to login on error code 401. attachView and
 * detachView register and unregister a main-thread subscriber that tells the view the network
 * state changed, so they are used as a pair.
 */
package com.talvetra.molive.kuso.gui.choosevideo.presenter

import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.api.request.AddUserCollectClipRequest
import com.talvetra.molive.kuso.api.request.ChooseDataListRequest
import com.talvetra.molive.kuso.api.request.DelUserCollectClipRequest
import com.talvetra.molive.kuso.api.request.SearchRequest
import com.talvetra.molive.kuso.api.request.UseRecommendListRequest
import com.talvetra.molive.kuso.api.request.UserCollectClipRequest
import com.talvetra.molive.kuso.foundation.eventcenter.eventsubscriber.MainThreadSubscriber
import com.talvetra.molive.kuso.gui.choosevideo.contract.SelectContract
import com.talvetra.molive.kuso.gui.videolist.event.NetHintEvent
import unnamed.ApiCallback
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils

class SelectRecycleViewPresenter(view: SelectContract.IView) : SelectContract.IPresenter {
    private val mView: SelectContract.IView = view
    private var lastSearchName: String? = ""
    override fun getCollectList(type: Int, searchName: String?) {
        getListData(type, searchName)
    }

    /**
     * Type codes travel as strings, so COLLECT_TYPE is sent as "2".
     */
    companion object {
        //推荐类型
        val RECOMMEND_TYPE = 1

        //收藏类型
        val COLLECT_TYPE = 2

        //搜索类型
        val SEARCH_TYPE = 3
    }

    /**
     * type is an Int?, so toString gives "null" for a null value; getCollectList always passes a
     * non-null Int. Unlike the search and collect calls, an error here does not open login, and
     * onError only defers to ApiCallback.
     */
    private fun getListData(type: Int?, searchName: String?) {
        ChooseDataListRequest(type.toString(), searchName)
            .tryHoldBy(mView)
            .execute(object : ApiCallback<VideoListModel?>() {
                override fun onSuccess(result: VideoListModel?) {
                    super.onSuccess(result)
                    // The model is forwarded as received, so the view also gets null when the body
                    // yields none.
                    mView?.refreshData(result)
                }

                override fun onError(errorCode: Int, reason: String?) {
                    super.onError(errorCode, reason)
                }
            })
    }

    /**
     * type :1 推荐
     */
    private fun getRecommendList(type: String?) {
        UseRecommendListRequest(type)
            .tryHoldBy(mView)
            .execute(object : ApiCallback<VideoListModel?>() {
                override fun onSuccess(result: VideoListModel?) {
                    super.onSuccess(result)
                    mView?.refreshData(result)
                }

                override fun onError(errorCode: Int, reason: String?) {
                    super.onError(errorCode, reason)
                    if (errorCode == 401) {
                        mView?.gotoLogin()
                    }
                }
            })
    }

    private fun getCollectList(type: String?) {
        UserCollectClipRequest(type)
            .tryHoldBy(mView)
            .execute(object : ApiCallback<VideoListModel?>() {
                override fun onSuccess(result: VideoListModel?) {
                    super.onSuccess(result)
                    mView?.refreshData(result)
                }

                override fun onError(errorCode: Int, reason: String?) {
                    super.onError(errorCode, reason)
                    if (errorCode == 401) {
                        mView?.gotoLogin()
                    }
                }
            })
    }

    override fun getSearchList(type: String?, searchName: String?) {
        // When StringUtils reports the type as empty, no request is sent and the view gets no
        // callback.
        if (StringUtils.isEmpty(type)) {
        } else {
            // The search name is not checked, so a null or empty name still sends the request.
            searchList(type, searchName)
        }
    }

    /**
     * type :3搜索  type=1 推荐 type=2 收藏
     */
    private fun searchList(type: String?, searchName: String?) {
        SearchRequest(type, searchName)
            .tryHoldBy(mView)
            .execute(object : ApiCallback<VideoListModel?>() {
                override fun onSuccess(result: VideoListModel?) {
                    super.onSuccess(result)
                    mView?.refreshData(result)
                }

                override fun onError(errorCode: Int, reason: String?) {
                    super.onError(errorCode, reason)
                    // Only code 401 leads to the login screen; other codes get just ApiCallback's
                    // own handling.
                    if (errorCode == 401) {
                        mView?.gotoLogin()
                    }
                }
            })
    }


    /**
     * A null id sends nothing. Success shows a toast, and error 401 sends the user to login.
     */
    fun addCollect(id: String?) {
        id?.let {
            AddUserCollectClipRequest(id)
                .tryHoldBy(mView)
                .execute(object : ApiCallback<BaseApiBean>() {
                    override fun onSuccess(bean: BaseApiBean) {
                        super.onSuccess(bean)
                        ToastUtils.show("收藏成功")
                    }

                    override fun onError(errorCode: Int, reason: String?) {
                        super.onError(errorCode, reason)
                        if (errorCode == 401) {
                            mView?.gotoLogin()
                        }
                    }
                })
        }
    }

    /**
     * Works like addCollect, but sends DelUserCollectClipRequest and shows the removal toast.
     */
    fun delCollect(id: String?) {
        id?.let {
            DelUserCollectClipRequest(id)
                .tryHoldBy(mView)
                .execute(object : ApiCallback<BaseApiBean>() {
                    override fun onSuccess(bean: BaseApiBean) {
                        super.onSuccess(bean)
                        ToastUtils.show("删除收藏成功")
                    }

                    override fun onError(errorCode: Int, reason: String?) {
                        super.onError(errorCode, reason)
                        if (errorCode == 401) {
                            mView?.gotoLogin()
                        }
                    }
                })
        }
    }

    //网络状态改变回调
    var netChangeEvent: MainThreadSubscriber<NetHintEvent> =
        object : MainThreadSubscriber<NetHintEvent>() {
            // Runs on the main thread for each NetHintEvent while registered. The event's content,
            // null included, is ignored, and only netHasChange is signalled, on the constructor
            // parameter view, which is the same object as mView.
            override fun onEventMainThread(event: NetHintEvent?) {
                view.netHasChange()
            }
        }

    /**
     * Unregistering stops netHasChange calls once the view detaches, which undoes the registration
     * made in attachView.
     */
    override fun detachView() {
        netChangeEvent.unregister()
    }

    override fun attachView() {
        netChangeEvent.register()
    }

}
