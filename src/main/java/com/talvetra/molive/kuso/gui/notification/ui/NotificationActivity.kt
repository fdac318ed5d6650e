/*
 * Shows a notification screen: a header with three entry points (likes, followers, system) sits
 * above a list of reply notifications, and the screen reports read cursors when categories are
 * opened. onCreate builds the header and list first, then reads a NotificationMessageModel from
 * the intent extras, then uses its counts to set the header badges. That order matters because the
 * badges live in topView. Each header click hides its badge, uploads that category's cursor unless
 * the known count is zero, and opens the category's own screen. A successful upload dispatches a
 * NotificationRefreshEvent through NotifyDispatcher.
 */
package com.talvetra.molive.kuso.gui.notification.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.request.UploadCursorRequest
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher
import com.talvetra.molive.kuso.gui.notification.event.NotificationRefreshEvent
import com.talvetra.molive.kuso.gui.notification.model.UploadCursorModel
import com.talvetra.molive.kuso.gui.notification.presenter.NotificationRecyclePresenter
import com.talvetra.molive.kuso.gui.profile.model.NotificationMessageModel
import kotlinx.android.synthetic.main.activity_notification.*

import unnamed.ApiCallback
import unnamed.StatusBarUtils

class NotificationActivity : BaseToolbarActivity() {

