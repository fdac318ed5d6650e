/*
 * Shows video categories as tabs over a ViewPager with one list view per category, and lets the
 * user pick a single video to open in the editor. The presenter fetches the categories, and
 * refreshTypeData builds one list for each of them. initPagerView then wires the lists into the
 * pager and loads only the first page. Later, each page's data is requested when that page is
 * selected, and switching pages clears the selection on every list. The selected id is kept in
 * lastSelectOriginalId, which controls the edit button and is passed to the edit screen.
 */
package com.talvetra.molive.kuso.gui.choosevideo.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.foundation.eventcenter.eventsubscriber.MainThreadSubscriber
import com.talvetra.molive.kuso.gui.base.view.tab.VideoResourceTabLayout
import com.talvetra.molive.kuso.gui.chooselocalvideo.ui.ChooseLocalVideoActivity
import com.talvetra.molive.kuso.gui.choosevideo.contract.VideoResourceContract
import com.talvetra.molive.kuso.gui.choosevideo.model.ChooseTypeListModel
import com.talvetra.molive.kuso.gui.choosevideo.presenter.ViewResourcePresenter
import com.talvetra.molive.kuso.gui.edit.ui.VideoEditActivity
import com.talvetra.molive.kuso.gui.search.ui.SearchVideoActivity
import com.talvetra.molive.kuso.gui.videopublish.event.SelectVideoFinishEvent
import kotlinx.android.synthetic.main.activity_video_resource.*

/**
 * 视频列表
 */
