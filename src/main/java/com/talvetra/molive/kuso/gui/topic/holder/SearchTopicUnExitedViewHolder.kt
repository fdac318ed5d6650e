/*
 * Binds a topic search result to a row that shows its name and description, and hides the
 * description when it is empty. It keeps the model in mItemData and registers no click listener of
 * its own.
 */
package com.talvetra.molive.kuso.gui.topic.holder

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.topic.model.TopicModel

import com.talvetra.mmutil.StringUtils
import unnamed.ViewIds

class SearchTopicUnExitedViewHolder(var context : Context,itemView: View) : RecyclerView.ViewHolder(itemView) ,View.OnClickListener{
    private var mItemData: TopicModel? = null


    /**
     * A null model is skipped, which leaves the row's earlier content in place.
     */
    fun setData(mItemData: TopicModel?){
        if (mItemData!=null){
            this.mItemData = mItemData
            val ss = SpannableStringBuilder(String.format(context.getString(R.string.topic_name_hint),mItemData.topicName))
            val span = ForegroundColorSpan(context.resources.getColor(R.color.text_ff10d8))
            // Only the first character of the name text gets the color span.
            ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            itemView?.findViewById<TextView>(ViewIds.topicUnExitedName)?.text = ss
            itemView?.findViewById<TextView>(ViewIds.topicUnExitedDes)?.text = mItemData.desc
            // Visibility is set in both branches because a recycled row may still carry GONE or
            // VISIBLE from its previous topic.
            if (StringUtils.isEmpty(mItemData.desc)){
                itemView?.findViewById<TextView>(ViewIds.topicUnExitedDes)?.visibility = View.GONE
            }else{
                itemView?.findViewById<TextView>(ViewIds.topicUnExitedDes)?.visibility = View.VISIBLE
            }
        }
    }
    override fun onClick(v: View) {
        when(v.id){
        }
    }
}
