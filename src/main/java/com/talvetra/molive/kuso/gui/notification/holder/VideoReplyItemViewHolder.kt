/*
 * Binds one reply notification row in a RecyclerView and handles its taps: opening the replier's
 * profile, replying, and liking or unliking the comment. setData copies a ReplyItemModel into the
 * row's views and keeps it in mItem; the click handlers set up once in init read mItem when they
 * fire. Likes are applied to the model and views first, then sent to the server, and rolled back
 * on error. The like icon's selected state and mItem.isLike are kept in step by showLikeNum.
 */
package com.talvetra.molive.kuso.gui.notification.holder

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.BaseApiBean
import com.talvetra.molive.kuso.api.request.LikeCommentRequest
import com.talvetra.molive.kuso.api.request.UnLikeCommentRequest
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.login.ui.LoginActivity
import com.talvetra.molive.kuso.gui.notification.model.ReplyItemModel
import com.talvetra.molive.kuso.gui.notification.ui.ReplyOnClickListener

import unnamed.ApiCallback
import unnamed.AppSession
import unnamed.ImageLoader
import unnamed.LoginListenerHolder
import unnamed.RelativeTimeFormatter
import unnamed.ToastUtils
import unnamed.ViewIds

class  VideoReplyItemViewHolder(context:Context,itemView: View): RecyclerView.ViewHolder(itemView),View.OnClickListener {
    override fun onClick(v: View) {
        when (v.id) {
            R.id.headReplyItem -> {
                // Only other users' profiles are opened
                if (AppSession.getUser()?.uid == mItem?.user?.uid) {
                    return
                }
                KusoGoto.startOtherProfileActivity(mContext, mItem?.user?.uid)
            }
            R.id.likeComment -> {
                // likeComment runs at once when the check returns true, and it also runs from
                // onLoginSuccess on the listener passed here.
                if (AppSession.checkLoginWithListener(mContext, object : LoginListenerHolder.LoginListener {
                            override fun onLoginSuccess() {
                                likeComment()
                            }

                        })) {
                    likeComment()
                }
            }
            // Tapping the quoted parent block and tapping the whole row both send the listener the
            // same comment id, nickname and uid, with null as the first argument.
            R.id.aitReplyItem -> {
                mListener?.onReplyItemclick(null, mItem?.cmntId, mItem?.user?.nickname, mItem?.user?.uid)
            }
            R.id.replyItemContainer-> {
                mListener?.onReplyItemclick(null, mItem?.cmntId, mItem?.user?.nickname, mItem?.user?.uid)
            }
        }
    }
    var mItem: ReplyItemModel? = null

