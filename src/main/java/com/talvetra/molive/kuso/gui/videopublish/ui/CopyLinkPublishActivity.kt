/*
 * Shows media resolved from a pasted link and publishes it as a video or an image post. The media
 * arrives as a CopyLinkRequestModel in the launch intent. onCreate wires the click handlers,
 * builds the image grid, fills in any cached topic, then hands the model to initCopyLinkData.
 * initCopyLinkData sets uploadType, which decides whether the upload button goes to publishVideo
 * (through UploadVideoManager) or to publishImage (through the presenter, with JSON built from the
 * grid's items). A topic chosen in TopicActivity comes back through onActivityResult. The inner
 * adapter shows thumbnails, lets items be removed and opens a full-screen preview.
 */
package com.talvetra.molive.kuso.gui.videopublish.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.ImageItemModel
import com.talvetra.molive.kuso.api.bean.OriginalData
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.longimage.LongImageActivity
import com.talvetra.molive.kuso.gui.topic.ui.TopicActivity
import com.talvetra.molive.kuso.gui.videoplay.VideoPlayActivity
import com.talvetra.molive.kuso.gui.videopublish.contract.CopyLinkPublishContract
import com.talvetra.molive.kuso.gui.videopublish.model.CopyLinkRequestModel
import com.talvetra.molive.kuso.gui.videopublish.presenter.CopyLinkPublishPresenter
import com.talvetra.molive.kuso.gui.videopublish.upload.UploadVideoManager
import com.zhihu.matisse.extend.LocalImageModel

import org.json.JSONArray
import org.json.JSONObject

import unnamed.AppSession
import com.talvetra.mmutil.StringUtils
import unnamed.KeyboardUtils
import unnamed.ToastUtils
import unnamed.ImageLoader
import unnamed.SettingsCache
import unnamed.StatusBarUtils

//复制地址上传
class CopyLinkPublishActivity : BaseToolbarActivity(), CopyLinkPublishContract.View {
    /**
     * Set only through setPresenter; onCreate builds the presenter with this view but keeps no
     * reference itself, so every mPresenter call is skipped while this is null.
     */
    private var mPresenter: CopyLinkPublishContract.Presenter? = null
    private var mAdapter: LocalImageRecycleAdapter? = null
    private var originalData: OriginalData? = null
    /**
     * Copied from the model's type in initCopyLinkData; it stays 0 when no model arrives, and then
     * the upload button reaches neither publish path.
     */
    private var uploadType: Int = 0 // 1:单个视频    2:图片
    /**
     * Set only when a type-1 model has exactly one resource; its url is what publishVideo uploads
     * and what the cover tap plays.
     */
    private var videoPublishModel: CopyLinkRequestModel.CopyLinkItemModel? = null
    /**
     * Starts from the SettingsCache topic and is overwritten by the topic picker's result; both
     * publish paths send it.
     */
    private var topicId: String? = ""
    private var topicName: String? = ""
    /**
     * Rebuilt from the adapter on each upload click, so thumbnails deleted from the grid are left
     * out of the request.
     */
    private var uploadList: ArrayList<LocalImageModel> = arrayListOf()

    //来源类型
    var sourceType = ""
    //来源Url
    var sourceUrl = ""

    override fun setPresenter(presenter: CopyLinkPublishContract.Presenter?) {
        this.mPresenter = presenter
    }

