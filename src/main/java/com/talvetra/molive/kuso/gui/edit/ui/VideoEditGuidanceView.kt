/*
 * Shows a dismissible guidance overlay: a horizontal, page-snapping list of three fixed hint
 * cards, each with an icon, a title and a description, plus three dots that follow the snapped
 * page. Both constructors run initView, which inflates the layout, wires the list and snap helper,
 * loads the cards and selects the first dot. Tapping close stores a preference flag and hides the
 * view. The adapter and view holder only bind each GuidanceModel into the item layout.
 */
package com.talvetra.molive.kuso.gui.edit.ui

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.KusoPageSnapHelper
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.edit.model.GuidanceModel
import com.talvetra.molive.kuso.gui.topic.model.TopicModel
import unnamed.ImageLoader
import unnamed.PreferenceHelper
import unnamed.ViewIds

class VideoEditGuidanceView : ConstraintLayout {

    /**
     * Created in initView and attached to the list before it receives its data.
     */
    private var mAdapter: VideoEditGuidanceAdapter? = null

    constructor(context: Context) : super(context){
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        initView()
    }

    private fun initView(){
        View.inflate(context, R.layout.view_video_edit_guidance, this)
        // Swallow clicks on the guidance overlay
        findViewById<ConstraintLayout>(ViewIds.guidanceLayout)?.setOnClickListener { }

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.layoutManager = linearLayoutManager
        val snapHelper = KusoPageSnapHelper()
        // The snap helper settles the list on one card at a time, and its position-change callback
        // drives selectPoint so the dots track the visible card.
        snapHelper.attachToRecyclerView(findViewById<MoliveRecyclerView>(ViewIds.recycleView))
        snapHelper.setOnPositionChangedListener(object : KusoPageSnapHelper.PositionChangedListener {
            override fun onPositionChanged(oldPos: Int, newPos: Int) {
                selectPoint(newPos)
            }
        })

        mAdapter = VideoEditGuidanceAdapter(context)
        findViewById<MoliveRecyclerView>(ViewIds.recycleView)?.adapter = mAdapter
        // The data is loaded after the adapter is attached. selectPoint(0) then marks the first
        // dot, because no position change has been reported yet.
        mAdapter?.replaceAll(initData())
        selectPoint(0)

        findViewById<ImageView>(ViewIds.close)?.setOnClickListener {
            // Stores true under this key in the app_preference store before hiding. The view is
            // only set to GONE and stays in the layout.
            PreferenceHelper.open("app_preference").put("edit_video_hint_view_showed_preference", true)
            visibility = View.GONE
        }
    }

    /**
     * Builds the cards in display order, so indexes 0 to 2 line up with the dots point0 to point2
     * that selectPoint toggles.
     */
    fun initData(): ArrayList<GuidanceModel>{
        val data = ArrayList<GuidanceModel>()
        val model1 = GuidanceModel()
        val model2 = GuidanceModel()
        val model3 = GuidanceModel()
        model1.title = "添加配音"
        model1.desc = "点击录音按钮即可开始录制配音音轨"
        model1.picIconId = R.drawable.edit_video_hint_icon_add_voice
        model2.title = "增加音轨"
        model2.desc = "一条视频可添加多条音轨，可以用多条音轨添加配音或配乐"
        model2.picIconId = R.drawable.edit_video_hint_icon_add
        model3.title = "连续录音"
        model3.desc = "在当前音轨上拖动滑块可连续录音"
        model3.picIconId = R.drawable.edit_video_hint_icon_continuous
        data.add(model1)
        data.add(model2)
        data.add(model3)
        return data
    }

    /**
     * Leaves exactly one of the three dots selected. Any position outside 0 to 2 falls back to the
     * first dot, the same as position 0.
     */
    private fun selectPoint(position: Int){
        when(position){
            0 -> {
                findViewById<View>(ViewIds.point0).isSelected = true
                findViewById<View>(ViewIds.point1).isSelected = false
                findViewById<View>(ViewIds.point2).isSelected = false
            }
            1 -> {
                findViewById<View>(ViewIds.point0).isSelected = false
                findViewById<View>(ViewIds.point1).isSelected = true
                findViewById<View>(ViewIds.point2).isSelected = false
            }
            2 -> {
                findViewById<View>(ViewIds.point0).isSelected = false
                findViewById<View>(ViewIds.point1).isSelected = false
                findViewById<View>(ViewIds.point2).isSelected = true
            }
            else -> {
                findViewById<View>(ViewIds.point0).isSelected = true
                findViewById<View>(ViewIds.point1).isSelected = false
                findViewById<View>(ViewIds.point2).isSelected = false
            }
        }
    }

    /**
     * An inner class of the overlay. Item views are inflated with the parent's context, while each
     * holder keeps mContext for image loading.
     */
    inner class VideoEditGuidanceAdapter(val mContext: Context) : BaseRecyclerAdapter<GuidanceModel>() {

        private var TOPIC_EXITED: Int = 0
        private val TOPIC_NO_EXITED: Int = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_edit_guidance, parent, false)
            return VideoEditGuidanceViewHolder(mContext, view)
        }

        /**
         * The cast holds because onCreateViewHolder only ever creates VideoEditGuidanceViewHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as VideoEditGuidanceViewHolder).setData(getItem(position))
        }
    }

    class VideoEditGuidanceViewHolder(var context: Context, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        internal var mItemData: TopicModel? = null

        fun setData(topicModel: GuidanceModel?) {
            // A null item returns early, so a recycled holder keeps showing the icon and text it
            // last bound.
            if (topicModel == null) {
                return
            }
            // Loads the card's drawable resource as a circular image into the hint icon view, and
            // then sets the title and description texts.
            ImageLoader.loadCircleResource(context, topicModel.picIconId, itemView?.findViewById<ImageView>(ViewIds.hintIcon))
            itemView?.findViewById<TextView>(ViewIds.hintTitle)?.text = topicModel.title
            itemView?.findViewById<TextView>(ViewIds.hintContent)?.text = topicModel.desc
        }

        override fun onClick(v: View) {

        }
    }

}
