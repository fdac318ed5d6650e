/*
 * Screen that takes one video, given as an intent path plus optional OriginalData, and publishes
 * it with a description, an optional topic and a save-switch setting. When OriginalData says the
 * video is not yet cut, initView reads its metadata and cutVideo re-encodes it through a
 * MomoProcess into a new mp4. The progress, finish and error callbacks post onto a main-looper
 * handler to drive a LoadingDialog and release the process. The upload button hands the video's
 * current path and the form values to UploadVideoManager, broadcasts two finish events and closes
 * the screen. onDestroy drops pending posts, releases any live process and clears the cached
 * topic.
 */
package com.talvetra.molive.kuso.gui.videopublish.ui

import android.content.Context
import android.content.Intent
import android.media.ThumbnailUtils
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.talvetra.live.core.util.Log4Android
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.OriginalData
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.foundation.eventcenter.event.VideoEditActivityFinishEvent
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher
import com.talvetra.molive.kuso.gui.chooselocalvideo.bean.Video
import com.talvetra.molive.kuso.gui.topic.ui.TopicActivity
import com.talvetra.molive.kuso.gui.videodraft.VideoUtils
import com.talvetra.molive.kuso.gui.videoplay.VideoPlayActivity
import com.talvetra.molive.kuso.gui.videopublish.contract.VideoPublishContract
import com.talvetra.molive.kuso.gui.videopublish.event.SelectVideoFinishEvent
import com.talvetra.molive.kuso.gui.videopublish.presenter.VideoPublishPresenter
import com.talvetra.molive.kuso.gui.videopublish.upload.UploadVideoManager
import com.talvetra.molive.share.PlatformType
import com.talvetra.moment.config.MRecorderActions
import com.talvetra.moment.mediautils.cmds.AudioEffects
import com.talvetra.moment.mediautils.cmds.EffectModel
import com.talvetra.moment.mediautils.cmds.VideoEffects
import com.talvetra.moment.recorder.MomoProcess
import java.io.File
import unnamed.AppSession
import unnamed.DensityUtil
import unnamed.FileUtils
import unnamed.IdGenerator
import unnamed.ImageLoader
import unnamed.KeyboardUtils
import unnamed.LoadingDialog
import unnamed.PreferenceHelper
import unnamed.SettingsCache
import unnamed.StatusBarUtils
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils
import unnamed.ViewIds

class VideoPublishActivity : BaseToolbarActivity(), View.OnClickListener, VideoPublishContract.View {

    private var mPresenter: VideoPublishContract.Presenter? = null

    private var originalData: OriginalData? = null
    private var path: String? = null
    private var progressDialog: LoadingDialog? = null
    /**
     * Starts as "" but becomes null if a topic result lacks the extra; it is sent to the upload as
     * is.
     */
    private var topicId: String? = ""
    private var topicName: String? = ""

    private var mPlatformType: PlatformType? = null

    /**
     * Bound to the main looper, so process callbacks that post here touch the dialog and views on
     * the main thread; onDestroy clears it.
     */
    internal val handler = Handler(Looper.getMainLooper())
    private val ACTION_UPDATE_RANGEBAR = 1
    private val ACTION_UPDATE_CUT_PROGRESS = 2

    /**
     * Holds the path and metadata that playback and upload use; cutVideo fills in size and rate
     * and repoints its path at the cut output.
     */
    private var video: Video = Video()