    override fun initStatusBar() {
        StatusBarUtils.setStatusBar(this, null)
        setStatusBarTheme(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_copy_link_publish)
        CopyLinkPublishPresenter(this)
        (findViewById(R.id.cancel) as ImageView?)?.setOnClickListener {
            (findViewById(R.id.videoDesc) as EditText).isFocusable = false
            (findViewById(R.id.videoDesc) as EditText).isFocusableInTouchMode = false
            (findViewById(R.id.videoDesc) as EditText).clearFocus()
            // Focus is taken off the description box above before the keyboard is hidden and the
            // screen closes.
            KeyboardUtils.hideKeyboard(this@CopyLinkPublishActivity)
            finish()
        }
        initRecyclerView()

        (findViewById(R.id.topic) as TextView?)?.apply {
            setOnClickListener {
                val intent = Intent(context, TopicActivity::class.java)
                // 1222 is the request code that parseDataDoNext matches to read the topic id and
                // name.
                this@CopyLinkPublishActivity.startActivityForResult(intent, 1222)
            }
        }
        (findViewById(R.id.videoImage) as ImageView?)?.setOnClickListener {
            // Both values are set only by the type-1 branch of initCopyLinkData, so tapping the
            // cover does nothing for image posts.
            if (null != originalData && null != videoPublishModel) {
                val intent = Intent(this@CopyLinkPublishActivity, VideoPlayActivity::class.java)
                intent.putExtra("originalId", originalData!!.originalId)
                intent.putExtra("w", originalData!!.w)
                intent.putExtra("h", originalData!!.h)
                intent.putExtra("srcUri", videoPublishModel!!.url)
                startActivity(intent)
            }
        }

        (findViewById(R.id.uploadIcon) as TextView?)?.setOnClickListener {
            uploadList.clear()
            mAdapter?.getItems()?.let {
                uploadList.addAll(it)
            }
            // The toast does not stop the dispatch below; each publish method checks its own input
            // again.
            if (uploadList.isEmpty() && videoPublishModel == null) {
                ToastUtils.show("暂无上传信息")
            }
            when (uploadType) {
                1 -> {
                    //视频发布
                    publishVideo()
                }
                2 -> {
                    //图片发布
                    publishImage()
                }
                else -> {

                }
            }
        }
        // A topic cached in SettingsCache pre-fills the label; onDestroy clears that cache.
        val model = SettingsCache.topicData
        if (null != model) {
            topicId = model.topicId
            topicName = model.topicName
            if (null != topicName) {
                (findViewById(R.id.topic) as TextView?)?.text = topicName
            }
        }
        val bundle = intent.extras
        // The extra is read with as?, so an extra of another type gives null and the same toast as
        // a missing one.
        val copyLinkModel = if (bundle != null) bundle.get("copy_link_model_bundle") as? CopyLinkRequestModel else null

        if (copyLinkModel != null) {
            val bean = copyLinkModel
            // Only a non-null, empty resources list shows the toast; a null list passes silently
            // here.
            if (null != bean.resources && bean.resources!!.isEmpty()) {
                ToastUtils.show("抓取失败")
            }
        } else {
            ToastUtils.show("抓取失败")
        }

        // Without a model uploadType stays 0 and every media view keeps its layout default.
        if (copyLinkModel != null) {
            initCopyLinkData(copyLinkModel)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the cached topic stops the next launch of this screen from pre-filling it.
        SettingsCache.topicData = null
    }

    private fun initCopyLinkData(model: CopyLinkRequestModel) {
        // Type 1 shows the cover and play button, and type 2 shows the grid; any other value hides
        // all three.
        uploadType = model.type
        (findViewById(R.id.videoImage) as ImageView).visibility = if (model.type == 1) View.VISIBLE else View.GONE
        (findViewById(R.id.playBtn) as ImageView).visibility = if (model.type == 1) View.VISIBLE else View.GONE
        (findViewById(R.id.recycleView) as MoliveRecyclerView).visibility = if (model.type == 2) View.VISIBLE else View.GONE
        sourceType = model.sourceType
        sourceUrl = model.sourceUrl
        when (model.type) {
            1 -> {
                // Exactly one resource is required; a list of two leaves videoPublishModel null,
                // so publishVideo only toasts and closes.
                if (null != model.resources && model.resources!!.size == 1) {
                    val model = model.resources!![0]
                    videoPublishModel = model
                    originalData = OriginalData()
                    // The fixed id "-2" and isCut flag travel with originalData into the upload
                    // call, and the id also goes into the preview intent.
                    originalData?.originalId = "-2"
                    originalData?.w = model!!.width
                    originalData?.h = model!!.height
                    // The thumbnail field holds the video url itself.
                    originalData?.thumb = model!!.url
                    originalData?.isCut = true
                    // The cover uses videoPic when it is non-empty and falls back to the video url
                    // otherwise.
                    if (!StringUtils.isEmpty(model.videoPic)) {
                        ImageLoader.loadRoundedUrl10(this, model.videoPic, findViewById(R.id.videoImage) as ImageView)
                    } else {
                        ImageLoader.loadRoundedUrl10(this, model.url, findViewById(R.id.videoImage) as ImageView)
                    }
                }
            }
            2 -> {
                if (null != model.resources) {
                    // Each resource becomes one LocalImageModel carrying its url, size and type,
                    // so three resources give three grid cells.
                    val list = arrayListOf<LocalImageModel>()
                    for (bean in model.resources!!) {
                        val item = LocalImageModel()
                        item.imageUrl = bean!!.url
                        item.w = bean!!.width
                        item.h = bean!!.height
                        item.type = bean!!.type
                        list.add(item)
                    }
                    // The items are appended straight into the adapter's own list; this runs
                    // inside onCreate, before the grid's first layout.
                    mAdapter?.getItems()?.addAll(list)
                }
            }
        }
    }

    private fun initRecyclerView() {
        (findViewById(R.id.recycleView) as MoliveRecyclerView?)?.layoutManager = GridLayoutManager(this, 3)
        mAdapter = LocalImageRecycleAdapter(this)
        (findViewById(R.id.recycleView) as MoliveRecyclerView?)?.adapter = mAdapter
        mAdapter?.notifyDataSetChanged()
    }

    @SuppressLint("LongLogTag")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed pick leaves the current topic unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        parseDataDoNext(requestCode, data)
    }

