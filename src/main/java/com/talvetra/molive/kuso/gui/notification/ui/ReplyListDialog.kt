/*
 * A full-screen dialog, anchored to the bottom, that lists the replies to one opus in a
 * NotificationRecycleView with a ReplyListHeadView of hot replies as its header. From it the user
 * can post, delete or report a reply. The click listeners that setVideoId attaches to both the
 * list and the header record the chosen reply in mPcmtId, mAtName and commentUserId. onClick later
 * reads these fields for send, delete and report, and clears them whenever the delete sheet
 * closes. A global layout listener compares the visible window frame with the container height to
 * detect the soft keyboard, then grows or collapses the input bar and keeps unsent text in
 * lastContent.
 */
package com.talvetra.molive.kuso.gui.notification.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.request.CommitReplyRequest
import com.talvetra.molive.kuso.api.request.DeleteReplyRequest
import com.talvetra.molive.kuso.gui.base.view.BaseDialog
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.login.ui.LoginActivity
import com.talvetra.molive.kuso.gui.notification.presenter.NotificationRecyclePresenter

import unnamed.ApiCallback
import unnamed.AppSession
import unnamed.DensityUtil
import unnamed.KeyboardUtils
import unnamed.ReportUrls
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils
import unnamed.ViewIds.Id.cancleDeleteReply
import unnamed.ViewIds.Id.container
import unnamed.ViewIds.Id.deleteContainer
import unnamed.ViewIds.Id.deleteReply
import unnamed.ViewIds.Id.editTextReply
import unnamed.ViewIds.Id.recycle
import unnamed.ViewIds.Id.sendReply
import unnamed.ViewIds.Id.softInputContainer
import unnamed.ViewIds.Id.textReply

class ReplyListDialog : BaseDialog, View.OnClickListener {

  override fun getLayout(): Int {
    return R.layout.dialog_reply_list
  }

  /**
   * Created on the first setVideoId call and reused after that; likes, unlikes and deletes in the
   * list are copied onto it.
   */
  var headView: ReplyListHeadView? = null

  /**
   * Set only when setVideoId gets a non-null id; addReply, deleteReply and gotoReport each return
   * without doing anything while it is empty.
   */
  var mOpusid: String? = ""
  /**
   * Id of the reply last tapped or long-pressed, sent as the parent of a new reply; it is reset to
   * empty each time the delete sheet closes.
   */
  var mPcmtId: String? = ""
  var commentUserId: String? = ""
  var mAddListener: ReplyOnAddCommentListener? = null

  /**
   * True once the layout listener has grown the input bar; while true, a tap on container
   * collapses the bar instead of dismissing the dialog.
   */
  var isopened = false

  /**
   * Draft text saved by hideEditText, put back into the field by showEditText when it is
   * non-empty, and cleared after a successful send.
   */
  var lastContent: String? = ""
  /**
   * Set only by the Activity constructor and cleared in dismiss; while it is null, a tap on
   * textReply does nothing.
   */
  var mActivity: Activity? = null

  /**
   * Chooses the input hint: "回复@name" when it is set, otherwise the default prompt.
   */
  var mAtName: String? = ""

  /**
   * Sizes the window to the full screen width and height at bottom gravity, then routes every
   * clickable view to onClick.
   */
  override fun initPositionAndViews() {
    val window = this@ReplyListDialog.window
    val lp = window!!.attributes
    lp.gravity = Gravity.BOTTOM
    lp.width = DensityUtil.getScreenWidth()
    lp.height = DensityUtil.getScreenHeight()
    this@ReplyListDialog.window!!.attributes = lp

    //点击回复
    findViewById<Button>(textReply)?.setOnClickListener(this)

    //评论
    findViewById<TextView>(sendReply)?.setOnClickListener(this)

    //收起键盘
    findViewById<RelativeLayout>(container)?.setOnClickListener(this)

    //删除回复容器
    findViewById<RelativeLayout>(deleteContainer)?.setOnClickListener(this)
    //取消删除回复
    findViewById<TextView>(cancleDeleteReply)?.setOnClickListener(this)
    //删除回复
    findViewById<TextView>(deleteReply)?.setOnClickListener(this)
    //评论容器
    findViewById<RelativeLayout>(softInputContainer)?.setOnClickListener(this)

    // Each call adds another layout listener to container, so this runs once per initialisation.
    addGlobalListener()

    setEmptyView()

    initBarMargin()

    // The list itself is told it cannot refresh; the refresh listener that setVideoId registers
    // reloads only the hot-reply header.
    findViewById<NotificationRecycleView>(recycle)?.setCanRefresh(false)
  }

  private fun setEmptyView() {
    findViewById<NotificationRecycleView>(recycle)?.setEmptyView()
  }

