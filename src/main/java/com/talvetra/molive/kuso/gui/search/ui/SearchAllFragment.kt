/*
 * Shows five search result pages in a ViewPager, with a tab strip kept in step with it. initViews
 * builds the five page views and adds them to mRecycleViews in a fixed order. It fills mTypeList
 * with five titles in the same order, so pager position i shows view i under title i. It then
 * calls initPagerView, which needs both lists filled. Swiping selects the matching tab, tapping a
 * tab moves the pager, and any page can ask to jump through changeViewPagerTab. goSearch and
 * goSearchAndChangeTab send a query to every page.
 */
package com.talvetra.molive.kuso.gui.search.ui

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment
import com.talvetra.molive.kuso.gui.base.view.tab.VideoResourceTabLayout
import com.talvetra.molive.kuso.gui.search.ui.recycler.BaseSearchRecyclerView
import com.talvetra.molive.kuso.gui.search.ui.recycler.SearchCommonAllRecycler
import com.talvetra.molive.kuso.gui.search.ui.recycler.SearchCommonAllRecyclerHeadView
import com.talvetra.molive.kuso.gui.search.ui.recycler.SearchCommonSourceRecycler
import com.talvetra.molive.kuso.gui.search.ui.recycler.SearchCommonTopicRecycler
import com.talvetra.molive.kuso.gui.search.ui.recycler.SearchCommonUserRecycler
import com.talvetra.molive.kuso.gui.search.ui.recycler.SearchCommonVideoRecycler
import com.talvetra.molive.kuso.gui.search.ui.recycler.SearchResultChangeTabListener

import unnamed.ViewIds

class SearchAllFragment : BaseToolbarFragment() {

    private var headView: SearchCommonAllRecyclerHeadView? = null

    companion object {
        @JvmStatic
        fun newInstance(): SearchAllFragment {
            return SearchAllFragment()
        }
    }

    private var mAdapter: ViewSearchPagerAdapter? = null
    /**
     * Pager pages in display order; the adapter reads views from here and titles from mTypeList by
     * the same index.
     */
    private val mRecycleViews: ArrayList<BaseSearchRecyclerView> = arrayListOf()
    private var mTypeList: ArrayList<String> = arrayListOf()


    override fun initViews() {
        // _mActivity supplies the Context for the page views. When it is null this block is
        // skipped, so the pager has no pages while the tab strip still gets five titles.
        _mActivity?.run {
            val result = SearchCommonAllRecycler(this)
            val userRecycler = SearchCommonUserRecycler(this)
            val sourceRecycler = SearchCommonSourceRecycler(this)
            val topicRecycler = SearchCommonTopicRecycler(this)
            val videoRecycler = SearchCommonVideoRecycler(this)

            // Every page reports jump requests to the same changeViewPagerTab, so one page can
            // switch the pager to another page's index.
            result.setSearchResultChangeTabListener(object :
                SearchResultChangeTabListener {
                override fun changeTab(type: Int) {
                    changeViewPagerTab(type)
                }
            })
            userRecycler.setSearchResultChangeTabListener(object :
                SearchResultChangeTabListener {
                override fun changeTab(type: Int) {
                    changeViewPagerTab(type)
                }
            })
            sourceRecycler.setSearchResultChangeTabListener(object :
                SearchResultChangeTabListener {
                override fun changeTab(type: Int) {
                    changeViewPagerTab(type)
                }
            })
            topicRecycler.setSearchResultChangeTabListener(object :
                SearchResultChangeTabListener {
                override fun changeTab(type: Int) {
                    changeViewPagerTab(type)
                }
            })
            videoRecycler.setSearchResultChangeTabListener(object :
                SearchResultChangeTabListener {
                override fun changeTab(type: Int) {
                    changeViewPagerTab(type)
                }
            })
            // Add order fixes the positions: 0 SearchCommonAllRecycler, 1 user, 2 source, 3 topic,
            // 4 video recycler.
            mRecycleViews.add(result)
            mRecycleViews.add(userRecycler)
            mRecycleViews.add(sourceRecycler)
            mRecycleViews.add(topicRecycler)
            mRecycleViews.add(videoRecycler)
        }
        mTypeList.add("综合")
        mTypeList.add("用户")
        mTypeList.add("片源")
        mTypeList.add("话题")
        mTypeList.add("视频")
        // Must follow both list fills, because the adapter keeps mRecycleViews and the tab layout
        // receives mTypeList at this point.
        initPagerView()
        // Swipes select the matching tab, and the tab click listener below sets the pager item,
        // keeping both in step in either direction.
        requireView().findViewById<ViewPager?>(ViewIds.viewPager)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                requireView().findViewById<VideoResourceTabLayout>(ViewIds.tabLayout)
                    .getTabAt(position)
                    ?.select()
            }
        })

        requireView().findViewById<VideoResourceTabLayout?>(ViewIds.tabLayout)
            ?.setOnTabClickListener(object :
                VideoResourceTabLayout.TabClickListener {
                override fun tabClick(index: Int) {
                    requireView().findViewById<ViewPager?>(ViewIds.viewPager)
                        ?.setCurrentItem(index)
                }
            })

    }

    override fun getLayout(): Int {
        return R.layout.fragment_search_all
    }

    private fun changeViewPagerTab(type: Int) {
        // Accepts only the five page indices. For example, type 3 shows the topic recycler, while
        // 5 or -1 does nothing.
        if (type >= 0 && type <= 4) {
            requireView().findViewById<ViewPager?>(ViewIds.viewPager)?.setCurrentItem(type)
        }
    }

    private fun initPagerView() {//初始化viewpager
        mAdapter =
            ViewSearchPagerAdapter(mRecycleViews)
        val viewPager = requireView().findViewById<ViewPager>(ViewIds.viewPager)
        viewPager.adapter = mAdapter
        mAdapter?.notifyDataSetChanged()
        requireView().findViewById<VideoResourceTabLayout?>(ViewIds.tabLayout)?.setTitleText(
            mTypeList
        )
        // Starts on the first page and marks its tab as selected explicitly.
        viewPager.setCurrentItem(0)
        requireView().findViewById<VideoResourceTabLayout>(ViewIds.tabLayout).getTabAt(0)?.select()
    }

    fun goSearch(content: String) {
        // Every page searches, not just the visible one.
        mRecycleViews.forEach {
            it.searchData(content)
        }
    }

    /**
     * Searches first, then switches page; an out-of-range type still runs the search but leaves
     * the page unchanged.
     */
    fun goSearchAndChangeTab(content: String, type: Int) {
        mRecycleViews.forEach {
            it.searchData(content)
        }
        changeViewPagerTab(type)
    }

    /**
     * The prebuilt page views themselves serve as page keys, so isViewFromObject compares by
     * identity. destroyItem only detaches a view from the container, and the view stays in mViews
     * to be re-added later. Titles come from the outer mTypeList, which needs an entry for every
     * view.
     */
    inner class ViewSearchPagerAdapter(private val mViews: ArrayList<BaseSearchRecyclerView>?) :
        PagerAdapter() {
        override fun getCount(): Int {
            return mViews?.size ?: 0
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // getCount reports 0 when mViews is null, so the pager never asks for a position in
            // that case.
            val view = mViews!![position]
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mTypeList[position]
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }
}
