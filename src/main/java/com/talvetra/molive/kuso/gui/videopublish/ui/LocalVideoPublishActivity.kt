/*
 * Lets the user pick local images or a video and publish them, with an optional topic. Picked
 * images fill a three-column grid whose trailing cell, addHintModel, opens the picker again. On
 * the upload tap the images are copied into uploadList and sent one at a time through the
 * presenter. Each success callback stores the returned URL and advances the cursor, until publish
 * sends a JSON array of every URL together with the description and topic. A picked video skips
 * the grid: its size is read if missing, it is wrapped in OriginalData and handed to
 * VideoPublishActivity, and this screen finishes. The topic comes from TopicActivity or from
 * SettingsCache.topicData, which onDestroy clears.
 */
package com.talvetra.molive.kuso.gui.videopublish.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.ImageItemModel
import com.talvetra.molive.kuso.api.bean.OriginalData
import com.talvetra.molive.kuso.api.bean.UploadNormalModel
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.chooselocalvideo.bean.Video
import com.talvetra.molive.kuso.gui.edit.ui.VideoEditActivity
import com.talvetra.molive.kuso.gui.longimage.LongImageActivity
import com.talvetra.molive.kuso.gui.profile.event.ProfileRefreshEvent
import com.talvetra.molive.kuso.gui.topic.ui.TopicActivity
import com.talvetra.molive.kuso.gui.videodraft.VideoUtils
import com.talvetra.molive.kuso.gui.videopublish.contract.LocalVideoPublishContract
import com.talvetra.molive.kuso.gui.videopublish.presenter.LocalVideoPublishPresenter
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.extend.ImageItemListModel
import com.zhihu.matisse.extend.LocalImageModel
import com.zhihu.matisse.internal.entity.Item

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

import unnamed.CaptureStrategy
import unnamed.CheckStateListener
import unnamed.GlideImageEngine
import unnamed.ImageLoader
import unnamed.ImageResizeOption
import unnamed.Matisse
import unnamed.ViewIds
import unnamed.OnSelectedListener
import unnamed.PathUtils
import unnamed.SettingsCache
import unnamed.StatusBarUtils
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils

/**
 * mPresenter is assigned only in setPresenter. onCreate constructs LocalVideoPublishPresenter with
 * this view but keeps no reference to it, so upload and publish calls reach a presenter only
 * through that callback.
 */
class LocalVideoPublishActivity : BaseToolbarActivity(), LocalVideoPublishContract.View {
    private var mAdapter: LocalImageRecycleAdapter? = null
    private var mPresenter: LocalVideoPublishContract.Presenter? = null
    /**
     * Index into uploadList of the image being uploaded. Each upload tap and uploadOneImageFail
     * reset it to 0, so a retry starts again from the first image.
     */
    private var nowUploadCurosr = 0
    /**
     * Results arriving with this code are routed to onCutVideoBack; this class itself starts no
     * activity with it.
     */
    private val REQUEST_CODE_CUT_VIDEO: Int = 1000
    private val TAG = "LocalVideoPublishActivity"
    private lateinit var dialog: UploadImageLoadingDialog
    /**
     * Set by the dialog's cancel listener and cleared on each upload tap. It is checked only at
     * the start of uploadByCursor, so an upload already in flight still reports back, but no
     * further image is sent and publish is not reached.
     */
    private var cancelUpload = false
    /**
     * True once images have arrived from the picker, which switches toGetResource to the
     * image-only picker. It goes back to false when the grid holds nothing but the add cell.
     */
    private var isImageUploadType: Boolean = false
    /**
     * The single add cell instance; every contains and remove call on the adapter items tests
     * against this same object.
     */
    private val addHintModel = LocalImageModel()
    /**
     * Sent with publish; a topic result without the extra turns it into null.
     */
    private var topicId: String? = ""
    private var topicName: String? = ""

    override fun setPresenter(mPresenter: LocalVideoPublishContract.Presenter?) {
        this.mPresenter = mPresenter
    }

    companion object {
        private const val REQUEST_CODE_CHOOSE = 23
    }

