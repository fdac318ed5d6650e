/*
 * Click listener that takes a click and does nothing with it.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.view.View

object EmptyClickListener : View.OnClickListener {
    override fun onClick(view: View) {
       //消费点击事件，不做处理
    }
}
