/*
 * Hosts two SelectRecycleView pages, titled recommend and collect, in a ViewPager whose tabs come
 * from the pager's page titles. Playback is released on the page that loses focus when the user
 * switches pages, and on both pages when the activity stops. A button opens
 * ChooseLocalVideoActivity.
 */
package com.talvetra.molive.kuso.gui.choosevideo.ui

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.chooselocalvideo.ui.ChooseLocalVideoActivity

class ChooseVideoActivity : BaseToolbarActivity() {

    private var mAdapter: SelectPagerAdapter? = null

    /**
     * Views are created once and kept here; the pager adapter reuses these same instances instead
     * of building new ones.
     */
    private val mSelectRecycleViews = arrayListOf<SelectRecycleView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_video)

        initData()
    }

    private fun initData() {
        val selectRecycleView1 = SelectRecycleView(this)
        val selectRecycleView2 = SelectRecycleView(this)
        mSelectRecycleViews.add(selectRecycleView1)
        mSelectRecycleViews.add(selectRecycleView2)

        mAdapter = SelectPagerAdapter(mSelectRecycleViews, initTitle())
        findViewById<ViewPager>(R.id.pagerSelectActivity)?.adapter = mAdapter

        findViewById<ViewPager>(R.id.pagerSelectActivity)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // 1 - position gives the other page only because there are exactly two pages;
                // selecting page 0, for example, releases page 1.
                mSelectRecycleViews[1 - position].releaseVideo()
            }
        })

        findViewById<TabLayout>(R.id.tabSelectActivity)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {

            }

        })

        // Tabs are filled from SelectPagerAdapter.getPageTitle, so their titles follow the order
        // produced by initTitle.
        findViewById<TabLayout>(R.id.tabSelectActivity)?.setupWithViewPager(findViewById<ViewPager>(R.id.pagerSelectActivity))

        findViewById<Button>(R.id.chooseLocalVideo)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@ChooseVideoActivity, ChooseLocalVideoActivity::class.java)
                startActivity(intent)
            }

        })
    }

    /**
     * The order must match mSelectRecycleViews: index 0 is recommend, index 1 is collect.
     */
    private fun initTitle(): ArrayList<String> {
        val list = arrayListOf<String>()
        list.add(resources.getString(R.string.select_view_title_recommend))
        list.add(resources.getString(R.string.select_view_title_collect))
        return list
    }

    /**
     * Releases both pages, since either may still hold video when the activity leaves the screen.
     */
    override fun onStop() {
        super.onStop()

        mSelectRecycleViews.forEach {
            it.releaseVideo()
        }
    }

    /**
     * Each page view serves as its own key object. instantiateItem attaches the stored view and
     * returns it, isViewFromObject compares against it, and destroyItem detaches it, so a page
     * that is removed and rebuilt keeps its state.
     */
    inner class SelectPagerAdapter(private val mViews: ArrayList<SelectRecycleView>?,
                                   private val titles: ArrayList<String>) : PagerAdapter() {

        override fun isViewFromObject(view: View, `object`: Any) = view == `object`

        /**
         * A null list yields zero pages, so the !! in instantiateItem is reached only when views
         * are present.
         */
        override fun getCount() = mViews?.size ?: 0

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = mViews!![position]
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }
}
