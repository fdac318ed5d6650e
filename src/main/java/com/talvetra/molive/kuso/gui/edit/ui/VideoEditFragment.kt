/*
 * Runs the video editing screen. It loads a local or downloaded source video and plays it through
 * the shared GlobalIJKPlayer. The user can record up to MAX_RECORD_COUNTS voice tracks, pick one
 * background music track, apply voice effects, and mix it all into a new MP4 through the audio
 * engine held in audioExtrackPCM. Control runs initViews → initData, then either straight to
 * initVideo for a local video, or through the presenter → setOriginalData → downloadVideo →
 * initVideo, which prepares the player, wires the controls and registers the original track. Each
 * audio track is known by a string key (a view's hashCode string or ORIGINAL_TRACK), which
 * audioTrackIds maps to the engine track id and audioFragmentIds maps to its fragment id. The
 * isLoadFinish flag gates play, record and save, and it is cleared every time PCM is handed to the
 * engine.
 */
package com.talvetra.molive.kuso.gui.edit.ui

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.OriginalData
import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment
import com.talvetra.molive.kuso.gui.chooselocalvideo.bean.Video
import com.talvetra.molive.kuso.gui.edit.common.MediaRetrieverWithCache
import com.talvetra.molive.kuso.gui.edit.contract.VideoEditContract
import com.talvetra.molive.kuso.gui.edit.model.SelectedMusicItem
import com.talvetra.molive.kuso.gui.edit.player.ExoTextureLayout
import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer
import com.talvetra.molive.kuso.gui.edit.player.IMediaPlayer
import com.talvetra.molive.kuso.gui.edit.presenter.VideoEditPresenter
import com.talvetra.molive.kuso.gui.edit.record.GlobalAudioRecorder
import com.talvetra.molive.kuso.gui.edit.view.FramePreviewProgressBar
import com.talvetra.molive.kuso.gui.edit.view.MusicEditDragView
import com.talvetra.molive.kuso.gui.edit.view.RippleRecordButton
import com.talvetra.molive.kuso.gui.edit.view.VideoDownloadProgress
import com.dorviria.live.editer.AudioExtrackPCM
import com.dorviria.live.editer.IAudioExtrackInterface

import pub.devrel.easypermissions.EasyPermissions

import unnamed.BaseHoldableDialog
import unnamed.CenteredButtonDialog
import unnamed.DensityUtil
import unnamed.FileDownloadCache
import unnamed.FileUtils
import unnamed.AppLogger
import unnamed.ImageLoader
import unnamed.SettingsCache
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils
import unnamed.ViewIds

import java.io.File
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * Acts as the MVP view for VideoEditContract and listens to player events, so the end of playback
 * can stop recording and reset the timeline.
 */
class VideoEditFragment : BaseToolbarFragment(), VideoEditContract.View, IMediaPlayer.EventListener {

    /**
     * Created lazily in downloadVideo the first time a remote source is needed, then reused for
     * later downloads.
     */
    private var mDownloadHelper: FileDownloadCache? = null

    /**
     * 原素材id
     * 本地视频为-1
     */
    internal var originalId: String? = null
    /**
     * 包含原素材信息
     */
    internal var originalData: OriginalData? = null
    /**
     * 录音，原素材
     */
    internal var audioExtrackPCM: IAudioExtrackInterface? = null

    /**
     * Absolute path of the MP4 that save() asks the engine to write, kept so the result can be
     * located after mixing.
     */
    internal var saveVideoPath: String? = null
    /**
     * 视频处理是否完成
     */
    internal var isLoadFinish: Boolean = false

    /**
     * 音效选择弹窗
     */
    internal var mChooseAudioEffectDialog: ChooseAudioEffectDialog? = null
    /**
     * 录制的audioTrackId
     */
    private var audioTrackId: Int = 0
    /**
     * 录制的audioFragmentId
     */
    private var audioFragmentId: Int = 0
    /**
     * 录制时, 视频的起始位置
     */
    private var recordStartOffset: Long = 0

    /**
     * ijk播放器
     */
    internal var globalIJKPlayer: GlobalIJKPlayer? = GlobalIJKPlayer.getInstance()

    private var path: String? = null

    /**
     * Local file that the player and the audio engine use. It is set at the start of initVideo,
     * before preparePlayer reads it.
     */
    private var videoPath: String? = null
    /**
     * 音轨id映射
     */
    private val audioTrackIds = HashMap<String, Int>()
    /**
     * Maps the same string keys as audioTrackIds to the fragment id registered for that track; one
     * fragment per track.
     */
    private val audioFragmentIds = HashMap<String, Int>()

    /**
     * Not read anywhere in this class; muting of the original sound goes through setSilentMode
     * instead.
     */
    private var isSilentMode: Boolean = false

    private var record: View? = null
    /**
     * Press-state machine for the record button: NONE at rest, CLICK after ACTION_DOWN, LONG_PRESS
     * once the 500 ms delayed message fires.
     */
    private var mPressState = NONE

    private var video: Video? = null
    /**
     * Upper bound on AudioTrackView children in audioTrackContainer, checked both when adding a
     * track and before recording into a new one.
     */
    internal val MAX_RECORD_COUNTS = 3
    internal val MUSIC_AUDIOTRACK_ID = 9999
    /**
     * Fixed key for the source video's own audio. initOriginalTrack maps it to engine track id -1.
     */
    private val ORIGINAL_TRACK = "originalTrack"

    private var backTipDialog: CenteredButtonDialog? = null
    /**
     * Duration in milliseconds, read from METADATA_KEY_DURATION in initVideo. It stays 0 if
     * metadata parsing fails, and the music-width math guards against that zero.
     */
    internal var videoDuration: Long = 0
    internal var mWeakReference: WeakReference<Activity>? = null
    /**
     * Message what-code used by recordHandler to detect that the record button has been held for
     * 500 ms.
     */
    private val LONG_PRESS_ACTION = 1001
    private var mSelectedMusicItem: SelectedMusicItem? = null
    /**
     * Effect map returned by the engine in initVideo; not read elsewhere in this class.
     */
    private var audioEffects: MutableMap<String, Int>? = null

    /**
     * Request code for ChooseMusicActivity. onActivityResult does not check it and handles any
     * result that carries data.
     */
    private val CHOOSE_MUSIC_REQUEST_CODE = 1001