    /**
     * The type codes are sent as the first argument of UploadCursorRequest, and
     * NOTIFICATION_MODEL_KEY is the intent extra that initExtraData reads.
     */
    companion object {
        val FOLLOW_TYPE = "2"
        val LOVE_TYPE = "3"
        val COMMENT_TYPE = "4"
        val SYSTEM_TYPE = "8"
        val NOTIFICATION_TOTAL_REQUEST = "17"
        val NOTIFICATION_MODEL_KEY = "NOTIFICATION_MODEL_KEY"
    }
    private var topView: NotificationTopView? = null
    /**
     * This is set only in initExtraData. It stays null when the extra is missing or of another
     * type; then the badges keep their layout state and every header click uploads an empty
     * cursor.
     */
    private var notificationMessageModel: NotificationMessageModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        // initExtraData must run before initNotificationNum, because the badge counts come from
        // the model it loads.
        initData()
        initExtraData()
        initNotificationNum()
    }

    override fun initStatusBar() {
        StatusBarUtils.setStatusBar(this, null)
        setStatusBarTheme(true)
    }

    private fun initData() {
        topView = NotificationTopView(this)
        replyRecycleView?.addHeadView(topView)
        topView?.likeView?.setOnClickListener{
            setViewNeedShow(topView?.likeTextView, 0)
            // The upload is skipped only when the model and its LOVE entry exist and report a
            // count of 0. For example, count 5 with cursor "abc" uploads "abc", while count 0
            // uploads nothing but still opens the screen.
            if (notificationMessageModel == null || notificationMessageModel?.LOVE == null || notificationMessageModel?.LOVE?.count != 0) {
                var cursor = notificationMessageModel?.LOVE?.cursor
                // A null cursor falls back to "", so the !! below cannot throw.
                if (notificationMessageModel == null || notificationMessageModel?.LOVE == null || cursor == null) {
                    cursor = ""
                }
                uploadCursor(LOVE_TYPE, cursor!!)
            }
            startActivity(Intent(this, LikeNotificationActivity::class.java))
        }

        topView?.fansView?.setOnClickListener{
            setViewNeedShow(topView?.fansTextView, 0)
            // This follows the same rule as the like handler, using the FOLLOW entry and
            // FOLLOW_TYPE.
            if (notificationMessageModel == null || notificationMessageModel?.FOLLOW == null || notificationMessageModel?.FOLLOW?.count != 0) {
                var cursor = notificationMessageModel?.FOLLOW?.cursor
                if (notificationMessageModel == null || notificationMessageModel?.FOLLOW == null || cursor == null) {
                    cursor = ""
                }
                uploadCursor(FOLLOW_TYPE, cursor!!)
            }
            startActivity(Intent(this, FansNotificationActivity::class.java))
        }

        topView?.systemNotificationView?.setOnClickListener {
            setViewNeedShow(topView?.notificationTextView, 0)
            // This follows the same rule as the like handler, using the SYSTEM entry and
            // SYSTEM_TYPE.
            if (notificationMessageModel == null || notificationMessageModel?.SYSTEM == null || notificationMessageModel?.SYSTEM?.count != 0) {
                var cursor = notificationMessageModel?.SYSTEM?.cursor
                if (notificationMessageModel == null || notificationMessageModel?.SYSTEM == null || cursor == null) {
                    cursor = ""
                }
                uploadCursor(SYSTEM_TYPE, cursor!!)
            }
            startActivity(Intent(this, SystemNotificationActivity::class.java))
        }

        // The embedded list loads reply notifications only, and pull-to-refresh is turned off.
        replyRecycleView?.setRequestData(NotificationRecyclePresenter.REPLY_NOTIFICATION_TYPE_REQUEST)
        replyRecycleView?.setCanRefresh(false)
        replyRecycleView?.setReplyClickListener(object : ReplyOnClickListener {
            override fun onLikeCliclk(isCancel: Boolean, kelId: String?) {
            }

            override fun onReplyItemclick(videoId: String?, stickCommentId: String?, toUserId: String?, toReplyId: String?) {
                // The dialog is shown first, and it receives the video id and the pinned comment
                // id afterwards.
                val replyListDialog = ReplyListDialog(this@NotificationActivity)
                replyListDialog.show()
                replyListDialog.setVideoId(videoId)
                replyListDialog.setStickComment(stickCommentId)
            }

            override fun onReplyItemLongclick(videoId: String?, stickCommentId: String?, toUserId: String?, toReplyId: String?) {
            }
        })
        emptyView?.view?.text = "暂无消息"
        // The list reports whether its data is empty, and the empty view's visibility follows that
        // flag.
        replyRecycleView?.setListDataNullCallBack(object : NotificationRecycleView.ListDataNullCallBack {
            override fun dataNullCallBack(isShow: Boolean) {
                if (isShow) {
                    emptyView?.visibility = View.VISIBLE
                } else {
                    emptyView?.visibility = View.GONE
                }
            }
        })

        backNotification?.setOnClickListener {
            finish()
        }
    }

    private fun initExtraData() {
        val extras = intent.extras
        // The safe cast yields null for a missing extra or a value of another type instead of
        // throwing.
        notificationMessageModel = extras?.get(NOTIFICATION_MODEL_KEY) as? NotificationMessageModel
        if (notificationMessageModel != null) {
            // Unlike the header clicks, the comment cursor is uploaded on opening, and only when
            // the model and its COMMENT entry exist with a nonzero count.
            if (notificationMessageModel?.COMMENT != null && notificationMessageModel?.COMMENT?.count != 0) {
                var cursor = notificationMessageModel?.COMMENT?.cursor
                if (notificationMessageModel == null || notificationMessageModel?.COMMENT == null || cursor == null) {
                    cursor = ""
                }

                uploadCursor(COMMENT_TYPE, cursor)
            }
        }


    }

    private fun initNotificationNum() {
        if (notificationMessageModel != null) {
            // Each count falls back to 0 when the entry or its count is missing, which hides that
            // badge. For example, LOVE with count 3 shows "3", and no FOLLOW entry hides the fans
            // badge.
            val likeNum = if (notificationMessageModel != null && notificationMessageModel?.LOVE != null) notificationMessageModel?.LOVE?.count ?: 0 else 0
            val fansNum = if (notificationMessageModel != null && notificationMessageModel?.FOLLOW != null) notificationMessageModel?.FOLLOW?.count ?: 0 else 0
            val systemNotificationNum = if (notificationMessageModel != null && notificationMessageModel?.SYSTEM != null) notificationMessageModel?.SYSTEM?.count ?: 0 else 0
            setViewNeedShow(topView?.likeTextView, likeNum)
            setViewNeedShow(topView?.fansTextView, fansNum)
            setViewNeedShow(topView?.notificationTextView, systemNotificationNum)
        }
    }

    /**
     * Zero hides the badge. Any other value, including a negative one, is shown as its decimal
     * text; for example, 12 becomes "12".
     */
    private fun setViewNeedShow(textView: TextView?, showNum: Int) {
        if (showNum == 0) {
            textView?.visibility = View.GONE
        } else {
            textView?.visibility = View.VISIBLE
            textView?.text = showNum.toString()
        }
    }

    // Reports the read cursor for a notification type and refreshes notifications on success
    private fun uploadCursor(type: String, cursor: String) {
        // Only success dispatches the refresh event; onError just defers to the base callback, so
        // a failed upload triggers no refresh.
        UploadCursorRequest(type, cursor)
                .tryHoldBy(this)
                .execute(object : ApiCallback<UploadCursorModel>() {
                    override fun onSuccess(model: UploadCursorModel?) {
                        super.onSuccess(model)
                        NotifyDispatcher.dispatch(NotificationRefreshEvent())
                    }

                    override fun onError(code: Int, msg: String?) {
                        super.onError(code, msg)
                    }
                })
    }
}