    private var mContext :Context = context
    var mListener :ReplyOnClickListener? = null
    /**
     * Listeners are registered once per holder and read mItem only when a click happens. Rebinding
     * with setData therefore changes what clicks report without registering them again.
     */
    init {
        itemView.findViewById<ConstraintLayout>(ViewIds.replyItemContainer)?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // Returning true consumes the long press, so the container's plain click listener
                // does not also fire for it.
                mListener?.onReplyItemLongclick(null,mItem?.cmntId,mItem?.user?.nickname,mItem?.user?.uid)
                return true
            }

        })

        itemView.findViewById<ConstraintLayout>(ViewIds.aitReplyItem)?.setOnClickListener(this)
        itemView.findViewById<ImageView>(ViewIds.headReplyItem)?.setOnClickListener(this)
        itemView.findViewById<ImageView>(ViewIds.likeComment)?.setOnClickListener(this)
        itemView.findViewById<ConstraintLayout>(ViewIds.replyItemContainer)?.setOnClickListener(this)
    }

    fun setReplyListener( mListener: ReplyOnClickListener?){
        this.mListener=mListener

    }

    fun setData(mItem: ReplyItemModel?) {
        if (mItem!=null) {
            this.mItem=mItem
            val parent = mItem?.parent
            // The quote block is set to GONE when the parent has no user, so a recycled row does
            // not keep showing an earlier row's quote.
            if (parent?.user != null) {
                itemView.findViewById<ConstraintLayout>(ViewIds.aitReplyItem)?.visibility = View.VISIBLE
                itemView?.findViewById<TextView>(ViewIds.aitNameReplyItem)?.text = parent?.user?.nickname
                itemView?.findViewById<TextView>(ViewIds.aitContenReplyItem)?.text = parent?.content
            } else {
                itemView?.findViewById<ConstraintLayout>(ViewIds.aitReplyItem)?.visibility = View.GONE
            }
            itemView?.findViewById<TextView>(ViewIds.timeReplyItem)?.text =RelativeTimeFormatter.timeAgo(mItem?.timestamp)
            itemView?.findViewById<TextView>(ViewIds.replyContentReplyItem)?.text=mItem?.content

            showLikeNum()
        }
        if (mItem?.user!=null){
            itemView?.findViewById<TextView>(ViewIds.nameReplyItem)?.text = mItem?.user?.nickname
            // An empty or null avatar falls back to the launcher icon, drawn as a circle like a
            // loaded URL.
            if (!TextUtils.isEmpty(mItem?.user?.avatar)) {

                ImageLoader.loadCircleUrl(mContext, mItem?.user?.avatar,

                        itemView?.findViewById<ImageView>(ViewIds.headReplyItem))
            }else {
                ImageLoader.loadCircleResource(mContext, R.mipmap.ic_launcher, itemView?.findViewById<ImageView>(ViewIds.headReplyItem))
            }
        }

    }

    /**
     * The like icon's selected state decides the direction. For example, selected with lovedUser
     * 3: an unlike request is sent, isLike becomes false, lovedUser becomes 2, the count and icon
     * are redrawn and the listener gets false. The model changes before the server answers.
     */
    private fun likeComment() {
        if (itemView.findViewById<ImageView>(ViewIds.likeComment)?.isSelected == true) {

            unLikeComment(mItem?.clipId)
            if (mItem!=null){
                mItem?.isLike=false
                mItem?.lovedUser = mItem?.lovedUser?.minus(1)!!
                showLikeNum()
            }
            mListener?.onLikeCliclk(false,mItem?.cmntId)

        } else {
                likeComment(mItem?.clipId)
                if (mItem!=null){
                    mItem?.isLike=true
                    mItem?.lovedUser = mItem?.lovedUser?.plus(1)!!
                    showLikeNum()
                }
                mListener?.onLikeCliclk(true,mItem?.cmntId)
        }
    }

    private fun showLikeNum() {
        // The count is hidden only when it is exactly 0; any other value is shown as text.
        if (mItem != null && mItem?.lovedUser == 0) {
            itemView?.findViewById<TextView>(ViewIds.likeNum)?.visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(ViewIds.likeNum)?.visibility = View.VISIBLE
            itemView?.findViewById<TextView>(ViewIds.likeNum)?.text = mItem?.lovedUser.toString()
        }
        // A null isLike counts as not liked. This selected state is what likeComment checks on the
        // next tap.
        itemView.findViewById<ImageView>(ViewIds.likeComment)?.isSelected = mItem?.isLike?:false
    }
    private fun unLikeComment(originalId: String?) {
        if (originalId != null) {
            // Capturing the model lets an error undo the change on the item the request was for,
            // even if the holder has since been rebound to another row.
            val item = mItem
            UnLikeCommentRequest(originalId, mItem?.cmntId).tryHoldBy(this).execute(object : ApiCallback<BaseApiBean>() {
                override fun onSuccess(apiBean: BaseApiBean) {
                    super.onSuccess(apiBean)
                    ToastUtils.show("取消点赞成功")
                }

                override fun onError(errCode: Int, message: String?) {
                    super.onError(errCode, message)
                    // This undoes the earlier decrement only if the item is still unliked, so 2
                    // goes back to 3. The row is redrawn only if it still shows this item.
                    if (item != null && item.isLike == false) {
                        item.isLike = true
                        item.lovedUser = item.lovedUser?.plus(1)!!
                        if (mItem === item) showLikeNum()
                    }
                    // On error code 401 the current activity is closed if it is a
                    // BaseToolbarActivity, and the login screen is opened.
                    if (401 == errCode) {
                        (mContext as? BaseToolbarActivity)?.finish()
                        LoginActivity.startSelf(mContext)
                    }
                }
            })
        }
    }

    private fun likeComment(originalId: String?) {
        if (originalId != null) {
            val item = mItem
            LikeCommentRequest(originalId, mItem?.cmntId).tryHoldBy(this)
                    .execute(object : ApiCallback<BaseApiBean>() {
                        override fun onSuccess(apiBean: BaseApiBean) {
                            super.onSuccess(apiBean)
                            ToastUtils.show("点赞成功")
                        }

                        override fun onError(errCode: Int, message: String?) {
                            super.onError(errCode, message)
                            // This mirrors the unlike rollback: a failed like takes the count back
                            // down by one and clears isLike, but only while the item is still
                            // liked.
                            if (item != null && item.isLike == true) {
                                item.isLike = false
                                item.lovedUser = item.lovedUser?.minus(1)!!
                                if (mItem === item) showLikeNum()
                            }
                        }
                    })
        }

    }


}
