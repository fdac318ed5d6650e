/*
 * Opens the share dialog for a video item, built with the item and its author's uid, which may be
 * null. Deleted items get a toast and nothing opens.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.view.View
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import unnamed.ShareDialog
import unnamed.ToastUtils

class ShareClickListener(
        private val holder: VideoListRecyclerView.VideoAdapter.VideoItemHolder,
        private val item: VideoItemModel) : View.OnClickListener {
   override fun onClick(view: View) {
      if (item.deleted) {
         ToastUtils.show("\u62b1\u6b49\uff0c\u8be5\u4f5c\u54c1\u5df2\u5220\u9664~")
         return

      }

      holder.adapter.recyclerView.mActivity?.let {
         val shareDialog = ShareDialog(
                 it,
                 item, item.user?.uid)
         shareDialog.setOnShareListener(object : ShareDialog.OnShareListener {
            override fun onShare() {
            }

         })
         // The listener is set before the dialog is shown, and its callback does nothing.
         shareDialog.show()
      }
   }
}
