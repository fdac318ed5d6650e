/*
 * Binds one user row of a block list and lets the viewer block or unblock that person from the
 * row. setData fills in the name, sign and avatar, sets the button from the user's relation, and
 * hides the button on the signed-in user's own row. onClick flips the button at once and then
 * sends AddBlacklistRequest or DelBlacklistRequest, and each request's error callback undoes the
 * flip. The button's selected flag is the state they share: onClick reads it to choose which
 * request to send, so setData must run before any tap.
 */
package com.talvetra.molive.kuso.gui.setting.ui

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.ThirdPartyProfiles
import com.talvetra.molive.kuso.api.bean.User
import com.talvetra.molive.kuso.api.request.AddBlacklistRequest
import com.talvetra.molive.kuso.api.request.DelBlacklistRequest
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import unnamed.ApiCallback
import unnamed.AppSession
import unnamed.FollowButtonStyler
import unnamed.ImageLoader
import unnamed.ToastUtils
import unnamed.ViewIds

/**
 * Acts as the click listener for both the button and the whole row container, both registered in
 * setData.
 */
class BlockItemViewHolder (context: Context, itemView: View) : RecyclerView.ViewHolder(itemView),View.OnClickListener{

    /**
     * The user currently bound. The request callbacks compare against it because a recycled holder
     * may show a different user by the time a response arrives.
     */
    var model: User? = null
    var mContext: Context? = context

    fun setData(itemModel: User?) {
        this.model = itemModel
        if (itemModel != null) {
            itemView?.findViewById<TextView?>(ViewIds.id.nameFollowItem)?.text = itemModel.nickname
            itemView?.findViewById<TextView?>(ViewIds.id.signFollowItem)?.text = itemModel.sign
            // A null or empty avatar falls back to the launcher icon, so a reused holder never
            // keeps the previous user's picture.
            if(!TextUtils.isEmpty(itemModel.avatar)){
                ImageLoader.loadCircleUrl(mContext,itemModel.avatar,itemView.findViewById<ImageView?>(ViewIds.id.headFollowItem))
            } else {
                ImageLoader.loadCircleResource(mContext,R.mipmap.ic_launcher,itemView.findViewById<ImageView?>(ViewIds.id.headFollowItem))
            }
            // setFollowState sets the selection and the label, then FollowButtonStyler styles the
            // same button from the relation value.
            setFollowState(itemModel.relation)
            FollowButtonStyler.applyFollowState(itemView.findViewById<TextView>(ViewIds.id.fansFollowSelect), itemModel.relation)
        }
        itemView?.findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.setOnClickListener(this)
        itemView?.findViewById<ConstraintLayout?>(ViewIds.id.followContainer)?.setOnClickListener(this)
        // Compares with the session user. A null item with no signed-in user gives null == null,
        // which also hides the button.
        if(itemModel?.uid== AppSession.getUser()?.uid){
            itemView?.findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.visibility = View.GONE
        } else {
            itemView?.findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.visibility = View.VISIBLE
        }
    }

    private fun setFollowState(relation: Int) {
        // Only relation 7 counts as already blocked: the button is selected and shows the unblock
        // label. Any other value leaves it unselected with the block label.
        if(relation==7){
            itemView.findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.isSelected = true
            itemView.findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.text = mContext?.getString(R.string.title_unBlock)
        } else {
            itemView.findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.isSelected = false
            itemView.findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.text = mContext?.getString(R.string.title_block)
        }
    }

    private fun setFollowText(relation: Int) {
        if(relation==7){
            itemView.findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.text = mContext?.getString(R.string.title_block)
        } else {
            itemView.findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.text = mContext?.getString(R.string.title_unBlock)
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.fansFollowSelect->{
                with(itemView){
                    // The selected flag stands for the current blocked state. Unselected means not
                    // yet blocked, so the tap marks the row blocked before the server replies.
                    if(findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.isSelected==false){
                        findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.isSelected = true
                        findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.text = mContext?.getText(R.string.title_unBlock)
                        // onError in both requests puts the label and selection back to what they
                        // were before the tap.
                        addBlackList(model?.uid)
                    } else {
                        findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.isSelected = false
                        findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.text = mContext?.getText(R.string.title_block)
                        delBlackList(model?.uid)
                    }
                }

            }
            R.id.followContainer->{
                // Tapping anywhere else on the row opens the bound user's profile. This uses
                // model's uid, which is null if setData got null.
                KusoGoto.startOtherProfileActivity(mContext,model?.uid)
            }
        }
    }

    private fun addBlackList(uid: String?) {
        // The first argument is the signed-in user's uid. It is null when no one is signed in.
        val request = AddBlacklistRequest(AppSession.getUser()?.uid, uid);
        request.tryHoldBy(this).execute(object : ApiCallback<ThirdPartyProfiles>() {
            override fun onSuccess(user: ThirdPartyProfiles?) {
                super.onSuccess(user)
                ToastUtils.show("拉黑成功")
            }

            override fun onError(errorCode: Int, message: String?) {
                super.onError(errorCode, message)
                // Reverts only while the holder still shows the same uid. Otherwise the view now
                // belongs to another user and is left alone.
                if (model?.uid == uid) {
                    itemView.findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.isSelected = false
                    itemView.findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.text = mContext?.getText(R.string.title_block)
                }
            }
        })
    }

    private fun delBlackList(uid: String?) {
        val request = DelBlacklistRequest(AppSession.getUser()?.uid, uid);
        request.tryHoldBy(this).execute(object : ApiCallback<ThirdPartyProfiles>() {
            override fun onSuccess(user: ThirdPartyProfiles?) {
                super.onSuccess(user)
                ToastUtils.show("取消拉黑成功")
            }

            override fun onError(errorCode: Int, message: String?) {
                super.onError(errorCode, message)
                // Same guard as in addBlackList, restoring the blocked look after a failed
                // unblock.
                if (model?.uid == uid) {
                    itemView.findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.isSelected = true
                    itemView.findViewById<TextView?>(ViewIds.id.fansFollowSelect)?.text = mContext?.getText(R.string.title_unBlock)
                }
            }
        })
    }

}