  fun addReplyOnAddCommentListener(addListener: ReplyOnAddCommentListener) {
    mAddListener = addListener
  }

  /**
   * A null opusid skips storing the id and setting up the list request, but the listeners are
   * still wired and null is passed to refreshHotReplyData.
   */
  fun setVideoId(opusid: String?) {
    if (opusid != null) {
      mOpusid = opusid
      findViewById<NotificationRecycleView>(recycle)?.setRequestData(NotificationRecyclePresenter.VIDEO_REPLY_TYPE_REQUEST, opusid)
    }

    findViewById<NotificationRecycleView>(recycle)?.setReplyClickListener(object : ReplyOnClickListener {
      override fun onReplyItemclick(opusid: String?, pcmtId: String?, atName: String?, commentUserId: String?) {

        mPcmtId = pcmtId
        mAtName = atName
        this@ReplyListDialog.commentUserId = commentUserId
        // String?.equals is true for null == null, so a null commentUserId while no uid is
        // available is handled as the user's own reply and opens the delete sheet.
        if (commentUserId.equals(AppSession.getUser()?.uid)) {
          findViewById<TextView>(deleteReply)?.isSelected = false
          findViewById<TextView>(deleteReply)?.text = "删除"
          findViewById<RelativeLayout>(deleteContainer)?.visibility = View.VISIBLE
        } else {
          showSoftKey()
        }
      }

      // A long press always opens the sheet; deleteReply.isSelected marks report mode, and onClick
      // reads it to choose gotoReport over deleteReply.
      override fun onReplyItemLongclick(opusid: String?, pcmtId: String?, atName: String?, commentUserId: String?) {
        mPcmtId = pcmtId
        mAtName = atName
        this@ReplyListDialog.commentUserId = commentUserId
        if (commentUserId.equals(AppSession.getUser()?.uid)) {
          findViewById<TextView>(deleteReply)?.isSelected = false
          findViewById<TextView>(deleteReply)?.text = "删除"
        } else {
          findViewById<TextView>(deleteReply)?.isSelected = true
          findViewById<TextView>(deleteReply)?.text = "举报评论"
        }
        findViewById<RelativeLayout>(deleteContainer)?.visibility = View.VISIBLE
      }

      // A like in the list is mirrored onto the header, so the same reply shows the same state in
      // both.
      override fun onLikeCliclk(isLike: Boolean, pcmtId: String?) {
        if (pcmtId == null) return
        if (isLike) {
          headView?.replyLike(pcmtId)

        } else {
          headView?.replyUnLike(pcmtId)
        }
      }

    })

    if (headView == null) {
      headView = ReplyListHeadView(context)
    }

    headView?.refreshHotReplyData(opusid)

    headView?.setReplyClickListener(object : ReplyOnClickListener {
      override fun onReplyItemclick(opusid: String?, pcmtId: String?, atName: String?, commentUserId: String?) {

        mPcmtId = pcmtId
        mAtName = atName
        this@ReplyListDialog.commentUserId = commentUserId

        if (commentUserId.equals(AppSession.getUser()?.uid)) {
          findViewById<TextView>(deleteReply)?.isSelected = false
          findViewById<TextView>(deleteReply)?.text = "删除"
          findViewById<RelativeLayout>(deleteContainer)?.visibility = View.VISIBLE
        } else {
          showSoftKey()
        }
      }

      override fun onReplyItemLongclick(opusid: String?, pcmtId: String?, atName: String?, commentUserId: String?) {
        mPcmtId = pcmtId
        mAtName = atName
        this@ReplyListDialog.commentUserId = commentUserId

        if (commentUserId.equals(AppSession.getUser()?.uid)) {
          findViewById<TextView>(deleteReply)?.isSelected = false
          findViewById<TextView>(deleteReply)?.text = "删除"
        } else {
          findViewById<TextView>(deleteReply)?.isSelected = true
          findViewById<TextView>(deleteReply)?.text = "举报评论"
        }
        findViewById<RelativeLayout>(deleteContainer)?.visibility = View.VISIBLE
      }

      // Header likes are mirrored into the list; an unlike also calls isNullData on the header.
      override fun onLikeCliclk(isLike: Boolean, pcmtId: String?) {
        if (pcmtId == null) return
        if (isLike) {
          findViewById<NotificationRecycleView>(recycle)?.replyLike(pcmtId)
        } else {
          findViewById<NotificationRecycleView>(recycle)?.replyUnLike(pcmtId)
          headView?.isNullData()
        }
      }
    })

    // Runs on every setVideoId call, so calling it again passes the same header to addHeadView
    // again.
    findViewById<NotificationRecycleView>(recycle)?.addHeadView(headView)

    findViewById<NotificationRecycleView>(recycle)?.setReplyRefreshListener(object: NotificationRecycleView.ReplyRefreshListener{
      override fun pullToRefresh() {
        // Uses the opusid captured by this setVideoId call, not the current mOpusid.
        headView?.refreshHotReplyData(opusid)
      }


    })
  }