    /**
     * At most one process is kept here; cutVideo, its callbacks and onDestroy all release it and
     * set it to null.
     */
    var process: MomoProcess? = MomoProcess()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        originalData = intent.getSerializableExtra("originalData") as OriginalData?
        path = intent.getStringExtra("path")
        setContentView(R.layout.activity_video_publish)
        initView()
        // The presenter is created here but not kept; it is stored only if it is handed back
        // through setPresenter.
        VideoPublishPresenter(this)
    }

    private fun initView() {
        findViewById<ImageView>(ViewIds.Id.videoImage)?.setOnClickListener(this)
        findViewById<ConstraintLayout>(ViewIds.Id.containerImageIssueVideo)?.setOnClickListener(this)
        // A remote thumbnail from OriginalData wins; otherwise a frame is taken from the local
        // file, and a null bitmap leaves the image empty.
        if (!StringUtils.isEmpty(originalData?.thumb)) {
            ImageLoader.loadRoundedUrl10(this, originalData?.thumb, findViewById<ImageView>(ViewIds.Id.videoImage))
        } else {
            val bitmap = ThumbnailUtils.createVideoThumbnail(path, 2)
            bitmap?.let { findViewById<ImageView>(ViewIds.Id.videoImage)?.setImageBitmap(bitmap) }
        }

        findViewById<ImageView>(ViewIds.Id.switchSave)?.apply {
            isSelected = true
            // The saved choice, defaulting to true, overrides the line above, so a first-time user
            // sees the switch on.
            isSelected =
                PreferenceHelper.open("user_preference").getBoolean(
                    "edit_video_upload_switch_showed_preference", true)
            // Each tap flips the switch and stores the new value at once, so the choice carries
            // over to later visits.
            setOnClickListener {
                isSelected = !isSelected
                PreferenceHelper.open("user_preference").put("edit_video_upload_switch_showed_preference", isSelected)
            }
        }

        findViewById<TextView>(ViewIds.Id.topic)?.apply {
            setOnClickListener {
                val intent = Intent(context, TopicActivity::class.java)
                // The topic picker's reply comes back through onActivityResult.
                this@VideoPublishActivity.startActivityForResult(intent,
                    1222)
            }
        }
        // A topic cached in SettingsCache pre-fills the form; onDestroy clears it so it does not
        // carry over to the next screen.
        SettingsCache.topicData?.let { data ->
            topicId = data.topicId
            topicName = data.topicName
            topicName?.let { name ->
                findViewById<TextView>(ViewIds.Id.topic)?.text = name
            }
        }

        findViewById<TextView>(ViewIds.Id.uploadIcon)?.apply {
            setOnClickListener {
                // srcUri gets the current video path, which after a cut is the new output file; a
                // null path becomes "".
                originalData?.apply {
                    this.srcUri = video.path ?: ""
                }
                // The save flag is the switch state, or false if the switch view is missing.
                UploadVideoManager.getInstance()
                    .uploadWithShare(mPlatformType,
                        "video",
                        originalData,
                        AppSession.getToken(),
                        this@VideoPublishActivity.findViewById<EditText>(ViewIds.Id.videoDesc)?.text.toString(),
                        video.path,
                        topicId,
                        this@VideoPublishActivity.findViewById<ImageView>(ViewIds.Id.switchSave)?.isSelected?: false)
                KeyboardUtils.hideKeyboard(this@VideoPublishActivity)
                // Both events are dispatched before finish so other screens listening for them can
                // close as well.
                NotifyDispatcher.dispatch(SelectVideoFinishEvent())
                NotifyDispatcher.dispatch(VideoEditActivityFinishEvent())
                finish()
            }
        }

        findViewById<ImageView>(ViewIds.Id.cancel)?.apply {
            setOnClickListener { finish() }
        }

        // Seeded with the intent path; cutVideo replaces it if a cut starts.
        video.path = path
        // Only an OriginalData that exists and has isCut false is re-encoded; otherwise the intent
        // file is used unchanged.
        if (originalData != null && !originalData!!.isCut) {
            VideoUtils.getVideoFixMetaInfo(video)
            cutVideo(video)
            // Width and height come from the metadata read above, so they are known before the
            // asynchronous cut finishes.
            originalData?.w = video.width
            originalData?.h = video.height
        }
    }

    /**
     * Writes a new mp4 with a generated name into FileUtils' video directory. If that directory
     * can't be resolved, it returns with the dialog hidden and the original path kept. A failed
     * prepare goes through cutError, which closes the screen.
     */
    private fun cutVideo(video: Video) {
        Log4Android.getInstance().log("cutVideo start")
        showProgress()
        // Any earlier process is released first. The new one is kept in process so onDestroy can
        // release it, and its callbacks release it on finish or error.
        process?.release()
        process = null
        val cutProcess = MomoProcess()
        process = cutProcess

        val parent: File
        try {
            val cacheDir = FileUtils.getVideoDir()
            parent = File(cacheDir)
        } catch (e: Exception) {
            Log4Android.getInstance().log(e)
            hideProgress()
            return
        }
        val parentPath = parent.absolutePath
        var filename = IdGenerator.nextId()
        filename = "$filename.mp4"
        val processPath = parentPath + File.separator + filename

        // 视频编辑输出帧率采用20帧
        video.frameRate = 20f
        // An unknown or zero bitrate is replaced by a fixed default, so the encoder always gets a
        // positive value.
        if (video.avgBitrate <= 0) {
            video.avgBitrate = 6291456
        }
        // 先设置输出编码信息
        cutProcess.setOutMediaVideoInfo(video.width,
            video.height,
            video.frameRate.toInt(),
            video.avgBitrate,
            true)
        // EffectModel类表明我们要使用的编辑特有功能
        val effectModel = EffectModel()
        effectModel.mediaPath = (video.path)
        effectModel.videoEffects = (VideoEffects())
        effectModel.audioEffects = (AudioEffects())

        // The command JSON only names the source file and empty effect sets, so the output is a
        // straight re-encode at the settings above.
        val jsonStr = EffectModel.toEffectCmd(effectModel)

        Log4Android.getInstance().log(" cut video json:$jsonStr")

        // 设置进度监听
        cutProcess.setOnStatusListener(object : MRecorderActions.OnProcessProgressListener {
            override fun onProcessProgress(percent: Float) {
                var percent = percent
                val msgStr: String
                // Values above 1 are clamped; 1.3 shows 100%, and 0.456 becomes 45.6 and truncates
                // to 45%.
                if (percent > 1.0f) {
                    percent = 1.0f
                }
                msgStr = "正在加载 " + (percent * 100).toInt() + "%"
                val msg = Message.obtain()
                // If the dialog was dismissed, it is shown again before the text is updated.
                handler.post {
                    if (progressDialog != null &&
                        !progressDialog!!.isShowing) {
                        progressDialog?.apply {
                            progressDialog?.let { showDialog(it) }
                        }
                    }
                    progressDialog?.setMessage(msgStr)
                }
            }

            override fun onProcessFinished() {
                // The 50 ms delay runs the cleanup after the callback returns. If the screen is
                // destroyed first, onDestroy drops this post and releases the process itself.
                handler.postDelayed({
                    ToastUtils.show("加载成功")
                    hideProgress()
                    cutProcess.release()
                    // The identity check keeps a newer process started later from being cleared by
                    // an older one's callback.
                    if (process === cutProcess) process = null
                    // Once the output is complete, the intent's input file is passed to
                    // VideoUtils.deleteTempFile.
                    VideoUtils.deleteTempFile(path)
                }, 50)
            }
        })

        cutProcess.setOnProcessErrorListener(object : MRecorderActions.OnProcessErrorListener {
            override fun onErrorCallback(what: Int, extra: Int, msg: String) {
                cutError(cutProcess)
            }
        })
        // 使用prepare接口初始化，需要传入Context和获取的EffectCMD
        if (!cutProcess.prepare(this, jsonStr, processPath, false)) {
            cutError(cutProcess)
            return
        }
        cutProcess.start()
        // The path is repointed as soon as start returns, before the output is finished, so taps
        // on play or upload from then on use the new file.
        video.path = processPath
    }

    fun hideProgress() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
        }
    }

    /**
     * Posts to the main thread, then hides the dialog, releases this process and closes the
     * screen, since there is no usable video to publish.
     */
    private fun cutError(cutProcess: MomoProcess) {
        handler.post {
            ToastUtils.show("加载出错，请稍后再试")
            hideProgress()
            cutProcess.release()
            if (process === cutProcess) process = null
            finish()
        }
    }

    /**
     * The dialog is created once, cannot be cancelled, and is resized and given its default text
     * on every call.
     */
    private fun showProgress() {
        if (this.progressDialog == null) {
            this.progressDialog = LoadingDialog(this)
            this.progressDialog?.setOnCancelListener { }
            this.progressDialog?.setCancelable(false)
        }
        progressDialog?.window!!.setLayout(DensityUtil.dp2px(175f),
            DensityUtil.dp2px(50f))
        this.progressDialog?.setMessage("视频加载中...")
        if (this.progressDialog != null &&
            !this.progressDialog!!.isShowing) {
            this.progressDialog?.apply {
                this@VideoPublishActivity.progressDialog?.let { showDialog(it) }
            }
        }
    }

    override fun initStatusBar() {
        StatusBarUtils.setStatusBarColor(this, null)
        setStatusBarTheme(true)
    }

    /**
     * Any returned Intent updates the topic, whatever the request or result code; a null Intent
     * leaves it alone.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.apply {
            topicId = getStringExtra("TOPIC_ID_KEY_TYPE")
            topicName = getStringExtra("TOPIC_NAME_KEY_TYPE")
            findViewById<TextView>(ViewIds.Id.topic)?.apply {
                text = topicName
            }
        }
    }

    /**
     * Centres the hint under x and then shifts it 12dp to the right; with x=300 and a width of
     * 100, the start margin is 250px plus 12dp. INVISIBLE keeps the hint's layout space.
     */
    private fun setShareHintPosition(x: Int, isMove: Boolean) {
        if (!isMove) {
            findViewById<TextView>(ViewIds.Id.shareHint)?.visibility = View.VISIBLE
            val width = findViewById<TextView>(ViewIds.Id.shareHint)?.width?:0
            val originWidth = width / 2
            val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(
                x - originWidth + DensityUtil.dp2px(12f), DensityUtil.dp2px(5f), 0, 0)
            layoutParams.topToBottom = R.id.shareLayout
            layoutParams.startToStart = R.id.shareLayout
            findViewById<TextView>(ViewIds.Id.shareHint)?.layoutParams = layoutParams
        } else {
            findViewById<TextView>(ViewIds.Id.shareHint)?.visibility = View.INVISIBLE
        }
    }

    private fun hideSoftInput() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<EditText>(ViewIds.Id.videoDesc)?.windowToken, 0)
    }

    override fun setPresenter(presenter: VideoPublishContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Only the video thumbnail opens the player. It passes the current path and the OriginalData
     * size, which may be null extras.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.videoImage -> {
                val intent = Intent(this@VideoPublishActivity, VideoPlayActivity::class.java)
                intent.putExtra("originalId", originalData?.originalId)
                intent.putExtra("w",originalData?.w)
                intent.putExtra("h",originalData?.h)
                intent.putExtra("path", video.path)
                startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        // Pending progress, finish and error posts are dropped first, so none of them run on a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null)
        process?.release()
        process = null
        super.onDestroy()
        // Clearing the cached topic after super means the next publish screen starts without a
        // topic.
        SettingsCache.topicData = null
    }

}
