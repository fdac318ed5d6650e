/*
 * Hosts a single FeedFragment and passes it a FeedExtrasModel read from the launching intent. When
 * the screen closes, it reports the fragment's current video list back to the caller. onCreate
 * reads the model, then either creates the fragment or reuses one already present. Volume keys go
 * to an audio view in the layout.
 */
package com.talvetra.molive.kuso.gui.feed.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.feed.model.FeedExtrasModel
import com.talvetra.molive.kuso.gui.videolist.ui.VideoAudioView

import unnamed.StatusBarUtils
import unnamed.ViewIds

class FeedActivity : BaseToolbarActivity() {

    private var fragment: FeedFragment? = null

    private var model : FeedExtrasModel? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed)

        // The is-check makes a missing or differently typed extra give a null model instead of a
        // ClassCastException.
        model = if (intent.extras?.get(FEED_MODEL_KEY) is FeedExtrasModel) {
            intent.extras?.get(FEED_MODEL_KEY) as FeedExtrasModel
        } else null

        // If findFragment already returns a FeedFragment, that one is kept rather than loading a
        // second one into fl_container.
        val preFragment = findFragment(FeedFragment::class.java)
        if (preFragment == null) {
            fragment = FeedFragment.newInstance(model)
            loadRootFragment(R.id.fl_container, fragment!!)
        } else {
            fragment = preFragment
        }

        findViewById<ImageView>(ViewIds.id.backBtn)?.setOnClickListener {
            finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            // Both volume keys return true even when no audio view is found, so the key is
            // consumed either way.
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                findViewById<VideoAudioView>(ViewIds.id.audioView)?.audioDown()
                true
            }
            KeyEvent.KEYCODE_VOLUME_UP -> {
                findViewById<VideoAudioView>(ViewIds.id.audioView)?.audioUp()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun initStatusBar() {
        StatusBarUtils.setStatusBar(this, null)
        setStatusBarTheme(true)
    }


    companion object{
        const val START_RESULT_ACTIVITY_MODEL = "START_RESULT_ACTIVITY_MODEL"
        const val START_RESULT_ACTIVITY_CODE = 222

        const val FEED_MODEL_KEY = "FEED_MODEL_KEY"
    }


    /**
     * Every close, the back button included, sets RESULT_OK with a FeedExtrasModel whose list is
     * the fragment's current data, or null when there is no fragment.
     */
    override fun finish() {
        val intent = Intent()
        val listData = fragment?.listData
        intent.putExtra(START_RESULT_ACTIVITY_MODEL, FeedExtrasModel().apply { list = listData })
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }
}
