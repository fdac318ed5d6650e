/*
 * Binds one topic search result to a row and turns a tap on that row into the chosen topic.
 * setData fills three text views from a TopicModel and keeps the model in mItemData. onClick later
 * reads that same field and, when the host is a TopicActivity, hands it to resultFinish, which
 * closes the picker with this topic as its result.
 */
package com.talvetra.molive.kuso.gui.topic.holder

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.topic.model.TopicModel
import com.talvetra.molive.kuso.gui.topic.ui.TopicActivity

import unnamed.ViewIds

class SearchTopicExitedViewHolder(var context : Context,itemView: View) : RecyclerView.ViewHolder(itemView) ,View.OnClickListener{
    var mItemData: TopicModel? = null
    init {
        val topicContainer : ConstraintLayout = itemView.findViewById(ViewIds.topicContainer)
        topicContainer.setOnClickListener(this)
    }


    /**
     * A null model is ignored, so the row keeps whatever the previous binding wrote.
     */
    fun setData(mItemData: TopicModel?){
        if (mItemData!=null){
            this.mItemData = mItemData
            val ss = SpannableStringBuilder(String.format(context.getString(R.string.topic_name_hint),mItemData.topicName))
            val span = ForegroundColorSpan(context.resources.getColor(R.color.text_ff10d8))
            // Only the first character of the formatted name is colored, from index 0 up to 1.
            ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            itemView?.findViewById<TextView>(ViewIds.topicExitedName)?.text = ss
            itemView?.findViewById<TextView>(ViewIds.topicExitedDes)?.text = mItemData.desc
            itemView?.findViewById<TextView>(ViewIds.opusExitedNum)?.text = String.format(context.getString(R.string.item_opus_num_text),mItemData.usedOpus)
        }
    }
    override fun onClick(v: View) {
        when(v.id){
            R.id.topicContainer ->{
                // This does nothing until setData has bound a model.
                mItemData?.apply {
                    (context as? TopicActivity)?.resultFinish(this)
                }
            }
        }
    }
}
