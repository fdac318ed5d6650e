/*
 * Opens the reply list dialog for a video item and keeps a comment-count label in step with
 * comments added or removed in that dialog. Deleted items get a toast instead, and nothing opens
 * when the list has no activity.
 */
package com.talvetra.molive.kuso.gui.videolist.ui

import android.view.View
import android.widget.TextView
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.gui.notification.ui.ReplyListDialog
import com.talvetra.molive.kuso.gui.notification.ui.ReplyOnAddCommentListener
import unnamed.ToastUtils

class ReplyClickListener(private val textView: TextView,
        private val holder: VideoListRecyclerView.VideoAdapter.VideoItemHolder,
        private val item: VideoItemModel) : View.OnClickListener {
   override fun onClick(view: View) {

      if (item.deleted) {
         // Deleted works can't be replied to, so this shows a message and stops.
         ToastUtils.show("\u62b1\u6b49\uff0c\u8be5\u4f5c\u54c1\u5df2\u5220\u9664~")
         return

      }
      holder
              .adapter.recyclerView.mActivity
              ?.let {
                 val replyDialog = ReplyListDialog(it)
                 replyDialog.show()
                 replyDialog.setVideoId(item.opusId)
                 replyDialog.addReplyOnAddCommentListener(object:ReplyOnAddCommentListener{
                    override fun onAddOneComment() {
                       // The item's stored count and the label change together, with no reload, so
                       // both stay in step with the dialog.
                       item.sns.comment = item.sns.comment+1
                       textView.text = item.sns.comment.toString()
                    }

                    override fun onDeleteOneComment() {
                       item.sns.comment = item.sns.comment - 1
                       // At zero or below, the label falls back to the hint text. For example,
                       // deleting the only comment gives 0, so the hint replaces the digit.
                       textView.text =if(item.sns.comment <=0)  textView.context.getText(R.string.feed_comment_icon_hint)
                       else item.sns.comment.toString()
                    }

                 })


              }


   }
}
