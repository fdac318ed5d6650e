/*
 * Header bar that inflates view_notification_top and gives callers the like, fans and system
 * notification entries plus their count labels. Each property is a getter that looks its view up
 * by id, with no setup done in initPositionAndViews.
 */
package com.talvetra.molive.kuso.gui.notification.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.base.view.BaseConstraintLayout

import unnamed.ViewIds

class NotificationTopView : BaseConstraintLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, i: Int) : super(context, attrs, i)

    override fun getLayout() = R.layout.view_notification_top

    override fun initPositionAndViews() {

    }

    /**
     * Every access calls findViewById again rather than caching, and yields null if the inflated
     * layout lacks that id; the same holds for the properties below.
     */
    val likeView: RelativeLayout? get() {
        return findViewById(ViewIds.Id.likeTitleBarNotification)
    }

    val fansView: RelativeLayout? get() {
        return findViewById(ViewIds.Id.fansTitleBarNotification)
    }

    val systemNotificationView: RelativeLayout? get() {
        return findViewById(ViewIds.Id.systemTitleBarNotification)
    }

    val likeTextView: TextView? get() {
        return findViewById(ViewIds.Id.likeNum)
    }

    val notificationTextView: TextView? get() {
        return findViewById(ViewIds.Id.sysNum)
    }

    val fansTextView: TextView? get() {
        return findViewById(ViewIds.Id.fansNum)
    }
}