    override fun initStatusBar() {
        StatusBarUtils.setTranslucent(this, null)
        setStatusBarTheme(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_local_video_publish)
        LocalVideoPublishPresenter(this)
        findViewById<ImageView>(ViewIds.cancel)?.setOnClickListener { finish() }
        initRecyclerView()
        // The dialog must exist before the upload tap, which shows it and later reports progress
        // on it.
        dialog = UploadImageLoadingDialog(this)
        dialog.setCancelUploadListener(object : UploadImageLoadingDialog.CancelUploadListener {
            override fun cancelUpload() {
                ToastUtils.show("已经取消上传")
                cancelUpload = true
            }
        })
        addHintModel.imageId = R.drawable.upload_image_add_icon
        // localUseType 1 makes the view holder draw imageId as a resource, hide delete and open
        // the picker on tap.
        addHintModel.localUseType = 1
        findViewById<TextView>(ViewIds.topic)?.setOnClickListener {
            var intent = Intent(it.context, TopicActivity::class.java)
            // Request code 1222 is handled by the first branch of parseDataDoNext.
            startActivityForResult(intent, 1222)
        }
        findViewById<TextView>(ViewIds.uploadIcon)?.setOnClickListener {
            // uploadList is rebuilt from the adapter items on every tap without the add cell. The
            // models are the adapter's own objects, so an imageUrl stored by an earlier attempt
            // stays on them.
            uploadList.clear()
            mAdapter?.items?.let { it1 ->
                uploadList.addAll(it1)
                uploadList.remove(addHintModel)
            }
            if (uploadList.isEmpty()) {
                ToastUtils.show("未选中任何文件")
                return@setOnClickListener
            }
            cancelUpload = false
            nowUploadCurosr = 0
            // The first upload is started before the dialog is shown; every later step is driven
            // by the presenter's callbacks.
            uploadByCursor()
            dialog.show()
        }
        // When launched with this flag, the launching intent itself is parsed as a picker result.
        // The screen can then open already filled with images, or forward a video straight on and
        // finish.
        if (intent.getBooleanExtra("just_start_activity_code", false)) {
            parseDataDoNext(REQUEST_CODE_CHOOSE, intent)
        }
        // This runs after any intent parsing, so a cached topic sets the topic fields and the
        // label shown at start.
        SettingsCache.topicData?.apply {
            this@LocalVideoPublishActivity.topicId = this.topicId
            this@LocalVideoPublishActivity.topicName = this.topicName
            this@LocalVideoPublishActivity.topicName?.let {
                val topicIt = findViewById<TextView>(ViewIds.topic)
                topicIt?.setText(it)
            }
        }
    }

    private fun initRecyclerView() {
        // Three columns; with at most nine cells this gives three rows.
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.setLayoutManager(GridLayoutManager(this, 3))
        mAdapter = LocalImageRecycleAdapter(this)
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.setAdapter(mAdapter)
        addHintModel()
        mAdapter?.notifyDataSetChanged()
    }


    private fun addHintModel() {
        // The add cell is appended only while fewer than nine items exist. For example, eight
        // images give nine cells ending with the add cell, while nine images leave no add cell.
        var size = mAdapter?.items?.size ?: 0
        if (size < 9) {
            mAdapter?.items?.add(addHintModel)
        }
    }

    private var uploadList: ArrayList<LocalImageModel> = ArrayList()

    @SuppressLint("LongLogTag")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results are ignored for every request code, so backing out of the topic picker
        // keeps the current topic.
        if (resultCode != RESULT_OK) {
            return
        }
        parseDataDoNext(requestCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the cached topic so a later opening of this screen starts without it.
        SettingsCache.topicData = null
    }

