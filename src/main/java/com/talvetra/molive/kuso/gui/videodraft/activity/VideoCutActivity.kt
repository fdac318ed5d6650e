package com.talvetra.molive.kuso.gui.videodraft.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.chooselocalvideo.bean.Video
import com.talvetra.molive.kuso.gui.edit.musicrangebar.MusicRangeBar
import com.talvetra.molive.kuso.gui.videodraft.MomentConstants
import com.talvetra.molive.kuso.gui.videodraft.VideoUtils
import com.talvetra.molive.kuso.gui.videodraft.view.videorangebar.RangeBarListener
import com.talvetra.molive.kuso.gui.videodraft.view.videorangebar.VideoRange
import com.talvetra.moment.config.MRecorderActions
import com.talvetra.moment.mediautils.cmds.AudioEffects
import com.talvetra.moment.mediautils.cmds.EffectModel
import com.talvetra.moment.mediautils.cmds.VideoCut
import com.talvetra.moment.mediautils.cmds.VideoEffects
import com.talvetra.moment.recorder.MomoProcess
import java.io.File
import unnamed.FileUtils
import unnamed.IdGenerator
import unnamed.LoadingDialog

/**
 * Lets the user pick a range of a local video ("key_video_", its length in "VIDEO_LENGTH_TIME")
 * between MIN_VIDEO_DURATION and MAX_VIDEO_DURATION, cuts it with MomoProcess and returns
 * RESULT_OK with "key_cut_video_result" (success) and "key_cut_video" (the cut Video).
 */
class VideoCutActivity : BaseToolbarActivity() {

    private var video: Video? = null
    private var startTime = 0L
    private var endTime = 0L
    private var process: MomoProcess? = null
    private var progressDialog: LoadingDialog? = null
    private val handler = Handler(Looper.getMainLooper())

    /** Keeps the preview inside the chosen range. */
    private val loopRange = object : Runnable {
        override fun run() {
            val videoView = findViewById<VideoView>(R.id.cutVideoView)
            if (videoView != null && videoView.isPlaying && videoView.currentPosition >= endTime) {
                videoView.seekTo(startTime.toInt())
            }
            handler.postDelayed(this, 100)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_cut)
        val video = intent.getSerializableExtra("key_video_") as Video?
        if (video == null || !VideoUtils.isValidFile(video.path)) {
            finishWithResult(null)
            return
        }
        this.video = video
        VideoUtils.getVideoFixMetaInfo(video)
        val length = intent.getLongExtra("VIDEO_LENGTH_TIME", video.length)
        endTime = Math.min(length, MomentConstants.MAX_VIDEO_DURATION)
        showDuration()

        val videoView = findViewById<VideoView>(R.id.cutVideoView)!!
        videoView.setVideoPath(video.path)
        videoView.start()
        handler.post(loopRange)

        val rangeBar = findViewById<MusicRangeBar>(R.id.cutRangeBar)!!
        rangeBar.addRangeBarListener(object : RangeBarListener {
            override fun onRangeMoving(videoRange: VideoRange?) {
                startTime = videoRange?.startTime ?: 0
                endTime = videoRange?.endTime ?: 0
                showDuration()
            }

            override fun onRangeMoveStopped(videoRange: VideoRange?) {
                onRangeMoving(videoRange)
                videoView.seekTo(startTime.toInt())
                videoView.start()
            }

            override fun onSelectedRangeSwitched(videoRange: VideoRange?) {
            }
        })
        // The bar needs its width before the range can be placed.
        rangeBar.post {
            rangeBar.setTotalVideoDurationInMs(length)
            rangeBar.addRange(0, endTime, 0f, true, false,
                    MomentConstants.MIN_VIDEO_DURATION, MomentConstants.MAX_VIDEO_DURATION, 1)
        }

        findViewById<View>(R.id.cutBack)!!.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        findViewById<View>(R.id.cutConfirm)!!.setOnClickListener { cut() }
    }

    private fun showDuration() {
        findViewById<TextView>(R.id.cutDuration)?.text = getString(R.string.video_cut_duration, (endTime - startTime) / 1000f)
    }

    private fun cut() {
        val video = this.video ?: return
        if (process != null) return
        findViewById<VideoView>(R.id.cutVideoView)?.pause()
        val output = FileUtils.getVideoDir() + File.separator + IdGenerator.nextId() + ".mp4"
        val cutProcess = MomoProcess()
        process = cutProcess
        cutProcess.setOutMediaVideoInfo(video.width, video.height, MomentConstants.DEFAULT_FRAME_RATE,
                MomentConstants.BIT_RATE_FOR_CUT_VIDEO, true)
        val effectModel = EffectModel()
        effectModel.mediaPath = video.path
        val videoEffects = VideoEffects()
        videoEffects.setVideoCuts(VideoCut(video.path, startTime, endTime))
        effectModel.videoEffects = videoEffects
        effectModel.audioEffects = AudioEffects()

        cutProcess.setOnStatusListener(object : MRecorderActions.OnProcessProgressListener {
            override fun onProcessProgress(percent: Float) {
                handler.post { progressDialog?.setMessage(getString(R.string.video_cut_progress, (Math.min(percent, 1f) * 100).toInt())) }
            }

            override fun onProcessFinished() {
                handler.post {
                    val cutVideo = Video()
                    cutVideo.path = output
                    cutVideo.thumb = output
                    cutVideo.width = video.width
                    cutVideo.height = video.height
                    cutVideo.length = endTime - startTime
                    cutVideo.size = File(output).length()
                    finishWithResult(if (VideoUtils.isValidFile(output)) cutVideo else null)
                }
            }
        })
        cutProcess.setOnProcessErrorListener(object : MRecorderActions.OnProcessErrorListener {
            override fun onErrorCallback(what: Int, extra: Int, msg: String?) {
                handler.post { finishWithResult(null) }
            }
        })
        progressDialog = LoadingDialog(this)
        progressDialog?.setCancelable(false)
        progressDialog?.setMessage(getString(R.string.video_cut_progress, 0))
        progressDialog?.show()
        if (!cutProcess.prepare(this, effectModel, output, false) || !cutProcess.start()) {
            finishWithResult(null)
        }
    }

    /** A null video reports a failed cut. */
    private fun finishWithResult(cutVideo: Video?) {
        if (isFinishing) return
        process?.release()
        process = null
        progressDialog?.dismiss()
        val data = Intent()
        data.putExtra("key_cut_video_result", cutVideo != null)
        if (cutVideo != null) {
            data.putExtra("key_cut_video", cutVideo)
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        process?.release()
        process = null
        super.onDestroy()
    }
}
