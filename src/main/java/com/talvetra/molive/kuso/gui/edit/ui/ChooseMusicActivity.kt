/*
 * Lets the user pick background music from a paged online list, a fixed no-music entry at the top,
 * or a track from local storage, trim it to a time range and set its volume, then hands the choice
 * back to the caller. The starting selection is read from the intent's "selectedMusicItem" extra
 * in onCreate and written back as the result in finish, so whatever the selection fields hold at
 * that moment is what the caller receives. Pages arrive from the presenter through setMusicData
 * and addData, and the inner adapter binds rows, downloads remote tracks through the file cache
 * and sets up each row's range bar and wave view. All playback goes through one shared global
 * audio player, either as a whole file by path or as a byte slice of an open file descriptor
 * derived from the selected time range.
 */
package com.talvetra.molive.kuso.gui.edit.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.MusicItemModel
import com.talvetra.molive.kuso.api.bean.MusicListModel
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.base.recycle.LastItemListener
import com.talvetra.molive.kuso.gui.edit.contract.ChooseMusicContract
import com.talvetra.molive.kuso.gui.edit.model.SelectedMusicItem
import com.talvetra.molive.kuso.gui.edit.music.GlobalAudioPlayer
import com.talvetra.molive.kuso.gui.edit.musicrangebar.MusicRangeBar
import com.talvetra.molive.kuso.gui.edit.presenter.ChooseMusicPresenter
import com.talvetra.molive.kuso.gui.edit.wave.MusicWaveView
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.videodraft.view.videorangebar.RangeBarListener
import com.talvetra.molive.kuso.gui.videodraft.view.videorangebar.VideoRange
import java.io.File
import java.io.FileInputStream
import unnamed.DensityUtil
import unnamed.FileDownloadCache
import unnamed.FileUtils
import unnamed.AppLogger
import unnamed.NetworkUtils
import unnamed.StatusBarUtils
import unnamed.ToastUtils
import unnamed.ViewIds

class ChooseMusicActivity: BaseToolbarActivity(),ChooseMusicContract.View{
    companion object {
        /**
         * Sentinel ids compared against mSelectedItemId: ID_NONE_MUSIC marks the row prepended by
         * setMusicData, and ID_LOCAL_MUSIC is written onto any track that comes in through
         * setMusicItemData.
         */
        val ID_NONE_MUSIC:String = "NoneMusic"
        val ID_LOCAL_MUSIC:String = "LocalMusic"

    }