    private fun parseDataDoNext(requestCode: Int, data: Intent?) {
        when (requestCode) {
            1222 -> {
                data?.apply {
                    // If the extras are missing, both topic fields become null and the label is
                    // set with null.
                    topicId = this.getStringExtra("TOPIC_ID_KEY_TYPE")
                    topicName = this.getStringExtra("TOPIC_NAME_KEY_TYPE")
                    val topicIt = findViewById<TextView>(ViewIds.topic)
                    topicIt?.setText(topicName)
                }
            }
            REQUEST_CODE_CUT_VIDEO -> {
                onCutVideoBack(data)
            }
            REQUEST_CODE_CHOOSE -> {
                data?.let {
                    // The presence of an original item selects the video path. Without it the
                    // result is read as an image list.
                    val serializable = it.extras.get("extra_result_original_item") as? Item
                    if (serializable == null) {
                        isImageUploadType = true
                        // The add cell is removed before appending, so after addHintModel() it is
                        // again the last cell, or absent once nine items exist.
                        mAdapter?.items?.remove(addHintModel)
                        val result = it.extras?.get("extra_result_selection_image_list")
                        if (result is ImageItemListModel) {
                            var list = result.mList
                            list?.apply {
                                mAdapter?.items?.addAll(this)
                            }
                        }
                        addHintModel()
                        mAdapter?.notifyDataSetChanged()
                        return
                    }
                    isImageUploadType = false
                    //如果视频没有宽高就去获取
                    if (serializable.g == 0 || serializable.f == 0) {
                        // Without a uri the size cannot be probed, so the video is rejected.
                        if (serializable.c == null) {
                            ToastUtils.show("该视频暂时无法编辑")
                            return
                        }
                        // A frame is decoded and its width and height are written back into the
                        // item, standing in for the missing size.
                        val mmr = MediaMetadataRetriever()
                        try {
                            mmr.setDataSource(this, serializable.c)
                            val bmp = mmr.frameAtTime
                            serializable.f = bmp.width
                            serializable.g = bmp.height
                            if (serializable.g == 0 || serializable.f == 0) {
                                ToastUtils.show("该视频暂时无法编辑")
                                return
                            }
                        } catch (e: Exception) {
                            ToastUtils.show("该视频暂时无法编辑")
                            // Unlike the plain returns, return@let leaves only the let block, so
                            // the check at the end of this branch still runs.
                            return@let
                        } finally {
                            // Runs on every exit from the try, including the early returns, so the
                            // retriever is always released.
                            mmr.release()
                        }
                    }
                    val originalData = OriginalData()
                    originalData.originalId = "-1"
                    originalData.w = serializable.f
                    originalData.h = serializable.g
                    originalData.duration = serializable.e
                    originalData.thumb = ""
                    // The source path is resolved from the item's uri by PathUtils and must pass
                    // VideoUtils.isValidFile before anything is started.
                    originalData.srcUri = PathUtils.getPath(this, serializable.a())
                    originalData.isCut = false
                    if (!VideoUtils.isValidFile(originalData.srcUri)) {
                        ToastUtils.show("该视频暂时无法编辑")
                        return
                    }
                    startActivity(Intent(this@LocalVideoPublishActivity, VideoPublishActivity::class.java).apply {
                        putExtra("path", originalData.srcUri)
                        putExtra("originalData", originalData)
                    }
                    )
                    // The video branch finishes this screen, so back from the publish screen does
                    // not return here.
                    finish()
                }
                // Reached after the video branch or a failed probe, since the image branch returns
                // earlier. A grid holding only the add cell resets the picker to all media types.
                if (mAdapter?.items?.size == 1 && mAdapter?.items?.contains(addHintModel) == true) {
                    isImageUploadType = false
                }
            }
        }
    }

    /**
     * Drives the upload chain one step at a time: it either uploads the image at the cursor or,
     * once the cursor has passed the last index, checks the results. With three images, indexes 0,
     * 1 and 2 are uploaded in turn. After the third success the cursor is 3, which exceeds 2. Then
     * any image without a URL routes to the failure path, otherwise publish runs.
     */
    private fun uploadByCursor() {
        if (cancelUpload) return
        if (nowUploadCurosr > uploadList.size - 1) {
            for (model in uploadList) {
                if (StringUtils.isEmpty(model.imageUrl)) {
                    uploadOneImageFail()
                    return
                }
            }
            publish()
        } else {
            if (uploadList.size > nowUploadCurosr) {
                val localImageModel = uploadList[nowUploadCurosr]
                uploadOneImage(localImageModel)
            }
        }
    }

    private fun publish() {
        // The description is null if the text field is absent; topicId may also be empty or null.
        mPresenter?.publishImage(getUploadRequestJson(), findViewById<EditText>(ViewIds.videoDesc)?.text?.toString(),topicId)
    }

    /**
     * Builds one object per uploaded image in uploadList order, for example
     * [{"img":url,"type":t,"w":w,"h":h}].
     */
    private fun getUploadRequestJson(): String {
        val array = JSONArray()
        uploadList.forEach {
            val jo = JSONObject()
            jo.put("img", it.imageUrl)
            jo.put("type", it.type)
            jo.put("w",it.w)
            jo.put("h",it.h)
            array.put(jo)
        }
        return array.toString()
    }

    private fun uploadOneImage(localImageModel: LocalImageModel?) {
        localImageModel?.apply {
            // The result comes back through uploadOneImageSuccess or uploadOneImageFail, which
            // continue or stop the chain.
            mPresenter?.uploadImage(this.path, this.type)
        }
    }

    override fun publishSuccess() {
        // ProfileRefreshEvent is dispatched before the dialog is dismissed and the screen closes.
        NotifyDispatcher.dispatch(ProfileRefreshEvent())
        dialog.dismiss()
        finish()
    }

    override fun publishFail() {
        // Only the dialog is closed. A new upload tap rebuilds uploadList and starts again from
        // index 0.
        dialog.dismiss()
    }

    /**
     * Resets the cursor but leaves cancelUpload and the stored URLs untouched.
     */
    override fun uploadOneImageFail() {
        ToastUtils.show("上传失败请重试")
        dialog.dismiss()
        nowUploadCurosr = 0
    }

