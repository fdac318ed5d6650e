/*
 * Shows a hot-replies section for an opus, made of a title and a RecyclerView backed by
 * NotificationRecycleAdapter. The section starts hidden. refreshHotReplyData fetches the list with
 * HotReplyListRequest, and initRecycleView then either fills the adapter and shows the section or
 * clears it and hides it. replyLike, replyUnLike and replyDelete find the first item whose cmntId
 * matches and update it with item-level notifications. isNullData prunes items with no likes. The
 * adapter exists only after initPositionAndViews, so setReplyClickListener has no effect before
 * that.
 */
package com.talvetra.molive.kuso.gui.notification.ui

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.view.View

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.request.HotReplyListRequest
import com.talvetra.molive.kuso.gui.base.view.BaseConstraintLayout
import com.talvetra.molive.kuso.gui.notification.model.ReplyListModel
import com.talvetra.molive.kuso.gui.notification.presenter.NotificationRecyclePresenter

import kotlinx.android.synthetic.main.dialog_reply_head.view.*

import unnamed.ApiCallback

class ReplyListHeadView : BaseConstraintLayout {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    override fun getLayout(): Int {
        return R.layout.dialog_reply_head
    }

    var mOpusid: String? = ""
    /**
     * Null until initPositionAndViews creates it; every use goes through a null check.
     */
    var mAdapter: NotificationRecycleAdapter? = null
    override fun initPositionAndViews() {
        mAdapter = NotificationRecycleAdapter(getContext(),NotificationRecyclePresenter.VIDEO_REPLY_TYPE_REQUEST)
        val linearLayoutManager = LinearLayoutManager(getContext())
        // Auto-measure lets the RecyclerView size itself from its children when used inside this
        // header.
        linearLayoutManager.setAutoMeasureEnabled(true)
        recycler?.layoutManager = linearLayoutManager
        recycler?.adapter = mAdapter

        hideHotReply()
    }

    private fun initRecycleView(replyListModel: ReplyListModel?){
            // A null model, null list or empty list all clear the adapter and hide the section.
            if (replyListModel?.list == null || replyListModel?.list?.size == 0) {
                mAdapter?.clear()
                hideHotReply()
        } else {
                showHotReply()
                mAdapter?.replaceAll(replyListModel.list)
            }
    }

    private fun showHotReply(){
            hotReplyTitle?.visibility = View.VISIBLE
            recycler?.visibility = View.VISIBLE
    }

    private fun hideHotReply(){
            hotReplyTitle?.visibility = View.GONE
            recycler?.visibility = View.GONE
    }

    fun setReplyClickListener(listener: ReplyOnClickListener){
        mAdapter?.setAdapterInfo(listener);
    }

    /**
     * Removes every item whose lovedUser is 0: likes [3, 0, 1] leave [3, 1]. If nothing remains,
     * the section is hidden; otherwise the whole list is redrawn.
     */
    fun isNullData(){
        val iterator = mAdapter?.items?.iterator()
        while (iterator != null && iterator.hasNext()) {
            val next = iterator.next()
            if (next != null && next.lovedUser==0){
                iterator.remove()
            }
        }
        if (mAdapter != null && mAdapter?.items!=null && mAdapter!!.items.size == 0){
            hideHotReply()
        } else{
            mAdapter?.notifyDataSetChanged()
        }
    }

    fun replyLike(opusid: String) {
        val iterator = mAdapter?.items?.iterator()
        var index = 0
        while (iterator != null && iterator.hasNext()) {
            val next = iterator.next()
            // The argument is compared against each item's cmntId; index tracks the adapter
            // position for the item-level notification.
            if (next?.cmntId.equals(opusid)) {
                next?.isLike = true
                // Only the first matching item is updated, since the loop breaks right after
                // notifying.
                next?.lovedUser = next.lovedUser+1
                mAdapter?.notifyItemChanged(index)
                break
            }
            index++
        }
    }

    fun replyUnLike(opusid: String) {
        val iterator = mAdapter?.items?.iterator()
        var index = 0
        while (iterator != null && iterator.hasNext()) {
            val next = iterator.next()
            if (next?.cmntId.equals(opusid)) {
                next?.isLike = false
                // The count never drops below 0: 1 becomes 0, and 0 stays 0.
                next?.lovedUser = if (next.lovedUser>1) (next.lovedUser - 1) else 0
                mAdapter?.notifyItemChanged(index)
                break
            }
            index++
        }
    }

    fun replyDelete(opusid: String) {
        val iterator = mAdapter?.items?.iterator()
        var index = 0
        while (iterator != null && iterator.hasNext()) {
            val next = iterator.next()
            if (next?.cmntId.equals(opusid)) {
                // Removal is by object, and the loop breaks right away, so the iterator is not
                // advanced after the list changes.
                mAdapter?.items?.remove(next)
                mAdapter?.notifyItemRemoved(index)
                if (mAdapter != null && mAdapter!!.items!=null && mAdapter!!.items.size == 0){
                    hideHotReply()
                }

                break
            }
            index++
        }
    }

    /**
     * A null opusid sends no request; an error keeps the current list, because onError does
     * nothing.
     */
    fun refreshHotReplyData(opusid: String?) {
        if (opusid != null){
            HotReplyListRequest(opusid,"").tryHoldBy(this).execute(object : ApiCallback<ReplyListModel?>(){
                override fun onSuccess(t: ReplyListModel?) {
                    initRecycleView(t)
                }
                override fun onError(code: Int, msg: String?) {
                }
            })
        }
    }
}
