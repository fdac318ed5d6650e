/*
 * Binds one ReplyItemModel to an image notification row and makes the row open the item's link.
 * The click listener is attached once in init but reads the model field at tap time, so it follows
 * whichever item setData stored last; before the first bind the field is null and taps do nothing.
 * setData fills the texts, loads a rounded picture or a launcher-icon fallback, and shows, blanks
 * or hides the time.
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
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.notification.model.ReplyItemModel
import com.talvetra.molive.kuso.gui.notification.ui.ReplyOnClickListener

import com.talvetra.mmutil.StringUtils
import unnamed.ViewIds
import unnamed.ToastUtils
import unnamed.ImageLoader
import unnamed.RelativeTimeFormatter

class SystemMsgImageItemHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Written only by setData; the click listener reads it on each tap rather than capturing a
     * value once.
     */
    var model: ReplyItemModel? = null
    var context: Context = context
    var mListener: ReplyOnClickListener? = null

    init {
        itemView.findViewById<ConstraintLayout>(ViewIds.id.imageUrlNotificationContainer)?.setOnClickListener {
            model?.let {
                if (StringUtils.isEmpty(it.link)) {
                    ToastUtils.show("链接出错")
                } else {
                    KusoGoto.startWebActivity(this.context, it.link!!, it.title)
                }
            }
        }
    }

    fun setData(model: ReplyItemModel?,referenceTime: Long) {
        // A null model changes nothing, so a recycled row keeps the previous item's texts, picture
        // and click target.
        if (model == null) {
            return
        }
        this.model = model
        itemView?.findViewById<TextView>(ViewIds.id.contentImageNotification)?.setText(model.content)
        itemView?.findViewById<TextView>(ViewIds.id.takePartIn)?.setText(model.linktext)
        // TextUtils.isEmpty is true for null as well, so a missing or empty image falls back to
        // the launcher icon and a reused row never keeps the previous picture.
        if (!TextUtils.isEmpty(model.image)) {
            ImageLoader.loadRoundedUrl10(context, model.image, itemView?.findViewById<ImageView>(ViewIds.id.picImageNotification))
        } else {
            ImageLoader.loadRoundedResource10(context, R.mipmap.ic_launcher, itemView?.findViewById<ImageView>(ViewIds.id.picImageNotification))
        }
        // A zero referenceTime hides the time view. Otherwise, with referenceTime 1000, timestamp
        // 900 (gap 100) leaves the text empty, and timestamp 800 (gap 200) formats 800000.
        if (referenceTime != 0L) {
            itemView?.findViewById<TextView>(ViewIds.id.time)?.visibility = View.VISIBLE
            // Only a gap above 2 * 60, in timestamp units, sets the text (scaled by 1000 for the
            // formatter); otherwise the visible time view's text is cleared.
            if (model.timestamp != 0L && referenceTime - model.timestamp > 2 * 60) {
                itemView?.findViewById<TextView>(ViewIds.id.time)?.text = RelativeTimeFormatter.formatDayTime(model.timestamp * 1000)
            } else {
                itemView?.findViewById<TextView>(ViewIds.id.time)?.text = ""
            }
        } else {
            itemView?.findViewById<TextView>(ViewIds.id.time)?.visibility = View.GONE
        }
    }
}