     /**
      * Together with mSelectedStartTime this is the chosen slice of the track, in the unit
      * returned by getAudioDuration, which is handed to the range bar as milliseconds;
      * initRangeSeekBar treats an end of 0 as unset and widens it to the full duration.
      */
     var mSelectedEndTime: Int = 0
     /**
      * File that playback reads: the cache file of a downloaded row, the path of a local track, or
      * null once the no-music row is clicked.
      */
     var mSelectedAudioPath: String? = null
     var mSelectedStartTime: Int = 0
    /**
     * Assigned only in setPresenter, which this class never calls itself; while it is null,
     * loadMusicData and the attach and detach hooks do nothing.
     */
    private var mPresenter: ChooseMusicContract.Presenter? = null
    private var mLinearLayoutManager: LinearLayoutManager? = null
    private var mChooseMusicAdapter: ChooseMusicAdapter? = null
    private var mMusicListModel: MusicListModel? = null
    /**
     * The player is shared through getInstance, so stopPlay is called before every new playAudio
     * to avoid overlapping tracks.
     */
    var mGlobalAudioPlayer:GlobalAudioPlayer? = GlobalAudioPlayer.getInstance()
    /**
     * Cache rooted in the music directory; isCached and getCacheFile decide whether a remote row
     * can play straight away or must be fetched first.
     */
    private var mDownloadHelper = FileDownloadCache(File(FileUtils.getMusicDir()))
    /**
     * Adapter position of the highlighted list row, or -1 when no row is highlighted, for example
     * after a local track is chosen; it is the target of the unselect payload.
     */
    private var mSelectedItemPosition = -1
     var mSelectedItemId:String? = null
    /**
     * Volume from 0 to 1, shown on the seek bar as 0 to 100; 0.3 becomes progress 30.
     */
    var mAudioVolume = 1.0f
     /**
      * When true, playback starts at volume 0 whatever mAudioVolume holds.
      */
     var isSilent = false
    private var mConstraintSet = ConstraintSet()
    private var mSelectedColor = 0
    /**
     * Payload sent with notifyItemChanged so the adapter only resets the old row's highlight
     * instead of running a full bind.
     */
    private val UNSELECTED_PAYLOAD = "unSelected"
    private var mSelectedLocalAudioName: String? = null
    /**
     * Kept open while playing because handlePlayAudio gives the player only this stream's file
     * descriptor; closeAudioStream releases it.
     */
    private var mAudioInputStream: FileInputStream? = null
    /**
     * The local range bar is reused for every local track, so its listener is registered once and
     * later picks only reset the bar's ranges.
     */
    private var mLocalRangeListenerAdded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_music)
        // The presenter instance is not kept here; mPresenter only becomes non-null through
        // setPresenter.
        ChooseMusicPresenter(this)

        // A missing extra or one of another type makes the cast yield null, so every field below
        // falls back: no path or id, volume 1.0, range 0 to 0.
        var selectedMusicItem = intent.getSerializableExtra("selectedMusicItem") as? SelectedMusicItem
        mSelectedAudioPath = selectedMusicItem?.selectedMusicPath
        mSelectedItemId = selectedMusicItem?.selectedMusicId
        mSelectedLocalAudioName = selectedMusicItem?.selectedLocalAudioName
        mAudioVolume = selectedMusicItem?.selectedMusicVolume?:1.0f
        mSelectedStartTime = selectedMusicItem?.selectedStartTime?: 0
        mSelectedEndTime = selectedMusicItem?.selectedEndTime?: 0

        mSelectedColor = resources.getColor(R.color.bg_ff10d8)
        // Views are set up before the first load, so the adapter exists when setMusicData checks
        // its item count.
        initViews()
        // A null offset asks for the first page; later pages pass the nextOffset of the last
        // model.
        loadMusicData(null)
    }

    override fun initStatusBar() {
        StatusBarUtils.setStatusBar(this,null)
        setStatusBarTheme(true)
    }

    override fun setPresenter(presenter: ChooseMusicContract.Presenter?) {
        mPresenter = presenter
    }

    private fun loadMusicData(offset: String?) {
        // Without a network only a toast is shown and no request is made, so scrolling to the
        // bottom offline just shows the toast again.
        if(!NetworkUtils.isNetworkAvailable()){
            ToastUtils.show(R.string.network_error)
            return
        }
        mPresenter?.loadMusicList(offset)
    }

    /**
     * The newest model replaces mMusicListModel, so paging always continues from the most recently
     * received page.
     */
    override fun setMusicData(musicListModel: MusicListModel?) {
        musicListModel?.let {
            mMusicListModel = it
            // An empty adapter means this is the first page, so the no-music row is inserted at
            // index 0; setData relies on it sitting at position 0 when it falls back to the
            // default selection.
            if(0 == mChooseMusicAdapter?.itemCount){
                var noneMusicItem = MusicItemModel()
                noneMusicItem.id = ID_NONE_MUSIC
                noneMusicItem.name = "视频原声"
                it.list?.add(0, noneMusicItem)
            }


            // When the page's list is null, addData returns and nothing is shown for that page.
            addData(it.list)
        }

    }

    /**
     * Switches the selection to a local track: the highlighted list row is reset through the
     * payload, the local entry is colored as selected, and the range is reset to the whole track.
     */
    override fun setMusicItemData(musicItemModel: MusicItemModel?) {
        if(mSelectedItemPosition >= 0) {
            mChooseMusicAdapter?.notifyItemChanged(mSelectedItemPosition, UNSELECTED_PAYLOAD)
        }
        findViewById<TextView>(ViewIds.localMusicTv)?.setTextColor(mSelectedColor)
        // All selection fields are cleared first, so a null model leaves nothing selected and
        // nothing new playing.
        mSelectedItemPosition = -1
        mSelectedItemId = null
        mSelectedAudioPath = null
        mSelectedLocalAudioName = null

        if(musicItemModel != null) {
            musicItemModel.id = ID_LOCAL_MUSIC
            mSelectedItemId = musicItemModel.id
            mSelectedAudioPath = musicItemModel.path
            mSelectedLocalAudioName = musicItemModel.title
            // A null player or duration becomes 0.
            var audioDuration = mGlobalAudioPlayer?.getAudioDuration(mSelectedAudioPath).let{
                it?:0
            }
            // A newly picked local track always starts with the full range; e.g. a 180000 ms file
            // gives 0 to 180000.
            mSelectedStartTime = 0
            mSelectedEndTime = audioDuration
            // Ranges from an earlier local pick are removed before the new one is added on layout.
            findViewById<MusicRangeBar>(ViewIds.localRangeSeekBar)?.clearAllRanges()
            findViewById<MusicRangeBar>(ViewIds.localRangeSeekBar)?.visibility = View.VISIBLE
            findViewById<MusicWaveView>(ViewIds.localWaveView)?.visibility = View.VISIBLE

            findViewById<MusicRangeBar>(ViewIds.localRangeSeekBar)?.run {
                if (!mLocalRangeListenerAdded) {
                mLocalRangeListenerAdded = true
                addRangeBarListener(object : RangeBarListener {
                    // Only the wave view follows the drag; the selection fields and playback
                    // change once the drag stops.
                    override fun onRangeMoving(videoRange: VideoRange?) {
                        var startTime = videoRange?.startTime ?: 0
                        var endTime = videoRange?.endTime ?: 0
                        this@ChooseMusicActivity.findViewById<MusicWaveView>(ViewIds.localWaveView)?.updateStartEndTime(startTime,endTime)

                    }

                    // Commits the dragged range and restarts playback on just that slice.
                    override fun onRangeMoveStopped(videoRange: VideoRange?) {
                        mSelectedStartTime = videoRange?.startTime?.toInt() ?: 0
                        mSelectedEndTime = videoRange?.endTime?.toInt() ?: 0
                        handlePlayAudio()
                    }

                    override fun onSelectedRangeSwitched(videoRange: VideoRange?) {
                    }


                })
                }

                // The range bar is filled only on the next layout pass, after it has become
                // visible and measured; the listener removes itself so it runs once per pick.
                viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
                    override fun onGlobalLayout() {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        setTotalVideoDurationInMs(audioDuration.toLong())
                        addRange(mSelectedStartTime.toLong(),mSelectedEndTime.toLong(),0f,false,true,0,audioDuration.toLong(),1)
                        this@ChooseMusicActivity.findViewById<MusicWaveView>(ViewIds.localWaveView)?.initData(mSelectedStartTime.toLong(), mSelectedEndTime.toLong(), audioDuration.toLong())

                    }

                })
            }
            // The whole file plays by path here; a byte-range slice is used only after the range
            // is moved.
            playAudio(musicItemModel.title)
            findViewById<MusicWaveView>(ViewIds.localWaveView)?.start()
        }

    }

    /**
     * Appends a page after the current items and notifies only the inserted span; e.g. with 21
     * items shown and 20 new ones, positions 21 to 40 are inserted.
     */
    private fun addData(list: ArrayList<MusicItemModel>?) {
        if (list == null) {
            return
        }
        mChooseMusicAdapter?.getItems()?.let {
            var insertStartPosition = it.size
            mChooseMusicAdapter?.addData(list)
            mChooseMusicAdapter?.notifyItemRangeInserted(insertStartPosition, list.size)
        }
    }

    private fun initViews() {
        mConstraintSet.clone(findViewById<ConstraintLayout>(ViewIds.rootLayout))
        findViewById<ImageView>(ViewIds.backBtn)?.setOnClickListener {
            finish()
        }
        findViewById<View>(ViewIds.bgRectange)?.run {
            var layoutParams  = this.getLayoutParams()
            // The background spans the screen height minus the status bar height.
            layoutParams.height = DensityUtil.getScreenHeight() - StatusBarUtils.getStatusBarHeight()
            this.setLayoutParams(layoutParams)
        }
        findViewById<MoliveRecyclerView>(ViewIds.recyclerView)?.run {
            (this.getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(false)
            mChooseMusicAdapter = ChooseMusicAdapter()
            this.adapter = mChooseMusicAdapter
            mLinearLayoutManager = LinearLayoutManager(this.context)
            this.layoutManager = mLinearLayoutManager
            // Reaching the last item loads the next page only while the last model reports
            // hasNext.
            addOnScrollListener(object : LastItemListener() {
                override fun onScrollToBottom() {
                    mMusicListModel?.let {
                        if(it.hasNext) {
                            loadMusicData(it.nextOffset)
                        }
                    }
                }
            })
        }
        findViewById<ImageView>(ViewIds.volumeBtn)?.run {
            // The initial icon, seek bar and isSilent follow the volume from the intent; exactly 0
            // counts as silent.
            if(mAudioVolume == 0f){
                isSilent = true
                setImageResource(R.drawable.choose_music_volume_silent_icon)
                this@ChooseMusicActivity.findViewById<SeekBar>(ViewIds.musicVolumeSeekBar)?.progress = 0
            } else{
                isSilent = false
                setImageResource(R.drawable.choose_music_volume_icon)
                this@ChooseMusicActivity.findViewById<SeekBar>(ViewIds.musicVolumeSeekBar)?.progress = (mAudioVolume * 100).toInt()
            }
            setOnClickListener {
                // Unmuting always restores full volume 1.0 and progress 100, not the level used
                // before muting.
                if(isSilent) {
                    isSilent = false
                    mAudioVolume = 1.0f
                    setImageResource(R.drawable.choose_music_volume_icon)
                    mGlobalAudioPlayer?.setVolume(mAudioVolume)
                    this@ChooseMusicActivity.findViewById<SeekBar>(ViewIds.musicVolumeSeekBar)?.progress = 100
                } else {
                    isSilent = true
                    mAudioVolume = 0f
                    setImageResource(R.drawable.choose_music_volume_silent_icon)
                    mGlobalAudioPlayer?.setVolume(mAudioVolume)
                    this@ChooseMusicActivity.findViewById<SeekBar>(ViewIds.musicVolumeSeekBar)?.progress = 0
                }
            }
        }
        findViewById<TextView>(ViewIds.localMusicTv)?.run {
            setOnClickListener {
                KusoGoto.startMusicLocalListActivity(this@ChooseMusicActivity)
            }
        }

        // If the incoming selection was a local track, its entry is highlighted and its name
        // shown, though the range views stay hidden until a track is picked again.
        if(mSelectedItemId == ID_LOCAL_MUSIC){
            findViewById<TextView>(ViewIds.localMusicTv)?.setTextColor(mSelectedColor)
            showMusicVolume(mSelectedLocalAudioName)
        } else {
            findViewById<TextView>(ViewIds.localMusicTv)?.setTextColor(Color.WHITE)
        }
        findViewById<SeekBar>(ViewIds.musicVolumeSeekBar)?.apply {
            setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Only user drags change the volume; setting progress in code, as the toggle
                    // does, does not come back through here. Progress 45 gives volume 0.45.
                    if(fromUser) {
                        val volume = progress / 100f
                        mGlobalAudioPlayer?.setVolume(volume)
                        mAudioVolume = volume
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                // The silent flag and icon are updated only when the drag ends, so dragging to 0
                // mutes playback at once but the icon switches on release.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    seekBar?.let {
                        if(it.progress == 0){
                            isSilent = true
                            this@ChooseMusicActivity.findViewById<ImageView>(ViewIds.volumeBtn)?.setImageResource(R.drawable.choose_music_volume_silent_icon)
                        }else {
                            isSilent = false
                            this@ChooseMusicActivity.findViewById<ImageView>(ViewIds.volumeBtn)?.setImageResource(R.drawable.choose_music_volume_icon)
                        }
                    }
                }

            })
        }
    }

    /**
     * Plays the whole selected file by path at the current volume, or at 0 when muted, and shows
     * the given name as the title.
     */
    private fun playAudio(musicItemName:String?= ""){
        mGlobalAudioPlayer?.stopPlay()
        mGlobalAudioPlayer?.playAudio(mSelectedAudioPath,if(isSilent) 0f else mAudioVolume)
        showMusicVolume(musicItemName)
    }

    /**
     * Plays only the selected slice by opening the file and handing its descriptor with a byte
     * offset and length to the player; the previous stream is closed first so only one stays open.
     * Any failure, such as a null or missing path, is printed and swallowed, leaving playback
     * stopped.
     */
    fun handlePlayAudio(){
        try {
            mGlobalAudioPlayer?.stopPlay()
            closeAudioStream()
            var file = File(mSelectedAudioPath)
            var inputStream = FileInputStream(file)
            mAudioInputStream = inputStream
            var fd = inputStream.fd
            var totalLength = file.length()
            var audioDuration = mGlobalAudioPlayer?.getAudioDuration(mSelectedAudioPath)?:0
            // Map the selected time range onto a byte range of the file
            var offset = (mSelectedStartTime.toDouble() * totalLength / audioDuration.toDouble()).toLong()
            // The byte range scales linearly with time; e.g. a 6,000,000 byte file lasting 180000
            // with range 30000 to 90000 gives offset 1,000,000 and length 2,000,000.
            var length = ((mSelectedEndTime-mSelectedStartTime) * totalLength.toDouble() / audioDuration.toDouble()).toLong()
            mGlobalAudioPlayer?.playAudio(fd,offset, length, if(isSilent) 0f else mAudioVolume)
        } catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Despite its name, this sets the title text that shows which music is chosen.
     */
    fun showMusicVolume(musicItemName:String?= ""){
        findViewById<TextView>(ViewIds.musicTitle)?.text = musicItemName
    }

    fun stopPlayAudio(){
        mGlobalAudioPlayer?.stopPlay()
    }

    /**
     * Close failures are only printed, and the field is cleared either way so the next call will
     * not close the same stream again.
     */
    private fun closeAudioStream() {
        try {
            mAudioInputStream?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mAudioInputStream = null
    }

    /**
     * Stops the local wave view and, when the highlighted row is still bound on screen, that row's
     * wave view; a row scrolled off screen has no holder and is skipped.
     */
    private fun stopWaveView() {
        findViewById<MusicWaveView>(ViewIds.localWaveView)?.stop()
        findViewById<MoliveRecyclerView>(ViewIds.recyclerView)?.findViewHolderForAdapterPosition(mSelectedItemPosition)?.let {
            it.itemView?.findViewById<MusicWaveView>(ViewIds.waveView)?.stop()
        }


    }

    override fun onDestroy() {
        // Playback is stopped before the stream is closed because the player was given that
        // stream's file descriptor.
        stopPlayAudio()
        closeAudioStream()
        stopWaveView()
        super.onDestroy()
    }

    /**
     * Every exit, including the back button, returns RESULT_OK with the current selection, so the
     * caller always receives the latest id, path, name, volume and range.
     */
    override fun finish() {
        var intent = Intent()
        var selectedMusicItem = SelectedMusicItem()
        selectedMusicItem.selectedMusicId = mSelectedItemId
        selectedMusicItem.selectedMusicVolume = mAudioVolume
        selectedMusicItem.selectedMusicPath = mSelectedAudioPath
        selectedMusicItem.selectedLocalAudioName = mSelectedLocalAudioName
        selectedMusicItem.selectedStartTime = mSelectedStartTime
        selectedMusicItem.selectedEndTime = mSelectedEndTime
        intent.putExtra("selectedMusicItem", selectedMusicItem)
        setResult(Activity.RESULT_OK, intent)
        super.finish()
        // Replaces the default exit animation with a slide toward the bottom, with no enter
        // animation for the screen underneath.
        overridePendingTransition(0,R.anim.activity_bottom_out)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The presenter is attached and detached with the window, so results arriving after detach
        // depend on how the presenter handles that.
        mPresenter?.attachView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mPresenter?.detachView()
    }

    /**
     * Rows are MusicItemModel entries; the first page has the no-music row at index 0.
     */
    inner class ChooseMusicAdapter() : BaseRecyclerAdapter<MusicItemModel>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return MusicItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_music_list, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as MusicItemHolder).setData(getItem(position), position)
        }




        /**
         * A partial bind checks only the first payload; an empty payload list falls back to a full
         * bind through setData.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            if(payloads.isEmpty()){
                onBindViewHolder(holder, position)
                return
            }
            if(payloads[0] == UNSELECTED_PAYLOAD){
                holder.itemView?.findViewById<TextView>(ViewIds.name)?.setTextColor(Color.WHITE)
                holder.itemView?.findViewById<MusicRangeBar>(ViewIds.rangeSeekBar)?.visibility = View.GONE
                holder.itemView?.findViewById<MusicWaveView>(ViewIds.waveView)?.visibility = View.GONE
                holder.itemView?.findViewById<MusicWaveView>(ViewIds.waveView)?.stop()

                // Clearing the selected flag lets setRangeSeekBar run again the next time this row
                // is chosen.
                holder.itemView?.findViewById<ConstraintLayout>(ViewIds.rootLayout)?.setSelected(false)
                holder.itemView?.findViewById<MusicRangeBar>(ViewIds.rangeSeekBar)?.clearAllRanges()

                // The item is read back by position to decide whether the download icon can be
                // cleared.
                var musicItem = mChooseMusicAdapter?.items?.let{
                    it[position]
                }

                musicItem?.let{
                    if(it.url!= null) {
                        // A row whose track is cached and not still downloading loses its selected
                        // icon; otherwise the icon is left as it was.
                        if (!mDownloadHelper.isDownloading(it.url!!) && mDownloadHelper.isCached(it.url!!))
                            holder.itemView?.findViewById<ImageView>(ViewIds.downloadStateIcon)?.setImageDrawable(null)
                    }
                }


            }

        }

        /**
         * Holders are recycled across positions, so every state set here has to be set again on
         * each bind.
         */
        internal inner class MusicItemHolder(itemView: View):RecyclerView.ViewHolder(itemView){
            /**
             * Guards against adding another range listener each time this holder is bound to a new
             * item.
             */
            private var mRangeListenerAdded = false
            fun setData(musicItem:MusicItemModel?,position:Int){
                musicItem?:return
                itemView.findViewById<TextView>(ViewIds.name)?.text = musicItem.name
                itemView.findViewById<ConstraintLayout>(ViewIds.itemMusicLayout)?.setOnClickListener(object :
                        View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Choosing the no-music row stops playback and clears the path, so the
                        // result carries no path; any other row is selected first and then
                        // downloaded or played from cache.
                        if(musicItem.id == ID_NONE_MUSIC){
                            stopPlayAudio()
                            setItemSelected(musicItem, position)
                            mSelectedAudioPath = null
                            showMusicVolume("视频原声")
                        } else {
                            setItemSelected(musicItem, position)
                            downloadMusic(musicItem, position)
                        }
                    }
                })
                if (!mRangeListenerAdded) {
                mRangeListenerAdded = true
                // The listener writes to the activity's shared range fields, so whichever row is
                // being dragged decides the slice that plays and is returned.
                itemView.findViewById<MusicRangeBar>(ViewIds.rangeSeekBar)?.addRangeBarListener(object : RangeBarListener {
                    override fun onRangeMoving(videoRange: VideoRange?) {
                        var startTime = videoRange?.startTime ?: 0
                        var endTime = videoRange?.endTime ?: 0
                        itemView.findViewById<MusicWaveView>(ViewIds.waveView)?.updateStartEndTime(startTime,
                                endTime)

                    }

                    override fun onRangeMoveStopped(videoRange: VideoRange?) {
                        mSelectedStartTime = videoRange?.startTime?.toInt() ?: 0
                        mSelectedEndTime = videoRange?.endTime?.toInt() ?: 0
                        handlePlayAudio()
                    }

                    override fun onSelectedRangeSwitched(videoRange: VideoRange?) {
                    }


                })
                }
                // The no-music row never shows a download icon.
                if(musicItem.id == ID_NONE_MUSIC){
                    itemView.findViewById<ImageView>(ViewIds.downloadStateIcon)?.visibility = View.GONE
                } else {
                    itemView.findViewById<ImageView>(ViewIds.downloadStateIcon)?.visibility = View.VISIBLE
                }
                // A cached track shows no icon, otherwise the download icon; the selected branch
                // below may replace this.
                if(hasDownload(musicItem)){
                    setDownloadStateIconState(State.None)
                } else {
                    setDownloadStateIconState(State.Download)
                }

                // While nothing is selected, the row being bound is highlighted and the selection
                // set to the no-music id at position 0, which matches only because setMusicData
                // put that row at index 0.
                if(mSelectedItemId == null){
                    mSelectedItemId = ID_NONE_MUSIC
                    mSelectedItemPosition = 0
                    itemView.findViewById<TextView>(ViewIds.name)?.setTextColor(mSelectedColor)
                    showMusicVolume("视频原声")
                    itemView?.findViewById<MusicWaveView>(ViewIds.waveView)?.visibility = View.GONE
                }else if(mSelectedItemId == musicItem.id){
                    mSelectedItemPosition = position
                    itemView.findViewById<TextView>(ViewIds.name)?.setTextColor(mSelectedColor)
                    setDownloadStateIconState(State.Selected)
                    showMusicVolume(musicItem?.name)

                    if(mSelectedItemId == ID_NONE_MUSIC) {
                        itemView.findViewById<MusicRangeBar>(ViewIds.rangeSeekBar)?.visibility = View.GONE
                        itemView?.findViewById<MusicWaveView>(ViewIds.waveView)?.visibility = View.GONE
                    } else {
                            initRangeSeekBar()
                    }

                }else{
                    itemView?.findViewById<MusicWaveView>(ViewIds.waveView)?.visibility = View.GONE

                    itemView.findViewById<TextView>(ViewIds.name)?.setTextColor(Color.WHITE)
                }

            }

            /**
             * Selecting the row that is already selected does nothing; otherwise the local entry's
             * views are hidden and stopped and the previous row is reset through the payload.
             */
            fun setItemSelected(musicItem: MusicItemModel?,position: Int){
                if(mSelectedItemId == musicItem?.id) {
                    return
                }
                findViewById<TextView>(ViewIds.localMusicTv)?.setTextColor(Color.WHITE)
                findViewById<MusicRangeBar>(ViewIds.localRangeSeekBar)?.visibility = View.GONE
                findViewById<MusicWaveView>(ViewIds.localWaveView)?.visibility = View.GONE
                findViewById<MusicWaveView>(ViewIds.localWaveView)?.stop()


                // With mSelectedItemPosition at -1, after a local pick, this notifies position -1.
                mChooseMusicAdapter?.notifyItemChanged(mSelectedItemPosition, UNSELECTED_PAYLOAD)

                mSelectedItemId = musicItem?.id
                mSelectedItemPosition = position
                itemView.findViewById<TextView>(ViewIds.name)?.setTextColor(mSelectedColor)
            }

            /**
             * Only the Selected state shows the range bar and wave view; the other states hide
             * both and differ only in their icon.
             */
            fun setDownloadStateIconState(state: State){
                when(state){
                    State.None -> {
                        itemView?.findViewById<ImageView>(ViewIds.downloadStateIcon)?.setImageDrawable(null)
                        itemView?.findViewById<MusicRangeBar>(ViewIds.rangeSeekBar)?.visibility = View.GONE
                        itemView?.findViewById<MusicWaveView>(ViewIds.waveView)?.visibility = View.GONE
                    }
                    State.Download ->{
                        itemView?.findViewById<ImageView>(ViewIds.downloadStateIcon)?.setImageResource(R.drawable.choose_music_download_icon)
                        itemView?.findViewById<MusicRangeBar>(ViewIds.rangeSeekBar)?.visibility = View.GONE
                        itemView?.findViewById<MusicWaveView>(ViewIds.waveView)?.visibility = View.GONE
                    }
                    State.Downloading ->{
                        itemView?.findViewById<ImageView>(ViewIds.downloadStateIcon)?.setImageResource(com.talvetra.molive.kuso.R.drawable.choose_music_downloading_icon)
                        itemView?.findViewById<MusicRangeBar>(ViewIds.rangeSeekBar)?.visibility = View.GONE
                        itemView?.findViewById<MusicWaveView>(ViewIds.waveView)?.visibility = View.GONE
                    }
                    State.Selected ->{
                        itemView?.findViewById<ImageView>(ViewIds.downloadStateIcon)?.setImageResource(R.drawable.choose_music_selected_icon)
                        itemView?.findViewById<MusicRangeBar>(ViewIds.rangeSeekBar)?.visibility = View.VISIBLE
                        itemView?.findViewById<MusicWaveView>(ViewIds.waveView)?.visibility = View.VISIBLE

                    }
                }
            }

            /**
             * Runs once per selection, using the root layout's selected flag as the guard; it
             * resets the range to the whole track and draws it after the bar is laid out.
             */
            fun setRangeSeekBar(){
                if (itemView?.findViewById<ConstraintLayout>(ViewIds.rootLayout)?.isSelected == false) {
                    itemView?.findViewById<ConstraintLayout>(ViewIds.rootLayout)?.isSelected = true
                    var audioDuration = mGlobalAudioPlayer?.getAudioDuration(mSelectedAudioPath) ?: 0
                    mSelectedStartTime = 0
                    mSelectedEndTime = audioDuration
                    itemView.findViewById<MusicRangeBar>(ViewIds.rangeSeekBar)?.run {
                        post(object : Runnable {
                            override fun run() {
                                setTotalVideoDurationInMs(audioDuration.toLong())
                                val videoRange = addRange(0, audioDuration.toLong(),0f,false,true,0,audioDuration.toLong(),1);
                                // The stored range is taken back from what addRange returned
                                // rather than the values passed in.
                                mSelectedStartTime = videoRange?.getStartTime()?.toInt() ?: 0
                                mSelectedEndTime = videoRange?.getEndTime()?.toInt() ?: 0
                                itemView?.findViewById<MusicWaveView>(ViewIds.waveView)?.initData(videoRange.startTime, videoRange.endTime, audioDuration.toLong())
                            }
                        })
                    }

                    }


                }

            /**
             * Used when the selected row is rebound, so it keeps the saved range instead of
             * resetting it, unlike setRangeSeekBar.
             */
            private fun initRangeSeekBar(){
                var audioDuration = mGlobalAudioPlayer?.getAudioDuration(mSelectedAudioPath)?:0
                // An end of 0 means no range was saved, such as a selection carried in from the
                // intent without times, so the whole track is used.
                if(mSelectedEndTime == 0){
                    mSelectedEndTime = audioDuration
                }
                itemView?.findViewById<MusicRangeBar>(ViewIds.rangeSeekBar)?.run {
                    post(object: Runnable {
                        override fun run() {
                            setTotalVideoDurationInMs(audioDuration.toLong())
                            // Clearing first keeps repeated rebinds from stacking ranges on the
                            // same bar.
                            clearAllRanges()
                            addRange(mSelectedStartTime.toLong(), mSelectedEndTime.toLong(), 0f, false, true, 0, audioDuration.toLong(), 1);
                            itemView?.findViewById<MusicWaveView>(ViewIds.waveView)?.initData(mSelectedStartTime.toLong(), mSelectedEndTime.toLong(), audioDuration.toLong());
                        }

                    })

                }


            }


            fun startWaveView(){
                itemView?.findViewById<MusicWaveView>(ViewIds.waveView)?.start()
            }

            /**
             * Rows without a URL or with an empty one are ignored; a cached track plays at once,
             * otherwise it is fetched with a spinning icon.
             */
            fun downloadMusic(musicItem: MusicItemModel?, position: Int){
                val url = musicItem?.url?: return
                if(TextUtils.isEmpty(url)) return
                // Nothing is played if the activity is already finishing.
                if(ChooseMusicActivity@mDownloadHelper.isCached(url)){
                    if(!ChooseMusicActivity@isFinishing) {

                        var cacheFile = ChooseMusicActivity@mDownloadHelper.getCacheFile(url)
                        ChooseMusicActivity@mSelectedAudioPath = cacheFile.path
                        setDownloadStateIconState(State.Selected)
                        setRangeSeekBar()
                        ChooseMusicActivity@handlePlayAudio()
                        startWaveView()
                        ChooseMusicActivity@showMusicVolume(musicItem?.name)
                    }
                } else {
                    var rotateAnim = AnimationUtils.loadAnimation(ChooseMusicActivity@ this@ChooseMusicActivity, R.anim.choose_music_progress_rotate)
                    var lin = LinearInterpolator()
                    rotateAnim.interpolator = lin
                    // The icon keeps spinning until the fetch calls back with success, failure or
                    // cancel.
                    itemView?.findViewById<ImageView>(ViewIds.downloadStateIcon)?.startAnimation(rotateAnim)
                    setDownloadStateIconState(State.Downloading)
                    ChooseMusicActivity@mDownloadHelper.fetch(url, object :FileDownloadCache.DownloadCallback{
                        override fun onSuccessed(url: String, localFile: File) {
                            itemView?.findViewById<ImageView>(ViewIds.downloadStateIcon)?.clearAnimation()
                            if(ChooseMusicActivity@isFinishing) {
                                return
                            }
                            // The download is applied only if this item is still the selection,
                            // since the user may have chosen another row during the fetch;
                            // otherwise the row just shows the cached state.
                            if(ChooseMusicActivity@mSelectedItemId == musicItem?.id) {
                                ChooseMusicActivity@mSelectedAudioPath = localFile.absolutePath
                                setDownloadStateIconState(State.Selected)
                                setRangeSeekBar()
                                ChooseMusicActivity@handlePlayAudio()
                                startWaveView()
                                ChooseMusicActivity@showMusicVolume(musicItem?.name)
                            } else {
                                setDownloadStateIconState(State.None)
                            }

                        }

                        // Failure and cancel only stop the spinner and log; the row keeps the
                        // downloading icon and stays selected with the previous path.
                        override fun onFailed(url: String) {
                            itemView?.findViewById<ImageView>(ViewIds.downloadStateIcon)?.clearAnimation()
                            AppLogger.warn("jdoe", "onFailed url = $url")
                        }

                        override fun onCanceled(url: String) {
                            itemView?.findViewById<ImageView>(ViewIds.downloadStateIcon)?.clearAnimation()
                            AppLogger.warn("jdoe", "onCanceled url = $url")
                        }

                        override fun inProgress(percent: Float) {

                        }

                    })
                }
            }

            /**
             * A null or empty URL counts as not downloaded, which is how the no-music row ends up
             * with the download icon state.
             */
            private fun hasDownload(musicItem: MusicItemModel?): Boolean {
                val url = musicItem?.url?: return false
                if(TextUtils.isEmpty(url)) return false
                return ChooseMusicActivity@mDownloadHelper.isCached(url)

            }


        }
    }

    /**
     * Icon and range-view states a row can show; only Selected reveals the range bar and wave
     * view.
     */
    enum class State {
        None,
        Download,
        Downloading,
        Selected

    }


}
