/*
 * Plays one video full-screen in a loop through the shared GlobalIJKPlayer, with the source and
 * the video size taken from intent extras. A remote srcUri is chosen over a local path. When the
 * device is off Wi-Fi and SettingsCache.isTopicRefreshed is still false, a remote source first
 * goes through a confirmation dialog. The visibility of the startPlay button doubles as playback
 * state: it is shown while playback is held back and hidden once playback is prepared. onResume
 * reads it to decide whether to restart, while onPause and onDestroy pause and release the player.
 */
package com.talvetra.molive.kuso.gui.videoplay

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.edit.player.ExoTextureLayout
import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer
import com.talvetra.molive.kuso.gui.notification.ui.ReplyEditTextDialog
import com.talvetra.molive.kuso.gui.videolist.ui.VideoNetHintDialog

import java.io.File

import unnamed.DensityUtil
import unnamed.NetworkUtils
import unnamed.SettingsCache

class VideoPlayActivity : BaseToolbarActivity() {

    private var videoWidth: Int = 0
    private var videoHeight: Int = 0
    private var path: String? = null
    /**
     * Obtained from GlobalIJKPlayer.getInstance(); it is released before every new prepare and
     * again in onDestroy.
     */
    private val mGlobalIJKPlayer: GlobalIJKPlayer
    private var srcUri: String? = null
    /**
     * The empty default is overwritten in onCreate by getStringExtra, which can leave it null.
     */
    private var originalId: String? = ""

    init {

        mGlobalIJKPlayer = GlobalIJKPlayer.getInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

        videoWidth = intent.getIntExtra("w", 0)
        videoHeight = intent.getIntExtra("h", 0)
        path = intent.getStringExtra("path")
        srcUri = intent.getStringExtra("srcUri")
        originalId = intent.getStringExtra("originalId")
        setContentView(R.layout.activity_video_play)


        mGlobalIJKPlayer.setLoopPlay(true)

        // srcUri takes precedence over path; if both are empty nothing is prepared.
        if (!TextUtils.isEmpty(srcUri)) {
            playVideo(Uri.parse(srcUri))
        } else if (!TextUtils.isEmpty(path)) {
            playVideo(Uri.fromFile(File(path!!)))
        }

        // A tap anywhere on the root layout closes the screen.
        findViewById<RelativeLayout>(R.id.rootLayout).setOnClickListener {
            finish()
        }

        val comment = findViewById<ImageView>(R.id.comment)
        comment?.setOnClickListener {
            val replyEditTextDialog = ReplyEditTextDialog(this@VideoPlayActivity)
            replyEditTextDialog.setVideoId(originalId, "")
            replyEditTextDialog.show()
        }

        val playBtn = findViewById<ImageView>(R.id.startPlay)
        playBtn?.setOnClickListener {
            // Same source precedence as onCreate, so the button replays whatever onCreate would
            // have played.
            if (!TextUtils.isEmpty(srcUri)) {
                playVideo(Uri.parse(srcUri))
            } else if (!TextUtils.isEmpty(path)) {
                playVideo(Uri.fromFile(File(path!!)))
            }
        }

        // Must run after setContentView, because it looks up textureLayout.
        resizeLayout()
    }

    /**
     * 按视频宽高比设置播放区域的大小
     */
    private fun resizeLayout() {
        // Only landscape sizes give a ratio; portrait or unknown (0) sizes fall back to 1, which
        // yields a square area. Example: 1280x720 gives about 1.778, so on a 1080-pixel-wide
        // screen the height becomes 607.
        val ratio: Float = if (videoWidth != 0 && videoHeight != 0 && videoWidth > videoHeight) {
            videoWidth.toFloat() / videoHeight.toFloat()
        } else {
            1f
        }
        val layoutParams = findViewById<ExoTextureLayout>(R.id.textureLayout)!!.layoutParams
        layoutParams.width = DensityUtil.getScreenWidth()
        layoutParams.height = (layoutParams.width / ratio).toInt()
        findViewById<ExoTextureLayout>(R.id.textureLayout)!!.layoutParams = layoutParams
    }

    private fun playVideo(uri: Uri) {
        // The test looks at the srcUri field, not at the uri argument, so local playback with an
        // empty srcUri never shows the dialog.
        if (!NetworkUtils.isWifi(this) && !SettingsCache.isTopicRefreshed && !TextUtils.isEmpty(srcUri)) {
            netAffirm(uri)
        } else {
            startVideoPlayAffirm(uri)
        }
    }

    /**
     * 网络状态确认对话框
     */
    private fun netAffirm(uri: Uri) {
        // Pausing and showing the button makes onResume leave the player stopped while the dialog
        // is open.
        mGlobalIJKPlayer?.pause()
        val playBtn = findViewById<ImageView>(R.id.startPlay)
        playBtn?.visibility = View.VISIBLE

        val videoNetHintDialog = VideoNetHintDialog(this)
        videoNetHintDialog.setNetAffirmAListener(object : VideoNetHintDialog.NetAffirmAListener {
            override fun startPlay() {
                // Setting the flag lets later playVideo calls skip the dialog.
                SettingsCache.isTopicRefreshed = true
                startVideoPlayAffirm(uri)
                videoNetHintDialog.dismiss()
            }

            // Declining keeps the play button visible, so the user can try again.
            override fun stopPlay() {
                videoNetHintDialog.dismiss()
            }
        })
        videoNetHintDialog.show()
    }

    /**
     * 确认后开始播放
     */
    private fun startVideoPlayAffirm(uri: Uri) {
        val playBtn = findViewById<ImageView>(R.id.startPlay)
        // Hiding the button marks playback as active for onResume.
        playBtn?.visibility = View.GONE
        // Releasing first drops any earlier source held by the shared player before the new uri is
        // prepared.
        mGlobalIJKPlayer.release()
        mGlobalIJKPlayer.prepare(uri)
        findViewById<ExoTextureLayout>(R.id.textureLayout)?.acquireVideoTexture(this, mGlobalIJKPlayer)
    }

    override fun onDestroy() {
        super.onDestroy()
        mGlobalIJKPlayer.release()
    }

    override fun onPause() {
        super.onPause()
        mGlobalIJKPlayer.pause()
    }

    override fun onResume() {
        super.onResume()
        // A visible button means playback is waiting for the user, so the player is not restarted.
        if (findViewById<ImageView>(R.id.startPlay)?.visibility != View.VISIBLE) {
            mGlobalIJKPlayer.start()
        }
    }
}