  fun setStickComment(comment: String?) {
    if (comment == null) return
    findViewById<NotificationRecycleView>(recycle)?.setStickComment(comment)
  }

  /**
   * 点击回复
   */
  fun showSoftKey() {
    // Focus is enabled before requestFocus so the keyboard has a target; if no activity can be
    // found, it stops once the field is focused.
    findViewById<EditText>(editTextReply).isFocusable = true
    findViewById<EditText>(editTextReply).isFocusableInTouchMode = true
    findViewById<EditText>(editTextReply).requestFocus()
    val activity = mActivity ?: ownerActivity ?: return
    KeyboardUtils.showKeyboard(activity, findViewById<EditText>(editTextReply))
  }

  private fun showEditText(keyboardHeight: Int?) {
    // The 50dp bar sits on the parent's bottom edge, raised by keyboardHeight plus 10dp. A null
    // keyboardHeight counts as 0.
    val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(50.toFloat()))
    params.setMargins(DensityUtil.dp2px(2.toFloat()), 0,
            DensityUtil.dp2px(2.toFloat()), (keyboardHeight ?: 0) + DensityUtil.dp2px(10.toFloat()))
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
    findViewById<RelativeLayout>(softInputContainer).layoutParams = params
    // The field is filled from the draft only when the draft is non-empty, so an empty draft never
    // wipes text already typed.
    if (!StringUtils.isEmpty(lastContent)) {
      findViewById<EditText>(editTextReply).setText(lastContent)
    }
    if (!StringUtils.isEmpty(mAtName)) {
      findViewById<EditText>(editTextReply)?.hint = "回复@$mAtName"
    } else {
      findViewById<EditText>(editTextReply)?.hint = "期待你的神评论"
    }