    private fun parseDataDoNext(requestCode: Int, data: Intent?) {
        // Only the topic picker's result is handled; any other request code is ignored.
        if (requestCode == 1222 && data != null) {
            topicId = data.getStringExtra("TOPIC_ID_KEY_TYPE")
            topicName = data.getStringExtra("TOPIC_NAME_KEY_TYPE")
            (findViewById(R.id.topic) as TextView?)?.text = topicName
            return
        }
    }

    private fun publishImage() {
        // This guard is reached when no images were parsed or every thumbnail was deleted.
        if (uploadList.isEmpty()) {
            ToastUtils.show("未解析出文件")
            return
        }
        // The description may be null if the view is absent; the screen closes as soon as the
        // request is handed off, without waiting for publishSuccess or publishFail.
        mPresenter?.publishImage(sourceType, sourceUrl, getUploadRequestJson(), (findViewById(R.id.videoDesc) as EditText?)?.text?.toString(), topicId)
        finish()
    }

    private fun publishVideo() {
        if (videoPublishModel == null) {
            ToastUtils.show("未解析出文件")
        }
        // The upload starts only when the url and the session token are non-empty and originalData
        // exists; otherwise the screen still closes with nothing sent.
        videoPublishModel?.let { videoMode ->
            if (!StringUtils.isEmpty(videoMode.url)
                    && !StringUtils.isEmpty(AppSession.getToken())
                    && null != originalData) {
                // The description is trimmed, and the width and height are sent as strings.
                UploadVideoManager.getInstance().opusAddWithCopyUrl(sourceType, sourceUrl, videoMode.url, (findViewById(R.id.videoDesc) as EditText).text.trim().toString(), AppSession.getToken(), originalData,
                        videoMode.width.toString(), videoMode.height.toString(), topicId, null)
            }
        }
        finish()
    }

    /**
     * Builds one JSON object per item with the keys img, type, w and h; two images give an array
     * of two such objects, returned as a single string.
     */
    private fun getUploadRequestJson(): String {
        val jsonArray = JSONArray()
        uploadList.forEach {
            val json = JSONObject()
            json.put("img", it.imageUrl)
            json.put("type", it.type)
            json.put("w", it.w)
            json.put("h", it.h)
            jsonArray.put(json)
        }
        return jsonArray.toString()
    }

