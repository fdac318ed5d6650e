/*
 * Opens a web page for an item's external source, passing the URL and source type. Nothing happens
 * when the item has no source info or the info has no URL.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.view.View
import android.widget.TextView
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.gui.goto_.KusoGoto

class SourceClickListener(
        private val textView: TextView,
        private val item: VideoItemModel) : View.OnClickListener {
   override fun onClick(view: View) {
    var externalSource = item.externalSourceInfo
      externalSource?.let {
         val sourceUrl = externalSource.sourceUrl?:return
         KusoGoto.startWebActivity(textView.context, sourceUrl,externalSource.sourceType)
      }

   }
}
