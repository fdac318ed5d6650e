/*
 * Binds one user row in a follow list, showing the user's nickname, sign, circular avatar and a
 * follow button whose selected flag and label come from the user's relation value. Tapping the
 * button changes it at once and then sends a follow or unfollow request for the bound uid. On
 * success the returned relation is stored back into the model and sets the label. On error the
 * button is redrawn from the stored relation, and a 401 opens login. The model field set by
 * setData is shared with onClick and the callbacks, so setData must run before a tap can send a
 * uid. Tapping the row opens that user's profile.
 */
package com.talvetra.molive.kuso.gui.profile.holder

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.request.FollowUserRequest
import com.talvetra.molive.kuso.api.request.UnFollowUserRequest
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.login.ui.LoginActivity
import com.talvetra.molive.kuso.gui.profile.model.FollowUserModel
import com.talvetra.molive.kuso.gui.profile.ui.FollowRecycleView

import unnamed.ApiCallback
import unnamed.AppSession
import unnamed.ViewIds
import unnamed.ImageLoader
import unnamed.FollowButtonStyler
import unnamed.ToastUtils

class NotificationFollowItemViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    /**
     * Set once from the constructor, this supplies strings, image loading and activity starts.
     */
    var mContext: Context? = null

    /**
     * Callbacks write the server's relation back here, so a later error redraw uses the newest
     * known relation.
     */
    var model: User? = null

    init {
        mContext = context
    }

    fun setData(model: User?) {
        this.model = model
        // With a null model the texts, avatar and button state are left untouched, so a recycled
        // holder keeps the previous row's values.
        if (model != null) {
            this.itemView?.findViewById<TextView>(ViewIds.nameFollowItem)?.text = model.nickname
            this.itemView?.findViewById<TextView>(ViewIds.signFollowItem)?.text = model.sign
            // A null or empty avatar falls back to the launcher icon.
            if (!TextUtils.isEmpty(model.avatar)) {
                ImageLoader.loadCircleUrl(mContext, model.avatar, this.itemView.findViewById<ImageView>(ViewIds.headFollowItem))
            } else {
                ImageLoader.loadCircleResource(mContext, R.mipmap.ic_launcher, this.itemView.findViewById<ImageView>(ViewIds.headFollowItem))
            }
            setFollowState(model.relation)
            // This runs after setFollowState, so any change it makes to the same button overrides
            // the selected flag or label set just before.
            FollowButtonStyler.applyFollowState(this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect), model.relation)
        }
        // Listeners are attached on every bind, even when the model is null.
        this.itemView?.findViewById<TextView>(ViewIds.fansFollowSelect)?.setOnClickListener(this)
        this.itemView?.findViewById<ConstraintLayout>(ViewIds.followContainer)?.setOnClickListener(this)

        // No follow button on the logged-in user's own entry
        if (model?.uid == AppSession.getUser()?.uid) {
            this.itemView?.findViewById<TextView>(ViewIds.fansFollowSelect)?.visibility = View.GONE
        } else {
            this.itemView?.findViewById<TextView>(ViewIds.fansFollowSelect)?.visibility = View.VISIBLE
        }
    }

    /**
     * Relations 0 and 2, where the current user does not follow, give selected=true with the
     * follow label. Relations 1 and 3 give selected=false, which onClick reads as "tap to
     * unfollow". Any other value leaves the button as it was.
     */
    private fun setFollowState(relation: Int) {
        when (relation) {
            //无关系
            0 -> {
                this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.isSelected = true
                this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.text = mContext?.getString(R.string.my_info_follow)
            }
            //只是你的关注
            1 -> {
                this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.isSelected = false
                this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.text = mContext?.getString(R.string.my_info_unfollow)
            }
            //你的粉丝
            2 -> {
                this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.isSelected = true
                this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.text = mContext?.getString(R.string.my_info_follow)
            }
            //互相关注
            3 -> {
                this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.isSelected = false
                this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.text = mContext?.getString(R.string.my_info_each_follow)
            }
        }
    }

    /**
     * This uses the same labels as setFollowState but leaves isSelected alone, because onClick has
     * already flipped the flag before the request.
     */
    private fun setFollowText(relation: Int) {
        when (relation) {
            //无关系
            0 -> {
                this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.text = mContext?.getString(R.string.my_info_follow)
            }
            //只是你的关注
            1 -> {
                this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.text = mContext?.getString(R.string.my_info_unfollow)
            }
            //你的粉丝
            2 -> {
                this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.text = mContext?.getString(R.string.my_info_follow)
            }
            //互相关注
            3 -> {
                this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.text = mContext?.getString(R.string.my_info_each_follow)
            }
        }
    }

    private fun unfollowUser(uid: String?) {
        // A null uid sends no request, though onClick has already changed the button.
        uid?.let {
            UnFollowUserRequest(it).tryHoldBy(this)
                    .execute(object : ApiCallback<FollowUserModel>() {
                        override fun onSuccess(response: FollowUserModel?) {
                            super.onSuccess(response)
                            // A null response changes neither the stored relation nor the label
                            // set by onClick.
                            if (response != null) {
                                model?.relation = response.relation
                                setFollowText(response.relation)
                            }
                        }

                        override fun onError(errno: Int, error: String?) {
                            super.onError(errno, error)
                            ToastUtils.show(error)
                            // The button is reset to the last stored relation; on 401 login is
                            // opened too.
                            setFollowState(model?.relation ?: 0)
                            if (errno == 401) {
                                LoginActivity.startSelf(mContext)
                            }
                        }
                    })
        }
    }

    private fun followUser(uid: String?) {
        // A null uid sends no request, and the button keeps the state onClick gave it.
        uid?.let {
            FollowUserRequest(it).tryHoldBy(this)
                    .execute(object : ApiCallback<FollowUserModel>() {
                        override fun onSuccess(response: FollowUserModel?) {
                            super.onSuccess(response)
                            // A null response leaves the stored relation unchanged but still sets
                            // the label for relation 0.
                            response?.let { model?.relation = it.relation }
                            setFollowText(response?.relation ?: 0)
                        }

                        override fun onError(errno: Int, error: String?) {
                            super.onError(errno, error)
                            ToastUtils.show(error)
                            // Redrawing from the stored relation undoes the change onClick made
                            // before the request, and a 401 also opens login.
                            setFollowState(model?.relation ?: 0)
                            if (errno == 401) {
                                LoginActivity.startSelf(mContext)
                            }
                        }
                    })
        }
    }

    /**
     * For example, relation 3 shows selected=false, so a tap sets selected=true with the follow
     * label and sends an unfollow request. If the server answers 2, setFollowText(2) keeps the
     * follow label. For relation 2, shown as selected=true, a tap sends a follow request instead.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fansFollowSelect -> {
                if (this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.isSelected == false) {
                    this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.isSelected = true
                    this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.setText(mContext?.getText(R.string.my_info_follow))
                    unfollowUser(model?.uid)
                } else {
                    this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.isSelected = false
                    // This label is a guess made before the server replies, and on success it is
                    // replaced by the label for the returned relation.
                    if (itemViewType == FollowRecycleView.TYPE_FOLLOW) {
                        this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.setText(mContext?.getText(R.string.my_info_unfollow))
                    } else {
                        this.itemView.findViewById<TextView>(ViewIds.fansFollowSelect)?.setText(mContext?.getText(R.string.my_info_each_follow))
                    }
                    followUser(model?.uid)
                }
            }
            R.id.followContainer -> {
                // The uid passed may be null if no model was bound.
                KusoGoto.startOtherProfileActivity(mContext, model?.uid)
            }

        }
    }
}