    /**
     * Declared inner so its holders can reach mAdapter and the activity's grid view.
     */
    inner class LocalImageRecycleAdapter(private val mContext: Context) : BaseRecyclerAdapter<LocalImageModel>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_local_select_image_recycle_item, parent, false)
            return SearchUserItemViewHolder(mContext, view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as SearchUserItemViewHolder).setData(getItem(position))
        }

        /**
         * One listener handles taps on both the delete icon and the image.
         */
        inner class SearchUserItemViewHolder(var context: Context, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

            private var mItem: LocalImageModel? = null
            private var isAddView: Boolean = false

            init {
                (itemView.findViewById(R.id.imageItem) as ImageView?)?.setOnClickListener(this)
                (itemView.findViewById(R.id.delete) as ImageView?)?.setOnClickListener(this)
            }

            @SuppressLint("LongLogTag")
            fun setData(item: LocalImageModel?) {
                mItem = item
                // A null item leaves the holder's previous views as they were.
                item?.let {
                    (itemView.findViewById(R.id.delete) as ImageView).visibility = View.VISIBLE
                    ImageLoader.loadRoundedBitmapUrl(mContext, item.imageUrl, itemView.findViewById(R.id.imageItem) as ImageView?, 4)
                    isAddView = false
                }
            }

            override fun onClick(v: View) {
                when (v.id) {
                    R.id.delete -> {
                        if (mItem != null) {
                            // The item is removed by identity from the adapter's list and the grid
                            // is redrawn; the next upload click picks up the change through
                            // uploadList.
                            mAdapter?.items?.remove(mItem)
                            mAdapter?.notifyDataSetChanged()
                        }
                    }
                    R.id.imageItem -> {
                        previewImage()
                    }
                }
            }

            /**
             * Collects the on-screen ImageViews and their screen positions for each item, so
             * LongImageActivity can open each image from where its thumbnail sits.
             */
            private fun previewImage() {
                val imageList = arrayListOf<ImageView>()
                val models = arrayListOf<ImageItemModel>()
                val localImageModelList = arrayListOf<LocalImageModel>()

                if (mAdapter?.items != null && (mAdapter?.items?.isEmpty())!!) {
                    return
                }
                localImageModelList.clear()
                localImageModelList.addAll(mAdapter?.items!!)
                val initSize = localImageModelList.size
                for (i in 0 until initSize) {
                    // findViewHolderForAdapterPosition returns null for positions not currently
                    // laid out, and those positions add no view.
                    val viewHolder = (findViewById(R.id.recycleView) as MoliveRecyclerView?)?.findViewHolderForAdapterPosition(i) as? SearchUserItemViewHolder
                    viewHolder?.itemView?.findViewById<View>(R.id.imageItem)?.let {
                        imageList.add(it as ImageView)
                    }
                }
                localImageModelList.forEachIndexed { index, model ->
                    val viewHolder = (findViewById(R.id.recycleView) as MoliveRecyclerView?)?.findViewHolderForAdapterPosition(index) as? SearchUserItemViewHolder
                    viewHolder?.itemView?.findViewById<View>(R.id.imageItem)?.let {
                        imageList.add(it as ImageView)
                    }
                    // getLocationOnScreen writes the left coordinate into index 0 and the top into
                    // index 1.
                    val location = IntArray(2)
                    imageList[index].getLocationOnScreen(location)
                    models.add(ImageItemModel().apply {
                        url = model.imageUrl
                        // A local model carries a single url, so it fills both the normal and the
                        // large url.
                        urlLarge = model.imageUrl
                        type = model.type
                        originLeft = location[0]
                        originTop = location[1]
                        imageWidth = model.w
                        imageHeight = model.h
                        originWidth = imageList[index].width
                        originHeight = imageList[index].height
                    })
                }
                val intent = Intent(context, LongImageActivity::class.java)
                intent.putExtra("imageItemModelList", models)
                // This holder's position selects the page the preview opens on.
                intent.putExtra("position", position)
                context.startActivity(intent)
                // Passing zero for both animations turns off the window transition for this
                // launch.
                overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * Left empty; both publish paths finish the screen right after handing off the request.
     */
    override fun publishSuccess() {

    }

    override fun publishFail() {

    }

    companion object {

        private val REQUEST_CODE_CHOOSE = 12
    }
}
