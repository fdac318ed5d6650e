/*
 * Static helpers that open the app's screens from any Context. Each one builds an explicit Intent
 * for one activity and adds that screen's extras. A null context skips the launch silently,
 * because every helper calls startActivity through a safe call.
 */
package com.talvetra.molive.kuso.gui.goto_

import android.content.Context
import android.content.Intent

import com.talvetra.molive.kuso.gui.chooselocalvideo.ui.ChooseLocalVideoActivity
import com.talvetra.molive.kuso.gui.choosevideo.ui.VideoResourceActivity
import com.talvetra.molive.kuso.gui.edit.music.ui.MusicLocalListActivity
import com.talvetra.molive.kuso.gui.profile.ui.OtherProfileActivity
import com.talvetra.molive.kuso.gui.videooriginal.ui.VideoOriginalActivity
import com.talvetra.molive.kuso.gui.videopublish.ui.CopyLinkActivity
import com.talvetra.molive.kuso.gui.videopublish.ui.LocalVideoPublishActivity
import com.talvetra.molive.kuso.gui.videotopic.ui.VideoTopicActivity
import com.talvetra.molive.kuso.gui.webview.SimpleWebViewActivity

class KusoGoto {

    companion object{
        fun startMusicLocalListActivity(context: Context?) {
            val intent = Intent(context, MusicLocalListActivity::class.java)
            context?.startActivity(intent)
        }

        fun startChooseLocalVideoActivity(context: Context?) {
            context?.startActivity(Intent(context, ChooseLocalVideoActivity::class.java))
        }

        fun startLocalVideoPublishActivity(context: Context?) {
            val intent = Intent(context, LocalVideoPublishActivity::class.java)
            context?.startActivity(intent)
        }

        fun startVideoResourceActivity(context: Context?) {
            val intent = Intent(context, VideoResourceActivity::class.java)
            context?.startActivity(intent)
        }

        fun startCopyLinkActivity(context: Context?) {
            val intent = Intent(context, CopyLinkActivity::class.java)
            context?.startActivity(intent)
        }

        /**
         * A null topic id starts nothing; otherwise the id is sent under the topicId key.
         */
        fun startVideoTopicActivity(context: Context?, id: String?) {
            id?.let {
                val intent = Intent(context, VideoTopicActivity::class.java)
                intent.putExtra("topicId", it)
                context?.startActivity(intent)
            }
        }

        /**
         * Unlike the topic and profile helpers, this one starts the activity even when id is null,
         * leaving the originalId extra null.
         */
        fun startVideoOriginalActivity(context: Context?, id: String?) {
            val intent = Intent(context, VideoOriginalActivity::class.java)
            intent.putExtra("originalId", id)
            context?.startActivity(intent)
        }

        /**
         * Starts nothing when id is null; otherwise the id travels under the PROFILE_USER_ID key.
         */
        fun startOtherProfileActivity(context: Context?, id: String?) {
            id?.let {
                val intent = Intent(context, OtherProfileActivity::class.java)
                intent.putExtra("PROFILE_USER_ID", it)
                context?.startActivity(intent)
            }
        }

        /**
         * Link and title are non-null here and are keyed by SimpleWebViewActivity's own constants
         * rather than literal strings.
         */
        fun startWebActivity(context: Context?, link: String, title: String) {
            val intent = Intent(context, SimpleWebViewActivity::class.java)
            intent.putExtra(SimpleWebViewActivity.KEY_INTENT_URL, link)
            intent.putExtra(SimpleWebViewActivity.KEY_TITLE, title)
            context?.startActivity(intent)
        }
    }

}
