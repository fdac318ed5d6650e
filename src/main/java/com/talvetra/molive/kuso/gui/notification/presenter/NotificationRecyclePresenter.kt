/*
 * Loads notification lists for a view and posts replies. A type code picks the path:
 * VIDEO_REPLY_TYPE_REQUEST (1) goes through the uid overload to ReplyListRequest, and every other
 * code goes through the two-argument overload to MsgListRequest with the session token. Each
 * request is bound to the view with tryHoldBy before execute, and a successful list response goes
 * to mView.refreshData.
 */
package com.talvetra.molive.kuso.gui.notification.presenter

import com.talvetra.molive.kuso.api.request.CommitReplyRequest
import com.talvetra.molive.kuso.api.request.MsgListRequest
import com.talvetra.molive.kuso.api.request.ReplyListRequest
import com.talvetra.molive.kuso.api.request.ReplyRequest
import com.talvetra.molive.kuso.gui.notification.contract.NotificationRecycleContract
import com.talvetra.molive.kuso.gui.notification.model.ReplyItemModel
import com.talvetra.molive.kuso.gui.notification.model.ReplyListModel
import unnamed.ApiCallback
import unnamed.AppSession
import unnamed.ToastUtils

class NotificationRecyclePresenter(view: NotificationRecycleContract.IView) : NotificationRecycleContract.IPresenter {
    private val mView: NotificationRecycleContract.IView

    init {
        this.mView = view
    }

    /**
     * Acts only for type 1; any other type is dropped here without sending a request.
     */
    override fun getDataList(uid: String?, type: Int, cursor: String?) {
        if (type == VIDEO_REPLY_TYPE_REQUEST) {
            getReplyList(uid, cursor)
        }

    }

    /**
     * Mirror of the overload above: type 1 does nothing here, so callers must pick the overload
     * that matches the type.
     */
    override fun getDataList(type: Int, cursor: String?) {
        if (type != VIDEO_REPLY_TYPE_REQUEST) {
            getMsgList(type, cursor)
        }
    }

    private fun getReplyList(uid: String?, cursor: String?) {
        // A null uid sends no request, so the view gets no refresh at all.
        if (uid != null) {
            ReplyListRequest(uid, cursor).tryHoldBy(mView).execute(object : ApiCallback<ReplyListModel>() {

                public override fun onSuccess(response: ReplyListModel?) {
                    super.onSuccess(response)
                    if (mView != null)
                        mView.refreshData(response)
                }

                // On failure the server message is toasted and refreshData is not called, so the
                // shown list stays as it was.
                public override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    ToastUtils.show(msg)
                }
            })
        }
    }

    override fun addReply(feedId: String?, pcmntId: String?, content: String?) {
        CommitReplyRequest(feedId, pcmntId, content).tryHoldBy(mView).execute(

                object : ApiCallback<Any>() {

                    // The commit result is not read, so nothing on the view changes after a reply
                    // is posted.
                    public override fun onSuccess(obj: Any?) {
                        super.onSuccess(obj)
                    }
                }
        )
    }

    private fun getMsgList(type: Int, cursor: String?) {
        // The type is sent as text, so LIKE_TYPE_REQUEST 3 becomes "3". There is no onError
        // override here, so unlike getReplyList no toast is shown on failure.
        MsgListRequest(AppSession.getToken(), cursor, type.toString()).tryHoldBy(mView).execute(object : ApiCallback<ReplyListModel>() {
            public override fun onSuccess(model: ReplyListModel?) {
                super.onSuccess(model)
                if (mView != null)
                    mView.refreshData(model)
            }

        }
        )
    }

    override fun getOneComment(cmntId: String?, pcmntId: String?) {
        ReplyRequest(cmntId, pcmntId).tryHoldBy(mView).execute(object : ApiCallback<ReplyItemModel>() {
            public override fun onSuccess(model: ReplyItemModel?) {
                super.onSuccess(model)

            }

            public override fun onError(code: Int, msg: String?) {
                super.onError(code, msg)
                ToastUtils.show(msg)
            }

        })
    }

    /**
     * Notification type codes: 1 selects the reply-list path, while 8, 4, 3, 2 and 5 go to the
     * message list.
     */
    companion object {

        //系统消息
        val SYSTEM_TYPE_REQUEST = 8
        //评论回复消息
        val REPLY_NOTIFICATION_TYPE_REQUEST = 4
        //获赞消息
        val LIKE_TYPE_REQUEST = 3
        //粉丝消息
        val FANS_TYPE_REQUEST = 2
        //关注消息
        val FOLLOW_TYPE_REQUEST = 5


        val VIDEO_REPLY_TYPE_REQUEST = 1
    }


}