    // Puts the cursor after the restored text.
    findViewById<EditText>(editTextReply).setSelection(findViewById<EditText>(editTextReply).text?.length ?: 0)
  }

  fun hideEditText() {
    // Keeps the trimmed draft before collapsing; the bar is not made invisible, it is shrunk to
    // zero height at the top of the parent.
    lastContent = findViewById<EditText>(editTextReply)?.text?.trim().toString()
    val imm = findViewById<EditText>(editTextReply).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(findViewById<EditText>(editTextReply).windowToken, 0)
    val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(0.toFloat()))
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
    params.setMargins(0, 0, 0, 0)
    findViewById<RelativeLayout>(softInputContainer).layoutParams = params
  }

  /**
   * The keyboard state from the previous layout pass, so showEditText runs only when the state
   * changes.
   */
  var isVisiableForLast = false

  private fun addGlobalListener() {
    findViewById<RelativeLayout>(container)?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        val r = Rect()
        this@ReplyListDialog.findViewById<RelativeLayout>(container).getWindowVisibleDisplayFrame(r)
        val screenHeight = r.bottom - r.top

        val containerHeight = this@ReplyListDialog.findViewById<RelativeLayout>(container).height
        // Container 2000 px with a visible frame of 1200 px gives keyboardHeight 800 and a ratio
        // of 0.6, below 0.8, so the keyboard counts as open.
        val keyboardHeight = containerHeight - screenHeight

        // 可见区域不足容器高度的 80% 时视为软键盘已弹出
        val visiable = screenHeight.toDouble() / containerHeight < 0.8
        // This runs on a change in either direction, so closing the keyboard also calls
        // showEditText and sets isopened. The keyboardHeight < 100 check below then collapses the
        // bar again.
        if (visiable != this@ReplyListDialog.isVisiableForLast) {
          //show edittext
          showEditText(keyboardHeight)
          isopened = true
        }
        // keyboardHeight is in raw pixels. Container 2000 px and visible frame 1980 px give
        // keyboardHeight = 20, so the bar is hidden and the draft is saved.
        if (isopened && keyboardHeight < 100) {
          isopened = false
          hideEditText()
        }
        this@ReplyListDialog.isVisiableForLast = visiable
      }
    })
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.sendReply -> {
        // The reply goes to mPcmtId when a reply was tapped, otherwise to whatever empty value the
        // field holds.
        val content = findViewById<EditText>(editTextReply)?.text?.trim().toString()
        if (!StringUtils.isEmpty(content)) {
          addReply(mOpusid, content, mPcmtId)
        } else {
          ToastUtils.show("内容为空~")
        }

      }
      R.id.textReply -> {
        // Unlike the reply-item taps, this path requires the constructor activity and does not
        // fall back to ownerActivity.
        if (mActivity == null) return
        showSoftKey()
      }
      // A tap outside the bar first closes the keyboard bar; only a tap with the bar closed
      // dismisses the dialog.
      R.id.container -> {
        if (isopened) {
          hideEditText()
        } else {
          dismiss()
        }
      }
      // A tap on the sheet backdrop works like cancel: it hides the sheet and forgets the selected
      // reply.
      R.id.deleteContainer -> {
        findViewById<RelativeLayout>(deleteContainer)?.visibility = View.GONE
        mPcmtId = ""
        mAtName = ""
        commentUserId = ""
      }
      R.id.cancleDeleteReply -> {
        findViewById<RelativeLayout>(deleteContainer)?.visibility = View.GONE
        mPcmtId = ""
        mAtName = ""
        commentUserId = ""
      }
      R.id.deleteReply -> {
        // isSelected was set by the long-press handlers for other users' replies, so it picks
        // report rather than delete.
        if (findViewById<TextView>(deleteReply)?.isSelected == true) {
          gotoReport()
        } else {
          deleteReply(mOpusid, mPcmtId)
        }
        // The sheet closes and the selection is cleared right away; the delete request keeps its
        // own copies of the ids.
        findViewById<RelativeLayout>(deleteContainer)?.visibility = View.GONE
        mPcmtId = ""
        mAtName = ""
        commentUserId = ""
      }
      R.id.softInputContainer -> {
        if (isopened) hideEditText()
      }
    }
  }

  /**
   * Returns silently unless both ids are non-empty. On success the reply is removed from both the
   * list and the header, and the listener is notified.
   */
  private fun deleteReply(opusid: String?, pcmtId: String?) {
    if (StringUtils.isEmpty(opusid)) return
    if (StringUtils.isEmpty(pcmtId)) return
    val request = DeleteReplyRequest(opusid!!, pcmtId!!)
    request.tryHoldBy(this).execute(object : ApiCallback<Any?>() {
      override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        ToastUtils.show("删除成功！")
        findViewById<NotificationRecycleView>(recycle)?.replyDelete(pcmtId)
        headView?.replyDelete(pcmtId)
        mAddListener?.onDeleteOneComment()
      }

      override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
        ToastUtils.show(msg)
        // A 401 response opens the login screen.
        if (code == 401) LoginActivity.startSelf(context)
      }
    })

  }

  /**
   * 举报
   */

  private fun gotoReport() {
    // Opens the report page only when the opus id, the reply id and the user's uid are all
    // non-empty.
    if (!StringUtils.isEmpty(mOpusid) && !StringUtils.isEmpty(mPcmtId) && AppSession.getUser() != null && !StringUtils.isEmpty(AppSession.getUser()?.uid)) {
      KusoGoto.startWebActivity(context, ReportUrls.buildCommentReportUrl(ReportUrls.TYPE_OBJ_TWO, mOpusid!!, mPcmtId!!, AppSession.getUser()!!.uid!!), "举报")
    }
  }

  private fun addReply(opusid: String?, content: String, pcmtId: String?) {
    if (StringUtils.isEmpty(opusid)) return
    // pcmtId may be null or empty, for a top-level reply.
    val request = CommitReplyRequest(opusid!!, content, pcmtId)
    request.tryHoldBy(this).execute(object : ApiCallback<Any?>() {
      override fun onSuccess(result: Any?) {
        super.onSuccess(result)
        ToastUtils.show("评论成功！")
        hideEditText()
        // Must come after hideEditText, which copies the field's text into lastContent; in the
        // other order the sent text would come back as the draft.
        lastContent = ""
        findViewById<EditText>(editTextReply).setText("")
        // Reloads the list so the new reply appears.
        findViewById<NotificationRecycleView>(recycle)?.requestData(true)
        mAddListener?.onAddOneComment()

      }

      override fun onError(code: Int, msg: String?) {
        super.onError(code, msg)
        ToastUtils.show(msg)
        // Collapsing here also saves the unsent text as the draft.
        hideEditText()
        if (code == 401) LoginActivity.startSelf(context)
      }
    })
  }

  override fun dismiss() {
    super.dismiss()
    // Later taps on textReply do nothing, because only the Activity constructor sets mActivity.
    mActivity = null
  }

  private fun initBarMargin() {
  }


  /**
   * The only constructor that keeps the activity, which the textReply button needs.
   */
  constructor(activity: Activity?) : super(activity, R.style.BaseDialogStyle) {
    this.mActivity = activity
  }

  constructor(context: Context?, themeResId: Int) : super(context, themeResId)

  constructor(context: Context?, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)
}
