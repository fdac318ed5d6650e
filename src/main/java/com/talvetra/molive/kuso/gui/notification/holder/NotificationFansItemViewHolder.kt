/*
 * Binds one notification row about a user: time, nickname, circular avatar, content text and a
 * follow toggle. setData stores the ReplyItemModel and paints the views, and the button's selected
 * state then means the follow action is offered. onClick flips the button at once and sends a
 * follow or unfollow request. Its callbacks act only on error, restoring the button if the holder
 * still shows that row. Tapping the row opens the sender's profile.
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
import com.talvetra.molive.kuso.api.request.FollowUserRequest
import com.talvetra.molive.kuso.api.request.UnFollowUserRequest
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.notification.model.ReplyItemModel
import com.talvetra.molive.kuso.gui.profile.model.FollowUserModel

import unnamed.ApiCallback
import unnamed.FollowButtonStyler
import unnamed.ImageLoader
import unnamed.RelativeTimeFormatter
import unnamed.ToastUtils
import unnamed.ViewIds

/**
 * 关注和粉丝的 item view 持有类
 */
class NotificationFansItemViewHolder constructor(context: Context , itemView: View) : RecyclerView.ViewHolder(itemView) , View.OnClickListener {

    /**
     * Set from the constructor argument in init, and read by image loading, string lookups and
     * profile launches.
     */
    var mContext: Context? = null

    /**
     * The row currently bound. setData replaces it on each bind, and request callbacks compare it
     * by identity to detect that the holder was rebound.
     */
    var model: ReplyItemModel? = null

    init {
        this.mContext = context
    }

    /**
     * A null m still replaces model and re-registers the listeners, but leaves every text and
     * image from the previous bind.
     */
    fun setData(m: ReplyItemModel?) {
        this.model = m
        // 设置时间
        if (m != null) {
            itemView?.findViewById<TextView>(ViewIds.timeFansItem)?.text = RelativeTimeFormatter.timeAgo(m.timestamp)
        }

        // 设置用户信息
        if (m != null) {
            val info = m.fromUser
            if (info != null) {
                itemView?.findViewById<TextView>(ViewIds.nameFansItem)?.text = info.nickname
                // An empty or null avatar falls back to the launcher icon, so the previous user's
                // picture is always overwritten.
                if (!TextUtils.isEmpty(info.avatar)) {
                    ImageLoader.loadCircleUrl(mContext , info.avatar , itemView?.findViewById<ImageView>(ViewIds.headFansItem))
                } else {
                    ImageLoader.loadCircleResource(mContext , R.mipmap.ic_launcher , itemView?.findViewById<ImageView>(ViewIds.headFansItem))
                }

                // FollowButtonStyler gets the same relation after setFollowState, so its styling
                // is applied last.
                setFollowState(info.relation)
                FollowButtonStyler.applyFollowState(itemView.findViewById<TextView>(ViewIds.fansFollowSelect) , info.relation)
            }
        }

        if (m != null) {
            itemView?.findViewById<TextView>(ViewIds.timeFansItem)?.text = RelativeTimeFormatter.timeAgo(m.timestamp)
            itemView?.findViewById<TextView>(ViewIds.fanContent)?.text = m.content
        }
        // onClick reads model at click time, so the listeners act on whichever row is bound when
        // tapped.
        itemView?.findViewById<TextView>(ViewIds.fansFollowSelect)?.setOnClickListener(this)
        itemView?.findViewById<ConstraintLayout>(ViewIds.fansContainer)?.setOnClickListener(this)
    }

    /**
     * Relation 0 or 2 gives a selected button with the follow label, 1 gives unselected with
     * unfollow, and 3 gives unselected with the mutual label. Any other value changes nothing,
     * leaving whatever a previous bind set.
     */
    private fun setFollowState(state: Int) {
        when (state) {
            0, 2 -> {
                itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.isSelected = true
                itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.text = mContext?.getString(R.string.my_info_follow)
            }
            1 -> {
                itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.isSelected = false
                itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.text = mContext?.getString(R.string.my_info_unfollow)
            }
            3 -> {
                // 互为关注
                itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.isSelected = false
                itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.text = mContext?.getString(R.string.my_info_each_follow)
            }
        }
    }

    // 取消关注
    private fun unfollowUser(uid: String?) {
        // Captured before the request so onError can tell whether the holder was rebound
        // meanwhile; a null uid sends nothing.
        val bound = model
        uid?.let {
            UnFollowUserRequest(it)
                    .tryHoldBy(this)
                    .execute(object : ApiCallback<FollowUserModel>() {
                        override fun onSuccess(model: FollowUserModel?) {
                            super.onSuccess(model)
                        }

                        override fun onError(code: Int , message: String?) {
                            super.onError(code , message)
                            ToastUtils.show(message)
                            // Reverts only while the same row is bound, to unselected with the
                            // mutual label when relation is 3, otherwise unfollow. Example: with
                            // relation 3, a tap selects the button with the follow label, and a
                            // failure restores unselected with mutual.
                            if (this@NotificationFansItemViewHolder.model === bound) {
                                itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.isSelected = false
                                itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.text = mContext?.getText(if (bound?.fromUser?.relation == 3) R.string.my_info_each_follow else R.string.my_info_unfollow)
                            }
                        }
                    })
        }
    }

    // 关注
    private fun followUser(uid: String?) {
        val bound = model
        uid?.let {
            FollowUserRequest(it)
                    .tryHoldBy(this)
                    .execute(object : ApiCallback<FollowUserModel>() {
                        override fun onSuccess(model: FollowUserModel?) {
                            super.onSuccess(model)
                        }

                        override fun onError(code: Int , message: String?) {
                            super.onError(code , message)
                            ToastUtils.show(message)
                            // Restores the selected follow-label state that onClick replaced, but
                            // only if this holder still shows the same row.
                            if (this@NotificationFansItemViewHolder.model === bound) {
                                itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.isSelected = true
                                itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.text = mContext?.getText(R.string.my_info_follow)
                            }
                        }
                    })
        }
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        when (viewId) {
            R.id.fansFollowSelect -> {
                if (itemView != null) {
                    // Unselected means the user is followed, so the tap unfollows; selected, or a
                    // missing button giving null, follows. The button changes before the request,
                    // and only a failure reverts it.
                    if (itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.isSelected == false) {
                        itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.isSelected = true
                        itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.text = mContext?.getText(R.string.my_info_follow)
                        unfollowUser(model?.fromUid)
                    } else {
                        itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.isSelected = false
                        // After following, the label becomes the mutual one whatever relation the
                        // row had.
                        itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.text = mContext?.getText(R.string.my_info_each_follow)
                        followUser(model?.fromUid)
                    }
                }
            }

            // Uses fromUser's uid, while the follow actions send the row's fromUid.
            R.id.fansContainer -> {
                // 进入到他的界面
                KusoGoto.startOtherProfileActivity(mContext, model?.fromUser?.uid)
            }
        }
    }
}
