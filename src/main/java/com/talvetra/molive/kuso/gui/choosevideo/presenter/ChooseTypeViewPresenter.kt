/*
 * Fetches the list of choose types for the view and adds or removes a clip from the user's
 * collection, showing a toast on success. getChooseTypeList can reset the paging offset startItem,
 * then sends a request bound to the view through tryHoldBy. A non-null result's list goes to
 * listDataSuccessBack, which ends the view's refresh, passes it the list and moves startItem
 * forward by PAGING_NUM. The collect calls send nothing for a null id.
 */
package com.talvetra.molive.kuso.gui.choosevideo.presenter

import com.talvetra.molive.kuso.api.request.AddUserCollectClipRequest
import com.talvetra.molive.kuso.api.request.ChooseTypeRequest
import com.talvetra.molive.kuso.api.request.DelUserCollectClipRequest
import com.talvetra.molive.kuso.gui.choosevideo.contract.ChooseTypeContract
import com.talvetra.molive.kuso.gui.choosevideo.model.ChooseTypeListModel
import com.talvetra.molive.kuso.api.bean.BaseApiBean
import unnamed.ApiCallback
import unnamed.ToastUtils
import java.util.ArrayList

class ChooseTypeViewPresenter constructor(view: ChooseTypeContract.IView) :
    ChooseTypeContract.IPresenter {
    private val mView: ChooseTypeContract.IView = view

    //加载和刷新之后的下标，用来标记加载的位置
    private var startItem = 0

    /**
     * Passing false starts again from the top by putting startItem back to 0, while passing true
     * keeps the current offset.
     */
    override fun getChooseTypeList(b: Boolean) {
        if (!b) {
            startItem = 0
        }
        ChooseTypeRequest().tryHoldBy(mView).execute(object : ApiCallback<ChooseTypeListModel>() {
            override fun onSuccess(result: ChooseTypeListModel?) {
                super.onSuccess(result)
                // A null result is dropped here, so neither refreshFinish nor refreshData is
                // called for it.
                result?.let {
                    listDataSuccessBack(it.list)
                }
            }
        })
    }

    /**
     * Errors on this request get only the base ApiCallback handling, with no toast of their own.
     */
    fun addCollect(id: String?) {
        id?.let {
            AddUserCollectClipRequest(id).tryHoldBy(mView).execute(object :ApiCallback<BaseApiBean>(){
                override fun onSuccess(bean: BaseApiBean) {
                    super.onSuccess(bean)
                    ToastUtils.show("收藏成功")
                }
            })
        }
    }

    fun delCollect(id: String?) {
        id?.let {
            DelUserCollectClipRequest(id).tryHoldBy(mView).execute(object :ApiCallback<BaseApiBean>(){
                override fun onSuccess(bean: BaseApiBean) {
                    super.onSuccess(bean)
                    ToastUtils.show("删除收藏成功")
                }
            })
        }
    }

    companion object {
        /**
         * Step added to startItem for each non-empty page, so after three non-empty pages
         * following a reset startItem is 30.
         */
        val PAGING_NUM = 10
    }

    /**
     * 数据请求的回调
     *
     * @param list
     */
    private fun listDataSuccessBack(list: ArrayList<ChooseTypeListModel.ChooseTypeModel>?) {
        // refreshFinish runs before the emptiness check, so null and empty lists also end the
        // refresh but leave startItem unchanged.
        mView?.refreshFinish()
        if (list != null && list.size > 0) {
            // The flag is false for the first non-empty page after a refresh, because
            // startItem is 0 then.
            mView?.refreshData(list, startItem != 0)
            startItem += PAGING_NUM
        }
    }

}