    /**
     * Polls the recorder's max amplitude into the audioAmplitude bar and re-posts itself every 80
     * ms. The loop runs from startRecord until stopRecord or onDestroy removes message 0.
     */
    private val audioAmplitudeHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val progress = requireView().findViewById<ProgressBar>(ViewIds.ids.audioAmplitude)
            if (progress != null) {
                val audioRecorder = GlobalAudioRecorder.getInstance()
                progress.progress = audioRecorder.getMaxAmplitude()
            }
            // Rescheduling unconditionally keeps the meter live; removing what=0 messages is the
            // only way the loop ends.
            sendEmptyMessageDelayed(0, 80)
        }
    }

    /**
     * Fires only for LONG_PRESS_ACTION, which recordActionDown posts. Switching to LONG_PRESS here
     * lets recordActionUp know it must stop the recording on release.
     */
    private val recordHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == LONG_PRESS_ACTION) {
                mPressState = LONG_PRESS
                record()
            }
        }
    }

    /**
     * Assigned only through setPresenter; every use is null-safe, so calls made before it is set
     * are skipped.
     */
    private var mPresenter: VideoEditContract.Presenter? = null


    /**
     * Reads the "originalId" and "video" arguments written by newInstance before the views exist,
     * so initData can branch on them later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        originalId = arguments?.getString("originalId")
        video = arguments?.getSerializable("video") as Video?

        VideoEditPresenter(this)
        // Runs only if setPresenter has already been called during construction of
        // VideoEditPresenter; otherwise mPresenter is still null and nothing happens.
        mPresenter?.attachView()
    }

    /**
     * Builds OriginalData for a local pick from the chosen Video, with originalId "-1" and srcUri
     * set to the file path. It needs video to be non-null, which initData checks before calling.
     */
    private fun initLocalOriginalData() {
        val data = OriginalData()
        data.originalId = "-1"
        data.w = video!!.width
        data.h = video!!.height
        data.thumb = video?.thumb ?: ""
        data.srcUri = video!!.path

        originalData = data
    }

    /**
     * Presenter callback for a remote source. A null result only shows an error toast; otherwise
     * layout and thumbnail are set up first and the download then leads to initVideo.
     */
    override fun setOriginalData(data: OriginalData?) {

        if (data == null) {
            ToastUtils.show("视频信息出错")
            return
        }

        originalData = data
        initVideoLayout()
        downloadVideo(data.srcUri)

    }

    /**
     * A cached file is used directly. Otherwise the progress view stays visible until success.
     * Failure and cancel hide the progress view and show a toast.
     */
    private fun downloadVideo(url: String) {

        // The helper caches into the app video directory, so a second edit of the same URL finds
        // the file and skips the network.
        if (mDownloadHelper == null) {
            mDownloadHelper = FileDownloadCache(File(FileUtils.getVideoDir()))
        }
        val helper = mDownloadHelper!!
        if (helper.isCached(url)) {
            val result = helper.getCacheFile(url)
            initVideo(result.path)
        } else {
            val videoDownloadProgress = requireView().findViewById<VideoDownloadProgress>(ViewIds.ids.videoDownloadProgress)
            videoDownloadProgress?.visibility = View.VISIBLE
            helper.fetch(url, object : FileDownloadCache.DownloadCallback {
                override fun onSuccessed(url: String, localFile: File) {
                    // Each callback may arrive after the fragment's view is gone. Returning on a
                    // null view avoids requireView throwing and skips initVideo.
                    val root = this@VideoEditFragment.view ?: return
                    val progress = root.findViewById<VideoDownloadProgress>(ViewIds.ids.videoDownloadProgress)
                    progress?.visibility = View.GONE
                    initVideo(localFile.path)
                }

                override fun onFailed(url: String) {
                    AppLogger.warn("jdoe", "onFailed url = $url")
                    val root = this@VideoEditFragment.view ?: return
                    root.findViewById<VideoDownloadProgress>(ViewIds.ids.videoDownloadProgress)?.visibility = View.GONE
                    ToastUtils.show("视频信息出错")
                }

                override fun onCanceled(url: String) {
                    AppLogger.warn("jdoe", "onCanceled url = $url")
                    val root = this@VideoEditFragment.view ?: return
                    root.findViewById<VideoDownloadProgress>(ViewIds.ids.videoDownloadProgress)?.visibility = View.GONE
                    ToastUtils.show("视频信息出错")
                }

                override fun inProgress(progress: Float) {
                    AppLogger.warn("jdoe", "inProgress progress = $progress")
                    val root = this@VideoEditFragment.view ?: return
                    val videoDownloadProgress = root.findViewById<VideoDownloadProgress>(ViewIds.ids.videoDownloadProgress)
                    videoDownloadProgress?.setProgress(progress)
                }

            })
        }
    }

    override fun setPresenter(presenter: VideoEditContract.Presenter?) {
        mPresenter = presenter
    }

    private fun initData() {
        // "-1" marks a local video passed in the arguments. Any other id, null included, is
        // fetched through the presenter.
        if ("-1" == originalId) {
            if (video == null) {
                ToastUtils.show("视频信息出错")
                return
            }
            initLocalOriginalData()
            initVideoLayout()
            initVideo(video!!.path)
        } else {
            mPresenter?.getOriginal(originalId)
        }
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // 4: 播放结束
        if (playbackState == 4) {
            // The end of playback resets press state, rewinds the UI, and finalises any recording
            // in progress with isRecordFinish true, so the engine receives the take as a completed
            // recording.
            mPressState = NONE
            videoStopped()
            stopRecord(true)
        }
    }

    override fun onSeekComplete() {

    }

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {

    }

    /**
     * Called by the base fragment once the layout exists, so the requireView lookups in initData
     * and what follows are valid here.
     */
    override fun initViews() {
        record = findViewById(R.id.record)
        // Holds the host activity weakly; onDestroy clears it.
        mWeakReference = WeakReference(_mActivity)

        val backBtn = requireView().findViewById<ImageView>(ViewIds.ids.backBtn)
        backBtn?.setOnClickListener {
            showBackTipDialog()
        }
        val completeTv = requireView().findViewById<TextView>(ViewIds.ids.completeTv)
        completeTv?.setOnClickListener {

            save()
        }

        initData()
    }

    /**
     * Sizes the video box and shows a thumbnail: from the thumb URL when there is one, otherwise a
     * frame decoded from srcUri. The fallback may yield null, and then no image is set.
     */
    private fun initVideoLayout() {
        resizeExoTextureLayout()
        if (!StringUtils.isEmpty(originalData?.thumb)) {
            ImageLoader.loadUrl(context, originalData?.thumb, requireView().findViewById<ImageView>(ViewIds.ids.videoThumbnail))
        } else {

            val videoThumbnail = ThumbnailUtils.createVideoThumbnail(originalData?.srcUri, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND)
            videoThumbnail?.let {
                val thumbnail = requireView().findViewById<ImageView>(ViewIds.ids.videoThumbnail)
                thumbnail?.setImageBitmap(videoThumbnail)
            }

        }
    }

    /**
     * Runs once the source file is local. It prepares playback, wires every control, reads
     * duration and size, creates a new audio engine and registers the original track. The order
     * matters: videoPath must be set before preparePlayer and initOriginalTrack read it.
     */
    private fun initVideo(videoPath: String) {

        this.videoPath = videoPath

        // Preparing first means the play button and texture clicks below always find a prepared
        // player.
        preparePlayer()
        /**
         * ui
         */
        val playBtn = requireView().findViewById<ImageView>(ViewIds.ids.playBtn)
        playBtn?.visibility = View.VISIBLE
        playBtn?.setOnClickListener {
            if (!isLoadFinish) {
                ToastUtils.show("视频处理中, 请稍等")
                return@setOnClickListener
            }

            // The same toggle is bound to the play button and the video surface. Pausing also
            // stops recording and the track preview; playing restarts all audio tracks from the
            // player position.
            if (globalIJKPlayer!!.isPlaying) {
                pauseVideo()
                findSelectedTrack()?.stopPreview()
            } else {
                playVideo()
                previewAudioTrack()
                findSelectedTrack()?.startPreview()
            }
        }

        val exoTextureLayout = requireView().findViewById<ExoTextureLayout>(ViewIds.ids.exoTextureLayout)
        exoTextureLayout?.setOnClickListener {
            if (!isLoadFinish) {
                ToastUtils.show("视频处理中, 请稍等")
                return@setOnClickListener
            }

            if (globalIJKPlayer!!.isPlaying) {
                pauseVideo()
                findSelectedTrack()?.stopPreview()
            } else {
                playVideo()
                previewAudioTrack()
                findSelectedTrack()?.startPreview()
            }
        }

        // Width and height stay 0, and videoDuration keeps its old value, if metadata is missing
        // or not numeric; parse errors are caught below.
        var w = 0
        var h = 0

        val retriever = MediaRetrieverWithCache()
        // The retriever is released in finally, so it is freed even when a parse throws.
        try {
            retriever.setDataSource(this.videoPath)
            videoDuration = java.lang.Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
            w = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
            h = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            retriever.release()
        }

        // The frame strip gets the duration and size to lay out thumbnails. Its progress drives
        // the selected track's progress, and the track's listener in addTrackView feeds progress
        // back, which keeps both in sync.
        val framePreviewProgressBar = requireView().findViewById<FramePreviewProgressBar>(ViewIds.ids.framePreviewProgressBar)
        framePreviewProgressBar?.setVideoPath(videoPath, videoDuration, w, h)
        framePreviewProgressBar?.setOnProgressChangeListener(object : FramePreviewProgressBar.OnProgressChangeListener {
            override fun onProgressChanged(progress: Int) {
                findSelectedTrack()?.setProgress(progress)
            }

        })

        // Pausing before opening the chooser stops playback and any recording, so the timeline is
        // still when onActivityResult reads it. The current selection is passed in to be
        // preselected.
        framePreviewProgressBar?.getChooseMusicBtn()?.setOnClickListener {

            pauseVideo()

            Intent(_mActivity, ChooseMusicActivity::class.java).let {
                it.putExtra("selectedMusicItem", mSelectedMusicItem)
                startActivityForResult(it, CHOOSE_MUSIC_REQUEST_CODE)
            }
        }


        // 拿到sd
        val sysSetting = SettingsCache.sysSetting
        ImageLoader.loadUrl(context, sysSetting?.sdIcon, requireView().findViewById<FramePreviewProgressBar>(ViewIds.ids.framePreviewProgressBar)?.getChooseAudioEffectBtn())

        // Loads the effect button icon from the cached system setting URL, then attaches the
        // effect chooser listener.
        framePreviewProgressBar?.getChooseAudioEffectBtn()?.setOnClickListener(InitVideoClickListener(this))

        // A new engine is made on every initVideo call. Track ids and maps from a previous engine
        // are not carried over, so this happens before any addAudioTrack call on this video.
        audioExtrackPCM = AudioExtrackPCM()
        audioExtrackPCM?.setExtrackListener(VideoEditAudioListener(this))
        // Cast as a mutable map; throws if the engine returns something that is not a Map.
        audioEffects = audioExtrackPCM?.getAudioEffect() as MutableMap<String, Int>

        // The touch listener returns true and drives recording through recordActionDown and
        // recordActionUp.
        val record = this.record
        record?.setOnClickListener {
            record()
        }
        // Tap trace: DOWN sets CLICK and schedules the long press; UP within 500 ms cancels it and
        // record() toggles. Hold trace: after 500 ms recording starts; UP then calls record()
        // again, which stops it.
        record?.setOnTouchListener { view, event ->
            val action = event?.action
            if (action == MotionEvent.ACTION_DOWN) {
                recordActionDown()
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                recordActionUp()
            }
            true
        }

        // Adds an empty selected track when under the limit and not recording. With
        // MAX_RECORD_COUNTS = 3, the third add hides the add button.
        requireView().findViewById<ImageView>(ViewIds.ids.addAudio)?.setOnClickListener {
            val audioTrackContainer = requireView().findViewById<LinearLayout>(ViewIds.ids.audioTrackContainer)
            if (audioTrackContainer.getChildCount() >= MAX_RECORD_COUNTS) {
                ToastUtils.show("超过最大录音数量")
                return@setOnClickListener
            }
            val globalAudioRecorder = GlobalAudioRecorder.getInstance()
            if (!globalAudioRecorder.isRecording()) {
                // Passing null clears the selection on every existing track, so the new view from
                // addTrackView becomes the only selected one.
                selectTrack(null)
                addTrackView()

                if (requireView().findViewById<LinearLayout>(ViewIds.ids.audioTrackContainer).getChildCount() == MAX_RECORD_COUNTS) {
                    val addAudio = requireView().findViewById<ImageView>(ViewIds.ids.addAudio)
                    addAudio.visibility = View.GONE
                }

                if (globalIJKPlayer!!.isPlaying) {
                    findSelectedTrack()?.startPreview()
                }
            }
        }

        /**
         * audio
         */
        initOriginalTrack()

    }

    /**
     * GlobalIJKPlayer is a shared singleton, so it is released and re-prepared for this path, then
     * bound to the texture view and to this fragment as listener.
     */
    private fun preparePlayer() {
        // Release comes before prepare so a previous source or listener state on the singleton
        // does not carry into this session.
        globalIJKPlayer?.release()
        globalIJKPlayer?.setLoopPlay(false)
        globalIJKPlayer?.setPlayWhenReady(false)
        globalIJKPlayer?.prepare(Uri.fromFile(File(videoPath)))
        val exoTextureLayout = requireView().findViewById<ExoTextureLayout>(ViewIds.ids.exoTextureLayout)
        exoTextureLayout?.acquireVideoTexture(context, globalIJKPlayer)

        // The player itself runs silent. Audible output is controlled through audioExtrackPCM,
        // whose muteOrigin toggles the source sound during recording.
        globalIJKPlayer?.setSilentMode(true)
        globalIJKPlayer?.addListener(this)
        AppLogger.warn("jdoe", "preparePlayer")
    }

    /**
     * Handles the music chooser result when data is present. Either the music track is removed and
     * the original volume set, or the music track is rebuilt at the strip's current position.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            mSelectedMusicItem = data.getSerializableExtra("selectedMusicItem") as? SelectedMusicItem

            // "No music" is an empty path together with the ID_NONE_MUSIC id. Then the chooser's
            // volume is applied to the original track instead of a music track.
            if (TextUtils.isEmpty(mSelectedMusicItem?.selectedMusicPath) && mSelectedMusicItem?.selectedMusicId == ChooseMusicActivity.ID_NONE_MUSIC) {
                // 选择不用音乐
                val framePreviewProgressBar = requireView().findViewById<FramePreviewProgressBar>(ViewIds.ids.framePreviewProgressBar)
                // The music track is keyed by the frame strip's hashCode string, so that view's
                // identity is the track's name.
                removeAudioTrack(framePreviewProgressBar?.hashCode().toString())

                requireView().findViewById<FrameLayout>(ViewIds.ids.musicLayout)?.visibility = View.GONE
                setTrackVolume(ORIGINAL_TRACK, mSelectedMusicItem?.selectedMusicVolume ?: 1f)
            } else {

                // Width is 0 if the strip is missing, which makes the drag view width and offset
                // 0.
                val framePreviewProgressBar = requireView().findViewById<FramePreviewProgressBar>(ViewIds.ids.framePreviewProgressBar)
                val framePreviewWidth = if (framePreviewProgressBar != null) framePreviewProgressBar.getFramePreviewWidth() else 0

                requireView().findViewById<MusicEditDragView>(ViewIds.ids.musicEditDragView)?.visibility = View.VISIBLE
                // The drag listener gets the strip width boxed in an IntRef, to convert drag
                // distance back to time.
                requireView().findViewById<MusicEditDragView>(ViewIds.ids.musicEditDragView)?.setOnDragListener(MusicDragEndListener(kotlin.jvm.internal.Ref.IntRef().apply { element = framePreviewWidth }, this))
                removeAudioTrack(framePreviewProgressBar?.hashCode().toString())
                requireView().findViewById<FrameLayout>(ViewIds.ids.musicLayout)?.visibility = View.VISIBLE

                // Example: start 5000 and end 15000 give 10000. With a 1000 px strip and a 20000
                // ms video, musicViewWidth = 1000 * 10000 / 20000 = 500 px.
                val selectedMusicDuration = (mSelectedMusicItem?.selectedEndTime ?: 0) - (mSelectedMusicItem?.selectedStartTime ?: 0)
                val musicViewWidth = if (videoDuration == 0L) 0 else ((framePreviewWidth * selectedMusicDuration).toDouble() / videoDuration).toInt()
                requireView().findViewById<MusicEditDragView>(ViewIds.ids.musicEditDragView)?.setMusicViewWidth(musicViewWidth)

                val framePreviewProgress = if (framePreviewProgressBar != null) framePreviewProgressBar.getProgress() else 0
                // The strip progress is read in the same units as videoDuration. Progress 4000 on
                // a 1000 px strip of a 20000 ms video places the view at x = 200 px.
                val translationX = if (videoDuration == 0L) 0f else (framePreviewWidth * framePreviewProgress).toFloat() / videoDuration
                requireView().findViewById<MusicEditDragView>(ViewIds.ids.musicEditDragView)?.x = translationX

                // Any old music track is removed above. It is then re-added with the fixed
                // MUSIC_AUDIOTRACK_ID, which serves as both track and fragment id, then PCM from
                // the chosen range and its volume are set.
                addAudioTrack(framePreviewProgressBar?.hashCode().toString(), MUSIC_AUDIOTRACK_ID, AudioExtrackPCM.TRACKTYPE.TRACK_BACKGROUNDMUSIC)
                addAudioFragment(framePreviewProgressBar?.hashCode().toString(), MUSIC_AUDIOTRACK_ID)
                addAudioTrackPcm(framePreviewProgressBar?.hashCode().toString(), MUSIC_AUDIOTRACK_ID, framePreviewProgress.toLong(), mSelectedMusicItem?.selectedMusicPath, false, (mSelectedMusicItem?.selectedStartTime ?: 0), (mSelectedMusicItem?.selectedEndTime ?: 0))
                setTrackVolume(framePreviewProgressBar?.hashCode().toString(), MUSIC_AUDIOTRACK_ID, mSelectedMusicItem?.selectedMusicVolume ?: 1f)

            }

        }
    }


    /**
     * On release, a long press stops what the long press started. A short click cancels the
     * pending long-press message and toggles once.
     */
    private fun recordActionUp() {
        if (mPressState == LONG_PRESS) {
            mPressState = NONE
            record()
        } else if (mPressState == CLICK) {
            mPressState = NONE
            recordHandler.removeCallbacksAndMessages(null)
            record()
        }
    }

    /**
     * Long press is only armed when not recording. While recording, a tap only stays CLICK, and
     * the release stops it.
     */
    private fun recordActionDown() {
        mPressState = CLICK
        if (record?.isSelected == false) {
            recordHandler.sendEmptyMessageDelayed(LONG_PRESS_ACTION, 500)
        }
    }

    /**
     * Toggles recording. It refuses while the engine is processing, and refuses a new track when
     * no track is selected and the container is full.
     */
    private fun record() {
        if (!isLoadFinish) {
            ToastUtils.show("视频处理中, 请稍等")
            return
        }
        // A selected track is recorded into again, so the count limit applies only when a new
        // track would be created.
        val selectedTrack = findSelectedTrack()
        if (selectedTrack == null) {
            val audioTrackContainer = requireView().findViewById<LinearLayout>(ViewIds.ids.audioTrackContainer)
            if (audioTrackContainer.getChildCount() >= MAX_RECORD_COUNTS) {
                ToastUtils.show("超过最大录音数量")
                return
            }
        }

        // Stopping here also pauses the player, so a manual stop leaves the video paused at the
        // point where recording ended.
        if (record?.isSelected == false) {
            startRecord()
        } else {
            stopRecord(false)
            pausePlayer()
        }
    }

    /**
     * Starts a take only with RECORD_AUDIO granted; otherwise it asks for the permission with
     * request code 10002. Steps: mark the button, start the meter, stop the preview, note the
     * offset, bind a track view, mute the original, play, then start the recorder.
     */
    private fun startRecord() {
        if (EasyPermissions.hasPermissions(_mActivity, Manifest.permission.RECORD_AUDIO)) {
            // Guard against a second start while the button is already selected.
            if (record?.isSelected ?: false) return

            record?.isSelected = true

            val rippleBackground = requireView().findViewById<RippleRecordButton>(ViewIds.ids.rippleBackground)
            rippleBackground?.startRippleAnimation()
            val audioAmplitude = requireView().findViewById<ProgressBar>(ViewIds.ids.audioAmplitude)
            audioAmplitude?.setProgress(0)
            // Kicks off the 80 ms amplitude polling loop.
            audioAmplitudeHandler.sendEmptyMessage(0)
            stopAudioTrack()
            // The player position when the take begins; the clip is placed there on the timeline
            // and passed as the PCM offset on stop.
            recordStartOffset = globalIJKPlayer!!.getCurrentPosition()
            val globalAudioRecorder = GlobalAudioRecorder.getInstance()
            val newFilePath = globalAudioRecorder.getNewFilePath()

            // Records into the selected track, or creates and selects a new one when none is
            // selected.
            val audioTrackView = findSelectedTrack() ?: addTrackView()
            audioTrackView.setMaxTime(videoDuration)
            audioTrackView.addAudio(newFilePath, recordStartOffset)
            audioTrackView.setSelectState(true)
            audioTrackView.start()

            // Silences the source video sound while recording. stopRecord turns it back on.
            setSilentMode(true)
            if (!globalIJKPlayer!!.isPlaying()) {
                playVideo()
            }
            val audioRecorder = GlobalAudioRecorder.getInstance()
            audioRecorder.startRecord(newFilePath)

        } else {
            EasyPermissions.requestPermissions(_mActivity as Activity, getString(R.string.permission_apply_tip), 10002, Manifest.permission.RECORD_AUDIO)
        }
    }

    /**
     * Ends a take: resets the UI and meter, unmutes the original, stops the recorder, then
     * registers a fragment and queues the recorded PCM for the selected track.
     */
    private fun stopRecord(isRecordFinish: Boolean) {

        // Returns when the button is not selected; when the button view is null it carries on.
        if (!(record?.isSelected ?: true)) return

        record?.isSelected = false

        val rippleBackground = requireView().findViewById<RippleRecordButton>(ViewIds.ids.rippleBackground)
        rippleBackground?.stopRippleAnimation()
        val audioAmplitude = requireView().findViewById<ProgressBar>(ViewIds.ids.audioAmplitude)
        audioAmplitude?.setProgress(0)
        audioAmplitudeHandler.removeMessages(0)

        // The original audio is audible again in preview once recording ends.
        setSilentMode(false)

        val audioRecorder = GlobalAudioRecorder.getInstance()
        val stopExtrackFilePath = audioRecorder.stopRecord()
        val selectedTrack = findSelectedTrack()
        selectedTrack?.stop()
        selectedTrack?.stopPreview()
        // The call order matters: this bumps audioFragmentId, and addAudioTrackPcm then reads that
        // same counter. A null selection yields the key "null", which is not in the map, so the
        // fragment step is skipped.
        addAudioFragment(selectedTrack?.hashCode().toString())
        addAudioTrackPcm(selectedTrack?.hashCode().toString(), recordStartOffset, stopExtrackFilePath, isRecordFinish)
    }

    /**业务方法**/
    private fun playVideo() {
        // The singleton may have been released, for example in onDestroy of another screen, so it
        // is re-prepared before start when invalid.
        globalIJKPlayer?.let {
            if (!it.validPlayer()) {
                preparePlayer()
            }
            it.start()
        }
        val framePreviewProgressBar = requireView().findViewById<FramePreviewProgressBar>(ViewIds.ids.framePreviewProgressBar)
        framePreviewProgressBar?.start()

        val playBtn = requireView().findViewById<ImageView>(ViewIds.ids.playBtn)
        playBtn?.visibility = View.GONE
    }

    /**
     * Contract method used by the presenter and locally. It stops audio preview, finalises any
     * recording as not finished, and pauses the player.
     */
    override fun pauseVideo() {
        stopAudioTrack()
        stopRecord(false)
        pausePlayer()
    }

    /**
     * Pauses only the video and its UI; audio preview and recording are left as they are.
     */
    private fun pausePlayer() {
        globalIJKPlayer?.pause()
        val framePreviewProgressBar = requireView().findViewById<FramePreviewProgressBar>(ViewIds.ids.framePreviewProgressBar)
        framePreviewProgressBar?.stop()
        val playBtn = requireView().findViewById<ImageView>(ViewIds.ids.playBtn)
        playBtn?.visibility = View.VISIBLE
    }

    /**
     * Reached at the end of playback. It rewinds the strip and selected track to 0 and shows the
     * play button, but does not seek the player.
     */
    private fun videoStopped() {
        stopAudioTrack()
        val framePreviewProgressBar = requireView().findViewById<FramePreviewProgressBar>(ViewIds.ids.framePreviewProgressBar)
        framePreviewProgressBar?.stop()
        framePreviewProgressBar?.setProgress(0)
        findSelectedTrack()?.stopPreview()
        findSelectedTrack()?.setProgress(0)
        val playBtn = requireView().findViewById<ImageView>(ViewIds.ids.playBtn)
        playBtn?.visibility = View.VISIBLE
    }

    /**
     * Pauses everything and stops the selected track's preview.
     */
    internal fun videoDelete() {
        this.pauseVideo()
        findSelectedTrack()?.stopPreview()
    }

    /**
     * Fits the video box to screen width using the source aspect ratio. Without valid w and h it
     * falls back to 1.25.
     */
    private fun resizeExoTextureLayout() {

        // Example: 1920x1080 on a 1080 px screen gives ratio 1.78 and height 607. A 720x1280
        // portrait gives 0.56, which is raised to 1.25, so height is 864.
        var ratio = 1.25f
        if (originalData != null) {
            if (originalData!!.w != 0 && originalData!!.h != 0) {
                ratio = originalData!!.w.toFloat() / originalData!!.h
            }
        }

        // 比例不能 < 5:4
        if (ratio < 1.25f) ratio = 1.25f

        // Width is set to the full screen width.
        val layout = requireView().findViewById<RelativeLayout>(ViewIds.ids.videoLayout)
        val lp = layout?.layoutParams
        lp?.width = DensityUtil.getScreenWidth()
        val y = (DensityUtil.getScreenWidth() / ratio).toInt()
        // Since the ratio is at least 1.25, y never exceeds 80% of the screen width, so the height
        // is y.
        lp?.height = Math.min(DensityUtil.getScreenWidth(), y)
        val videoLayout = requireView().findViewById<RelativeLayout>(ViewIds.ids.videoLayout)
        videoLayout?.layoutParams = lp
    }

    /**
     * Pauses the video and audio preview when the fragment leaves the foreground. Recording is not
     * stopped here.
     */
    override fun onPause() {
        super.onPause()
        globalIJKPlayer!!.pause()
        stopAudioTrack()
    }

    /**
     * Cleanup order: dismiss the dialog, stop the meter loop and any live recording, detach the
     * presenter, release the shared player, then unhook and release the engine.
     */
    override fun onDestroy() {
        backTipDialog?.dismiss()
        audioAmplitudeHandler.removeCallbacksAndMessages(null)
        val audioRecorder = GlobalAudioRecorder.getInstance()
        if (audioRecorder.isRecording()) {
            audioRecorder.stopRecord()
        }
        mPresenter?.detachView()
        // Releases the global player; playVideo re-prepares it if it is used again.
        globalIJKPlayer!!.release()
        val framePreviewProgressBar = view?.findViewById<FramePreviewProgressBar>(ViewIds.ids.framePreviewProgressBar)
        framePreviewProgressBar?.stop()
        stopAudioTrack()
        audioExtrackPCM?.let {
            it.setExtrackListener(null)
            it.release()
        }

        if (mWeakReference != null) {
            mWeakReference!!.clear()
            mWeakReference = null
        }
        super.onDestroy()
    }

    /**
     * Validates, then starts mixing. For a remote source there must be a track besides the
     * original, and at least one track must have a fragment; processing must also be finished.
     */
    fun save() {
        pauseVideo()

        // audioTrackIds always holds ORIGINAL_TRACK after initVideo, so a size of 1 or less means
        // no recorded or music track.
        if ("-1" != originalId && audioTrackIds.size <= 1) {
            ToastUtils.show("请至少添加一条音轨")
            return
        }

        // isSetAudio stays true only if no track key has a fragment id, meaning there is nothing
        // recorded to publish.
        var isSetAudio = true
        for ((key, value) in audioTrackIds) {
            if (audioFragmentIds.containsKey(key)) {
                isSetAudio = false
            }
        }
        if ("-1" != originalId && isSetAudio) {
            ToastUtils.show("无法发布空音轨")
            return
        }

        // Checked after pauseVideo. Stopping a live recording there queues PCM and clears
        // isLoadFinish, so saving right after a recording is refused until processing ends.
        if (!isLoadFinish) {
            ToastUtils.show("视频处理中, 请稍等")
            return
        }

        baseActivity.showProgress("正在合成视频，请稍等")

        val videoDir = File(FileUtils.getVideoDir())
        // The file name uses the current time in milliseconds, so repeated saves do not overwrite
        // each other.
        val saveVideoFile = File(videoDir.absolutePath, "video_" + System.currentTimeMillis() + ".mp4")
        audioExtrackPCM?.saveFile(saveVideoFile.absolutePath)
        saveVideoPath = saveVideoFile.absolutePath
    }

    /**
     * Plays every registered track (original, music and recordings) in the engine, starting from
     * the player's current position so audio lines up with the video.
     */
    private fun previewAudioTrack() {
        val ids = IntArray(audioTrackIds.size)
        var index = 0
        for ((key, value) in audioTrackIds) {
            ids[index] = value
            index++
        }
        if (ids.size > 0) {
            // The position is narrowed to Int milliseconds for the engine call.
            val currentPosition = globalIJKPlayer!!.getCurrentPosition().toInt()
            AppLogger.warn("jdoe", "previewAudio start position = $currentPosition")
            audioExtrackPCM?.playAudioTracks(ids, currentPosition)
        }
    }

    /**
     * 添加原素材的audioTrack
     */
    private fun initOriginalTrack() {
        // The original track uses id -1 and gets no fragment. The engine reads the source audio
        // from videoPath.
        audioTrackIds[ORIGINAL_TRACK] = -1
        audioExtrackPCM?.setVideoUrl(videoPath)
    }

    /**
     * Creates an AudioTrackView at the bottom of the container, selected, sized to the video, with
     * its click, effect, delete and progress listeners. It then registers a record-type engine
     * track under the view's hashCode string.
     */
    private fun addTrackView(): AudioTrackView {
        val audioTrackView = AudioTrackView(context)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.topMargin = DensityUtil.dp2px(10f)
        audioTrackView.setLayoutParams(lp)
        val audioTrackContainer = requireView().findViewById<LinearLayout>(ViewIds.ids.audioTrackContainer)
        audioTrackContainer?.addView(audioTrackView)
        audioTrackView.setMaxTime(videoDuration)
        audioTrackView.setSelectState(true)
        audioTrackView.setWaveBackground(R.drawable.bg_track)
        audioTrackView.setOnTrackClick {
            if (!audioTrackView.isSelected()) {
                selectTrack(audioTrackView)
            }
        }
        audioTrackView.getRightIcon()?.setOnClickListener(AddTrackClickListener(this, audioTrackView))
        audioTrackView.getLeftIcon()?.setOnClickListener {
            val globalAudioRecorder = GlobalAudioRecorder.getInstance()
            if (!globalAudioRecorder.isRecording()) {
                AudioEffectsDialog(audioTrackView).show()
            }
        }
        audioTrackView.setOnProgressChangeListener(object : AudioTrackView.OnProgressChangeListener {
            override fun onProgressChanged(progress: Int) {
                requireView().findViewById<FramePreviewProgressBar>(ViewIds.ids.framePreviewProgressBar)?.setProgress(progress)
            }
        })
        val scrollView = requireView().findViewById<ScrollView>(ViewIds.ids.scrollView)
        scrollView?.post(object : Runnable {
            override fun run() {
                requireView().findViewById<ScrollView>(ViewIds.ids.scrollView)?.fullScroll(ScrollView.FOCUS_DOWN)
            }
        })
        // Increments before use, so recorded tracks get ids 1, 2, 3…, apart from -1 for the
        // original and MUSIC_AUDIOTRACK_ID for music.
        audioTrackId++
        addAudioTrack(audioTrackView.hashCode().toString(), AudioExtrackPCM.TRACKTYPE.TRACK_RECORD)
        return audioTrackView
    }

    /**
     * 一条音轨里面只定义一个音频片段
     */
    internal fun addAudioFragment(filePath: String?) {
        // Does nothing unless the key names a registered track. Each call takes the next fragment
        // id from the shared counter and overwrites the previous fragment mapping for that key.
        if (TextUtils.isEmpty(filePath)) return
        if (!audioTrackIds.containsKey(filePath)) return

        val audioTrackId = audioTrackIds[filePath]

        audioFragmentId++
        audioFragmentIds[filePath!!] = audioFragmentId
        audioExtrackPCM?.addAudioFragment(audioTrackId!!, audioFragmentId, false)
        AppLogger.warn("jdoe", "addAudioFragment audioTrackId = $audioTrackId audioFragmentId = $audioFragmentId")
    }

    /**
     * Same as above, but with a caller-chosen fragment id and no change to the counter; used for
     * the music track.
     */
    private fun addAudioFragment(key: String?, AudioFragmentId: Int) {
        if (TextUtils.isEmpty(key)) return
        if (!audioTrackIds.containsKey(key)) return

        val audioTrackId = audioTrackIds[key]

        audioFragmentIds[key!!] = AudioFragmentId
        audioExtrackPCM?.addAudioFragment(audioTrackId!!, AudioFragmentId, false)
        AppLogger.warn("jdoe", "addAudioFragment audioTrackId = $audioTrackId audioFragmentId = $AudioFragmentId")
    }

    /**
     * Registers the current audioTrackId under the key. A duplicate key keeps its first id and the
     * engine is not called.
     */
    internal fun addAudioTrack(filePath: String?, TrackType: AudioExtrackPCM.TRACKTYPE) {
        if (TextUtils.isEmpty(filePath)) return
        if (audioTrackIds.containsKey(filePath)) {
            AppLogger.warn("jdoe", "已经存在audioTrack")
            return
        }
        audioExtrackPCM?.addAudioTrack(audioTrackId, TrackType)
        audioTrackIds[filePath!!] = audioTrackId
        AppLogger.warn("jdoe", "不存在audioTrack addAudioTrack audioTrackId = $audioTrackId")
    }

    /**
     * Variant that takes an explicit track id, used for the fixed music id.
     */
    private fun addAudioTrack(filePath: String?, trackId: Int, TrackType: AudioExtrackPCM.TRACKTYPE) {
        if (TextUtils.isEmpty(filePath)) return
        if (audioTrackIds.containsKey(filePath)) {
            AppLogger.warn("jdoe", "已经存在audioTrack")
            return
        }
        audioExtrackPCM?.addAudioTrack(trackId, TrackType)
        audioTrackIds[filePath!!] = trackId
        AppLogger.warn("jdoe", "不存在audioTrack addAudioTrack audioTrackId = $trackId")
    }


    /**
     * Queues PCM for the key's track under the current audioFragmentId counter, at
     * recordStartOffset, with no trimming (0, 0). An unknown key falls back to track id 0.
     */
    internal fun addAudioTrackPcm(audioTrackName: String?, recordStartOffset: Long, stopExtrackFilePath: String?, isRecordFinish: Boolean) {
        isLoadFinish = false
        // Reading the map twice is just a null check; a missing key gives 0.
        val audioTrackId = if (audioTrackIds[audioTrackName] != null) audioTrackIds[audioTrackName]!! else 0
        audioExtrackPCM?.addFragmentPcm(audioTrackId, audioFragmentId, recordStartOffset.toInt(), stopExtrackFilePath, isRecordFinish, 0, 0)
        AppLogger.warn("jdoe", "addAudioTrackPcm audioTrackId = $audioTrackId audioFragmentId = $audioFragmentId recordStartOffset = $recordStartOffset")
    }

    /**
     * Variant with an explicit fragment id and a start and end time, used to queue a trimmed range
     * of the chosen music.
     */
    private fun addAudioTrackPcm(audioTrackName: String?, AudioFragmentId: Int, recordStartOffset: Long, stopExtrackFilePath: String?, isRecordFinish: Boolean, startTime: Int, endTime: Int) {
        isLoadFinish = false
        val audioTrackId = if (audioTrackIds[audioTrackName] != null) audioTrackIds[audioTrackName]!! else 0
        audioExtrackPCM?.addFragmentPcm(audioTrackId, AudioFragmentId, recordStartOffset.toInt(), stopExtrackFilePath, isRecordFinish, startTime, endTime)
        AppLogger.warn("jdoe", "addAudioTrackPcm audioTrackId = $audioTrackId audioFragmentId = $AudioFragmentId recordStartOffset = $recordStartOffset")
    }

    /**
     * Stops the engine's multi-track preview started by previewAudioTrack.
     */
    private fun stopAudioTrack() {
        audioExtrackPCM?.playStop()
        AppLogger.warn("jdoe", "stopAudioTrack")
    }

    /**
     * Moves a fragment to a new start position on the timeline, with explicit ids.
     */
    internal fun updateAudioTrackStartPos(audioTrackId: Int, audioFragmentId: Int, startPos: Int) {
        audioExtrackPCM?.setTrackStartPos(audioTrackId, audioFragmentId, startPos)
        AppLogger.warn("jdoe", "updateAudioTrackStartPos audioTrackId = $audioTrackId audioFragmentId = $audioFragmentId startPos = $startPos")
    }

    /**
     * Key-based variant. Missing track or fragment entries resolve to 0 rather than aborting.
     */
    internal fun updateAudioTrackStartPos(filePath: String?, startPos: Int) {
        val audioTrackId = if (audioTrackIds[filePath] != null) audioTrackIds[filePath]!! else 0
        val audioFragmentId = if (audioFragmentIds[filePath] != null) audioFragmentIds[filePath]!! else 0
        audioExtrackPCM?.setTrackStartPos(audioTrackId, audioFragmentId, startPos)
        AppLogger.warn("jdoe", "updateAudioTrackStartPos audioTrackId = $audioTrackId audioFragmentId = $audioFragmentId startPos = $startPos")
    }

    /**
     * Deletes the track from the engine and drops its key from audioTrackIds; the entry in
     * audioFragmentIds is left as it is.
     */
    internal fun removeAudioTrack(audioTrackName: String?) {
        if (audioTrackName != null) {
            if (audioTrackIds.containsKey(audioTrackName)) {
                val audioTrackId = audioTrackIds[audioTrackName]
                audioExtrackPCM?.delAudioTrack(audioTrackId!!)
                audioTrackIds.remove(audioTrackName)
            }
        }
    }

    /**
     * Acts only when both a track and a fragment are registered under the key, and removes just
     * the fragment mapping.
     */
    internal fun removeAudioFragment(audioTrackName: String?) {
        if (audioTrackName != null) {
            if (audioFragmentIds.containsKey(audioTrackName) && audioTrackIds.containsKey(audioTrackName)) {
                val audioTrackId = audioTrackIds[audioTrackName]
                val audioFragmentId = audioFragmentIds[audioTrackName]
                audioExtrackPCM?.delAudioFragment(audioTrackId!!, audioFragmentId!!)
                audioFragmentIds.remove(audioTrackName)
            }
        }
    }

    /**
     * Applying an effect first pauses playback, recording and the selected preview, so the change
     * takes effect on the next play.
     */
    private fun setAudioEffect(audioTrackName: String?, effectId: Int) {
        if (audioTrackName != null) {
            if (audioTrackIds.containsKey(audioTrackName)) {
                val audioTrackId = audioTrackIds[audioTrackName]
                pauseVideo()
                findSelectedTrack()?.stopPreview()
                if (audioTrackId != null) {
                    AppLogger.warn("jdoe", "setAudioEffect audioTrackId = $audioTrackId effectId = $effectId")
                    audioExtrackPCM?.setAudioEffect(audioTrackId, effectId)
                }
            }
        }
    }

    /**
     * Track-level volume, used for the original track.
     */
    private fun setTrackVolume(audioTrackName: String?, mVolume: Float) {
        if (audioTrackName != null) {
            if (audioTrackIds.containsKey(audioTrackName)) {
                val audioTrackId = audioTrackIds[audioTrackName]
                audioExtrackPCM?.setTrackVolume(audioTrackId!!, mVolume)
            }
        }
    }

    /**
     * Fragment-level volume for tracks addressed by an explicit fragment id, as the music track
     * is.
     */
    private fun setTrackVolume(audioTrackName: String?, AudioFragmentId: Int, mVolume: Float) {
        if (audioTrackName != null) {
            if (audioTrackIds.containsKey(audioTrackName)) {
                val audioTrackId = audioTrackIds[audioTrackName]
                audioExtrackPCM?.setFragmentVolume(audioTrackId!!, AudioFragmentId, mVolume)
            }
        }
    }

    /**
     * Mutes or unmutes a registered track; an unknown key is ignored.
     */
    private fun setAudioTrackMute(audioTrackName: String?, isMute: Boolean) {
        if (audioTrackName != null) {
            if (audioTrackIds.containsKey(audioTrackName)) {
                val audioTrackId = audioTrackIds[audioTrackName]
                audioTrackId?.let {
                    AppLogger.warn("jdoe", "muteTrack audioTrackId = $audioTrackId isMute = $isMute")
                    audioExtrackPCM?.muteTrack(it, isMute)
                }
            }
        }
    }

    /**
     * Selects the given track and deselects all others. Null clears every selection; each child is
     * cast to AudioTrackView.
     */
    private fun selectTrack(audioTrack: AudioTrackView?) {
        val audioTrackContainer = requireView().findViewById<LinearLayout>(ViewIds.ids.audioTrackContainer)
        val childCount = audioTrackContainer.getChildCount()
        for (i in 0 until childCount) {
            val tempAudioTrack = requireView().findViewById<LinearLayout>(ViewIds.ids.audioTrackContainer).getChildAt(i)
            if (tempAudioTrack == audioTrack) {
                (tempAudioTrack as AudioTrackView).setSelectState(true)
            } else {
                (tempAudioTrack as AudioTrackView).setSelectState(false)
            }
        }
    }

    /**
     * Returns the first selected child, or null. Recording, preview and progress sync all act on
     * this view.
     */
    internal fun findSelectedTrack(): AudioTrackView? {
        val audioTrackContainer = requireView().findViewById<LinearLayout>(ViewIds.ids.audioTrackContainer)
        if (audioTrackContainer != null) {
            val childCount = audioTrackContainer.getChildCount()
            for (i in 0 until childCount) {
                if (audioTrackContainer.getChildAt(i).isSelected) {
                    return audioTrackContainer.getChildAt(i) as AudioTrackView
                }
            }
        }
        return null
    }

    /**
     * Throws ClassCastException if the fragment is hosted by any other activity.
     */
    private val baseActivity: VideoEditActivity
        get() = activity as VideoEditActivity

    /**
     * Back is always consumed and routed to the discard confirmation.
     */
    override fun onBackPressedSupport(): Boolean {
        showBackTipDialog()
        return true
    }

    override fun finishActivity() {
        _mActivity?.finish()
    }

    override fun getLayout(): Int {
        return R.layout.fragment_video_edit
    }

    /**
     * Any dialog still showing is dismissed before a new one is created, so only one is visible at
     * a time.
     */
    private fun showBackTipDialog() {
        if (backTipDialog != null) {
            if (backTipDialog!!.isShowing()) backTipDialog!!.dismiss()
        }

        // Confirming closes the dialog and finishes the activity without saving.
        backTipDialog = CenteredButtonDialog.createCenteredCancelConfirm(_mActivity, "是否放弃本次编辑", DialogInterface.OnClickListener { dialog, _ ->
            dialog?.dismiss()
            _mActivity?.finish()
        })

        backTipDialog?.show()
    }

    /**
     * True mutes the source video's sound in the engine, false restores it.
     */
    private fun setSilentMode(noAudio: Boolean) {
        audioExtrackPCM?.muteOrigin(noAudio)
    }

    /**
     * Bottom sheet for choosing a voice effect for one track. mSelectedType starts from the
     * track's current effect id, and the six click listeners feed setAudioEffects.
     */
    inner class AudioEffectsDialog(val trackView: AudioTrackView) : BaseHoldableDialog(_mActivity, R.style.ShareDialog) {
        internal var mSelectedType = 0

        init {
            setContentView(R.layout.dialog_audio_effects)
            val window = getWindow()
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                val attributes = window.getAttributes()
                window.setGravity(Gravity.BOTTOM)
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.setAttributes(attributes)
                window.setWindowAnimations(R.style.SharePopupFromBottomAnimation)
            }
            setCanceledOnTouchOutside(true)
            initViews()
        }

        /**
         * Loads the track's current effect, highlights it, and wires one listener per option.
         */
        private fun initViews() {
            mSelectedType = trackView.getAudioEffectId()
            setView()
            findViewById<ImageView>(ViewIds.ids.imgTvYs)?.setOnClickListener(AudioEffectsClickListener1(this))
            findViewById<ImageView>(ViewIds.ids.imgTvGs)?.setOnClickListener(AudioEffectsClickListener2(this))
            findViewById<ImageView>(ViewIds.ids.imgTvPapi)?.setOnClickListener(AudioEffectsClickListener3(this))
            findViewById<ImageView>(ViewIds.ids.imgTvBxjg)?.setOnClickListener(AudioEffectsClickListener4(this))
            findViewById<ImageView>(ViewIds.ids.imgTvJqr)?.setOnClickListener(AudioEffectsClickListener5(this))
            findViewById<ImageView>(ViewIds.ids.imgTvMute)?.setOnClickListener(AudioEffectsClickListener6(this))
        }

        /**
         * Applies the chosen type to the track view and the engine, then closes the dialog. Type
         * -1 mutes the track; 0 to 4 set that effect and unmute; any other value only dismisses.
         */
        internal fun setAudioEffects(type: Int) {
            setView()
            // For a track with no engine entry, setAudioEffect and setAudioTrackMute do nothing,
            // but the view's effect id is still updated.
            when (type) {
                -1 -> {
                    trackView.setAudioEffectId(-1)
                    setAudioTrackMute(trackView.hashCode().toString(), true)
                }
                0 -> {
                    trackView.setAudioEffectId(0)
                    setAudioEffect(trackView.hashCode().toString(), 0)
                    setAudioTrackMute(trackView.hashCode().toString(), false)
                }
                1 -> {
                    trackView.setAudioEffectId(1)
                    setAudioEffect(trackView.hashCode().toString(), 1)
                    setAudioTrackMute(trackView.hashCode().toString(), false)
                }
                2 -> {
                    trackView.setAudioEffectId(2)
                    setAudioEffect(trackView.hashCode().toString(), 2)
                    setAudioTrackMute(trackView.hashCode().toString(), false)
                }
                3 -> {
                    trackView.setAudioEffectId(3)
                    setAudioEffect(trackView.hashCode().toString(), 3)
                    setAudioTrackMute(trackView.hashCode().toString(), false)
                }
                4 -> {
                    trackView.setAudioEffectId(4)
                    setAudioEffect(trackView.hashCode().toString(), 4)
                    setAudioTrackMute(trackView.hashCode().toString(), false)
                }
            }
            dismiss()
        }

        /**
         * Hides every highlight, then shows the one for mSelectedType and updates the track's left
         * icon to match. Unknown values leave everything hidden.
         */
        private fun setView() {
            findViewById<FrameLayout>(ViewIds.ids.selectedBgMute)?.setVisibility(View.INVISIBLE)
            findViewById<FrameLayout>(ViewIds.ids.selectedBgYs)?.setVisibility(View.INVISIBLE)
            findViewById<FrameLayout>(ViewIds.ids.selectedBgGs)?.setVisibility(View.INVISIBLE)
            findViewById<FrameLayout>(ViewIds.ids.selectedBgPapi)?.setVisibility(View.INVISIBLE)
            findViewById<FrameLayout>(ViewIds.ids.selectedBgBxjg)?.setVisibility(View.INVISIBLE)
            findViewById<FrameLayout>(ViewIds.ids.selectedBgJqr)?.setVisibility(View.INVISIBLE)
            when (mSelectedType) {
                -1 -> {
                    findViewById<FrameLayout>(ViewIds.ids.selectedBgMute)?.setVisibility(View.VISIBLE)
                    trackView.getLeftIcon()?.setImageResource(R.drawable.hani_icon_change_voice_mute)
                }
                0 -> {
                    trackView.getLeftIcon()?.setImageResource(R.drawable.hani_icon_change_voice_yuan_yin)
                    findViewById<FrameLayout>(ViewIds.ids.selectedBgYs)?.setVisibility(View.VISIBLE)
                }
                1 -> {
                    findViewById<FrameLayout>(ViewIds.ids.selectedBgGs)?.setVisibility(View.VISIBLE)
                    trackView.getLeftIcon()?.setImageResource(R.drawable.hani_icon_change_voice_guai_shou)
                }
                2 -> {
                    findViewById<FrameLayout>(ViewIds.ids.selectedBgPapi)?.setVisibility(View.VISIBLE)
                    trackView.getLeftIcon()?.setImageResource(R.drawable.hani_icon_change_voice_papi)
                }
                3 -> {
                    findViewById<FrameLayout>(ViewIds.ids.selectedBgBxjg)?.setVisibility(View.VISIBLE)
                    trackView.getLeftIcon()?.setImageResource(R.drawable.hani_icon_change_voice_bxjg)
                }
                4 -> {
                    findViewById<FrameLayout>(ViewIds.ids.selectedBgJqr)?.setVisibility(View.VISIBLE)
                    trackView.getLeftIcon()?.setImageResource(R.drawable.hani_icon_change_voice_ji_qi_ren)
                }
            }
        }
    }

    /**
     * The press-state constants are distinct values compared only against mPressState.
     */
    companion object {
        private val LONG_PRESS = 1
        private val CLICK = 2
        private val NONE = 3

        /**
         * Passing "-1" as originalId with a non-null video starts a local edit. Any other id is
         * loaded through the presenter and video is not used.
         */
        fun newInstance(originalId: String?, video: Video?): VideoEditFragment {
            val bundle = Bundle()
            bundle.putString("originalId", originalId)
            bundle.putSerializable("video", video)
            val fragment = VideoEditFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