class VideoResourceActivity : BaseToolbarActivity(), VideoResourceContract.IView, ViewPager.OnPageChangeListener {
    var mPresenter: ViewResourcePresenter = ViewResourcePresenter(this)
    private var mAdapter: ViewResourcePagerAdapter? = null
    // Origin id of the selected video, or null when nothing is selected. The edit button is
    // visible exactly when this is non-null.
    private var lastSelectOriginalId: String? = null
    // Page index last reported by onPageSelected. onPause uses it to find which list's player to
    // release.
    private var currentPosition: Int = 0
    // Holds one list view per category in the same order as mTypeList, so a single pager position
    // indexes both.
    private val mRecycleViews = ArrayList<VideoResourceRecycleView>()
    private var mTypeList: ArrayList<ChooseTypeListModel.ChooseTypeModel>? = null
    var finishEvent: MainThreadSubscriber<SelectVideoFinishEvent> = object : MainThreadSubscriber<SelectVideoFinishEvent>() {
        override fun onEventMainThread(mainEvent: SelectVideoFinishEvent?) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_resource)
        initView()
        finishEvent.register()
    }

    private fun initView() {
        // Requests the category list. The reTry button repeats this request after typeRequestError
        // has made it visible.
        mPresenter.getVideoResourceTypeList()
        viewPager?.addOnPageChangeListener(this)
        // This listener moves the tab highlight when the user swipes, while the tab click listener
        // below moves the pager, so tabs and pages stay in step either way.
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                tabLayout.getTabAt(position)?.select()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })

        tabLayout?.setOnTabClickListener(object : VideoResourceTabLayout.TabClickListener {
            override fun tabClick(position: Int) {
                viewPager?.currentItem = position
            }
        })

        searchEdit?.setOnClickListener {
            val intent = Intent(this@VideoResourceActivity, SearchVideoActivity::class.java)
            startActivity(intent)
        }

        uploadWithLocal?.setOnClickListener { checkPermission() }

        back?.setOnClickListener { finish() }

        startEdit?.setOnClickListener {
            startEditActivity()
        }
        reTry?.setOnClickListener {
            mPresenter.getVideoResourceTypeList()
            // The button is hidden at once, and typeRequestError shows it again if this attempt
            // fails too.
            reTry?.visibility = View.GONE
        }
    }


    override fun setStatusBarColor(color: Int, lightFont: Boolean) {
        // Ignores both arguments, so every caller gets a black status bar with the light-font flag
        // set to false.
        super.setStatusBarColor(resources.getColor(R.color.black), false)
    }

    override fun typeRequestError() {
        reTry?.visibility = View.VISIBLE
    }


    override fun refreshTypeData(typeListData: ArrayList<ChooseTypeListModel.ChooseTypeModel>?) {
        // A null or empty result leaves the existing pages untouched.
        if (typeListData == null || typeListData.size == 0)
            return
        this.mTypeList = typeListData
        mRecycleViews.clear()
        for (model in typeListData) {
            val recycleView: VideoResourceRecycleView
            // For example, a category whose id equals COLLECT_TYPE_ID gets a
            // VideoCollectResourceRecycleView, and every other id gets a plain
            // VideoResourceRecycleView.
            if (model.id == ChooseTypeListModel.ChooseTypeModel.COLLECT_TYPE_ID) {
                recycleView = VideoCollectResourceRecycleView(this)
            } else {
                recycleView = VideoResourceRecycleView(this)
            }
            recycleView.setItemSelectListener(object : VideoResourceRecycleView.ItemSelectListener {
                override fun onSelectItem(originId: String) {
                    lastSelectOriginalId = originId
                    showEditVideoBtn()
                }

                override fun onUnSelectItem(originId: String) {
                    // The selection is cleared no matter which id was unselected, so at most one
                    // selection exists at a time.
                    lastSelectOriginalId = null
                    showEditVideoBtn()
                }
            })
            mRecycleViews.add(recycleView)
        }

        initPagerView()
    }


    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageSelected(position: Int) {
        currentPosition = position
        recyclerViewRequest(position)
        //选字重置
        for (recycleView in mRecycleViews) {
            recycleView.viewRelease()
        }
        lastSelectOriginalId = null
        startEdit.visibility = View.GONE
        startEditBg.visibility = View.GONE
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    private fun recyclerViewRequest(position: Int) {
        // Returns without requesting anything when no category list has been loaded yet.
        val categoryId = mTypeList?.get(position)?.id ?: return
        mRecycleViews[position].requestData(categoryId)
    }

    override fun onDestroy() {
        super.onDestroy()
        mRecycleViews?.clear()
        finishEvent.unregister()
    }

    override fun onPause() {
        super.onPause()
        // Guards the index while no pages have been built yet.
        if (!mRecycleViews.isEmpty())
            mRecycleViews[currentPosition]?.releaseVideo()
    }

    override fun refreshFinish() {
    }

    override fun onStop() {
        super.onStop()
    }


    private fun initPagerView() {
        mAdapter = ViewResourcePagerAdapter(mRecycleViews)
        viewPager.adapter = mAdapter
        mAdapter?.notifyDataSetChanged()
        tabLayout?.setTitle(mTypeList)
        // If position 0 is already current, onPageSelected may not fire, so the first page's data
        // is requested directly below.
        viewPager?.currentItem = 0
        // 初始化默认数据
        recyclerViewRequest(0)
        tabLayout.getTabAt(0)?.select()
    }


    /**
     * 点击启动本地视频
     */
    private fun checkPermission() {
        ChooseLocalVideoActivity.startSelf(this)
    }

    fun showEditVideoBtn() {
        if (lastSelectOriginalId == null) {
//            进行全部隐藏
            startEdit.visibility = View.GONE
        } else {
            startEdit.visibility = View.VISIBLE
        }
        // The background follows the button's visibility so the two always show and hide together.
        startEditBg.visibility = startEdit.visibility
    }

    private fun startEditActivity() {
        // Does nothing when no video is selected, which is also when the button is hidden.
        if (lastSelectOriginalId != null) {
//            跳转剪辑页面
            VideoEditActivity.startSelf(this, lastSelectOriginalId, null)
            // Finds the list to release by the pager's current item, not by currentPosition,
            // before leaving for the editor.
            this.mRecycleViews[viewPager.currentItem]?.startOtherActivityRelease()
        }
    }

    // Pages are the prebuilt list views themselves, so isViewFromObject compares them by identity.
    inner class ViewResourcePagerAdapter(private val mViews: ArrayList<VideoResourceRecycleView>?) : PagerAdapter() {

        override fun getCount(): Int {
            return mViews?.size ?: 0
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Views are only added to and removed from the container and never recreated, so each
            // page keeps its state across leaving and re-entering.
            val view = mViews!![position]
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Falls back to the default title when the category list or the name at that position
            // is null.
            val name = mTypeList?.get(position)?.name ?: "默认"
            return name
        }
    }

    override fun finish() {
        // Plays no enter animation and slides this screen out with activity_bottom_out. This
        // applies to every way of finishing, including back, the finish event and the screen's own
        // finish calls.
        super.finish()
        overridePendingTransition(0, R.anim.activity_bottom_out)
    }
}