    override fun uploadOneImageSuccess(model: UploadNormalModel?) {
        // The cursor advances even when the model is null. Its image then keeps a null imageUrl,
        // which the final check in uploadByCursor turns into a failure.
        if (uploadList.size > nowUploadCurosr) {
            uploadList[nowUploadCurosr].imageUrl = model?.url
        }
        nowUploadCurosr += 1
        // The dialog shows the number of images done so far against the total, for example 2 of 3.
        dialog.setProgress(nowUploadCurosr, uploadList.size)
        uploadByCursor()
    }

    private fun onCutVideoBack(data: Intent?) {
        data?.let {
            if (it.getBooleanExtra("key_cut_video_result", false)) {
                // The cast assumes a Video is present whenever the success flag is true.
                val video: Video = it.getSerializableExtra("key_cut_video") as Video
                val cutVideoFile = File(video.path)
                if (cutVideoFile.exists()) {
                    // An existing cut file goes on to VideoEditActivity with id "-1", and this
                    // screen finishes.
                    VideoEditActivity.startSelf(this, "-1", video)
                    finish()
                } else {
                    ToastUtils.show(R.string.moment_cut_file_not_exists)
                }
            } else {
                ToastUtils.show(R.string.moment_cut_failed)
            }

        }
    }

    /**
     * Called after a delete. It resets the picker mode when only the add cell remains, then
     * redraws the whole grid.
     */
    fun notifyDataecord() {
        if (mAdapter?.items?.size == 1 && mAdapter?.items?.contains(addHintModel) == true) {
            isImageUploadType = false
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * The size includes the add cell. For example, three images plus the add cell give 10 - 4 = 6,
     * and an empty grid with only the add cell gives 9.
     */
    private fun getImageMaxSelectNum(): Int {
        var size = mAdapter?.items?.size ?: 0
        return 10 - size
    }


    @SuppressLint("LongLogTag")
    private fun toGetResource() {
        if (isImageUploadType) {
            // In image mode only images can be chosen. Both branches return to onActivityResult
            // with REQUEST_CODE_CHOOSE.
            Matisse.from(this)
                .choose(MimeType.ofImage(), true)
                .countable(true)
                .originalEnable(false)
                .capture(CaptureStrategy(true, "com.talvetra.molive.kuso.gui.videopublish.fileprovider"))
                .maxSelectable(getImageMaxSelectNum())
                .addFilter(ImageResizeOption(100, 100, 10 * 1024 * 1024))
                .orientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(GlideImageEngine())
                .setOnSelectedListener(object : OnSelectedListener {
                    // The selection and check listeners only log; the chosen items are read from
                    // the activity result.
                    override fun onSelected(uriList: List<Uri?>, pathList: List<String?>) {
                        Log.d(TAG, "onSelected: pathList=$pathList")
                    }
                })
                .showSingleMediaType(true)
                .gridExpectedSize(3)
                .maxOriginalSize(10)
                .setOnCheckedListener(object : CheckStateListener {
                    override fun onCheck(isChecked: Boolean) {
                        Log.d(TAG, "onCheck: isChecked=$isChecked")
                    }
                })
                .autoHideToolbarOnSingleTap(true)
                .forResult(REQUEST_CODE_CHOOSE)
        } else {
            // Before any image is in the grid, all media types are offered, so a video can be
            // chosen.
            Matisse.from(this)
                .choose(MimeType.ofAll(), true)
                .countable(true)
                .originalEnable(false)
                .capture(CaptureStrategy(true, "com.talvetra.molive.kuso.gui.videopublish.fileprovider"))
                .maxSelectable(getImageMaxSelectNum())
                .addFilter(ImageResizeOption(100, 100, 10 * 1024 * 1024))
                .gridExpectedSize(3)
                .orientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(GlideImageEngine())
                .setOnSelectedListener(object : OnSelectedListener {
                    override fun onSelected(uriList: List<Uri?>, pathList: List<String?>) {
                        Log.d(TAG, "onSelected: pathList=$pathList")
                    }
                })
                .showSingleMediaType(true)
                .maxOriginalSize(10)
                .setOnCheckedListener(object : CheckStateListener {
                    override fun onCheck(isChecked: Boolean) {
                        Log.d(TAG, "onCheck: isChecked=$isChecked")
                    }
                })
                .autoHideToolbarOnSingleTap(true)
                .forResult(REQUEST_CODE_CHOOSE)
        }

    }


    /**
     * An inner class, so its holders can reach mAdapter, addHintModel, notifyDataecord and
     * toGetResource of the activity.
     */
    inner class LocalImageRecycleAdapter(private val mContext: Context) :
        BaseRecyclerAdapter<LocalImageModel>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_local_select_image_recycle_item, parent, false)
            return SearchUserItemViewHolder(mContext, view)

        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as SearchUserItemViewHolder).setData(getItem(position))
        }

        inner class SearchUserItemViewHolder(var context: Context, itemView: View) :
            RecyclerView.ViewHolder(itemView), View.OnClickListener {
            /**
             * True when this holder shows the add cell; it decides whether a tap opens the picker
             * or the preview.
             */
            private var isAddView = false
            private var mItem: LocalImageModel? = null

            init {
                itemView.findViewById<ImageView>(ViewIds.imageItem)?.setOnClickListener(this)
                itemView.findViewById<ImageView>(ViewIds.delete)?.setOnClickListener(this)
            }

            @SuppressLint("LongLogTag")
            fun setData(item: LocalImageModel?) {
                this.mItem = item
                mItem?.apply {
                    // localUseType 0 is a picked image: it is loaded from its path with rounded
                    // corners and the delete icon is shown. Any other value draws imageId as a
                    // resource.
                    if (this.localUseType == 0) {
                        itemView.findViewById<ImageView>(ViewIds.delete).visibility = View.VISIBLE
                        ImageLoader.loadRoundedUrl(mContext, this.path, itemView.findViewById<ImageView>(ViewIds.imageItem), 4)
                        isAddView = false
                    } else {
                        isAddView = true
                        itemView.findViewById<ImageView>(ViewIds.delete).visibility = View.GONE
                        ImageLoader.loadRoundedResource(mContext, this.imageId, itemView.findViewById<ImageView>(ViewIds.imageItem), 4)
                    }
                }
            }

            override fun onClick(v: View) {
                when (v.id) {
                    R.id.delete -> {
                        mItem?.let {
                            // With nine images and no add cell, the add cell is appended before
                            // the removal. For example, nine images become ten entries, then nine
                            // with the add cell last.
                            if (mAdapter?.items?.size == 9 && mAdapter?.items?.contains(addHintModel) == false) {
                                mAdapter?.items?.add(addHintModel)
                            }
                            mAdapter?.items?.remove(mItem)
                            notifyDataecord()
                        }
                    }
                    R.id.imageItem -> {
                        if (isAddView) {
                            toGetResource()
                        } else {
                            previewImage()
                        }
                    }
                }
            }

            /**
             * Gathers, for each image, its path, type, size and the on-screen bounds of its cell,
             * and hands them to LongImageActivity with the tapped position. The add cell is always
             * last, so image indexes match adapter positions.
             */
            private fun previewImage() {
                val imageList = ArrayList<ImageView>()
                val list = ArrayList<ImageItemModel>()
                val localList = ArrayList<LocalImageModel>()
                mAdapter?.items?.let {
                    if (it.isEmpty()) {
                        return
                    }
                }
                localList.clear()
                localList.addAll(mAdapter?.items!!)
                localList.remove(addHintModel)
                for (i in 0..localList.size) {
                    (findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.findViewHolderForAdapterPosition(this.position) as? SearchUserItemViewHolder)?.let {
                        it.itemView?.apply {
                            findViewById<ImageView>(ViewIds.imageItem)?.apply {
                                imageList.add(this)
                            }
                        }
                    }
                }
                for (index in 0..(localList.size - 1)) {
                    val item = localList[index]
                    // Cells whose holder is not currently bound give a null view, leaving their
                    // origin and size at 0.
                    val itemImage = (findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.findViewHolderForAdapterPosition(index) as? SearchUserItemViewHolder)
                        ?.itemView?.findViewById<ImageView>(ViewIds.imageItem)
                    var loc = IntArray(2)
                    itemImage?.getLocationOnScreen(loc)
                    val imageItem = ImageItemModel()
                    imageItem.path = item.path
                    imageItem.type = item.type
                    imageItem.originLeft = loc[0]
                    imageItem.originTop = loc[1]
                    imageItem.imageWidth = item.w
                    imageItem.imageHeight = item.h
                    imageItem.originWidth = itemImage?.width ?: 0
                    imageItem.originHeight = itemImage?.height ?: 0
                    list.add(imageItem)
                }
                var intent = Intent(context, LongImageActivity::class.java)
                intent.putExtra("imageItemModelList", list)
                intent.putExtra("position", this.position)
                context.startActivity(intent)
                // Passing 0 for both animations disables the default window transition when the
                // preview opens.
                this@LocalVideoPublishActivity.overridePendingTransition(0, 0)
            }
        }


    }

}
