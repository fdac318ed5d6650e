/*
 * Attaches SearchVideoPagerAdapter to the fragment's ViewPager once the view exists, serving the
 * views held in mRecycleViews as pages. Page objects are the views themselves, matched by
 * identity. Page titles come from mTypeList, with a fixed fallback title while that list is null.
 */
package com.talvetra.molive.kuso.gui.search.ui

import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment

import unnamed.ViewIds

class SearchDetailFragment : BaseToolbarFragment() {

    private var mAdapter: SearchVideoPagerAdapter? = null
    private var mTypeList: ArrayList<String>? = null
    private val mRecycleViews: ArrayList<View> = arrayListOf()

    companion object {
        fun newInstance(): SearchDetailFragment {
            return SearchDetailFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * initPagerView runs here rather than in onCreate, because requireView throws until the view
     * has been created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPagerView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun initPagerView() {//初始化viewpager
        mAdapter =
            SearchVideoPagerAdapter(mRecycleViews)
        val viewPager = requireView().findViewById<ViewPager>(ViewIds.viewPager)
        viewPager.adapter = mAdapter
        mAdapter?.notifyDataSetChanged()
    }

    override fun getLayout(): Int {
        return R.layout.fragment_search_detail
    }

    inner class SearchVideoPagerAdapter(private val mViews: ArrayList<View>?) : PagerAdapter() {
        override fun getCount(): Int {
            return mViews?.size ?: 0
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // getCount reports 0 for a null mViews, so this is only reached with a list present.
            val view = mViews!![position]
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getPageTitle(position: Int): CharSequence {
            // A non-null mTypeList must have an entry for every position, or get throws.
            return mTypeList?.get(position) ?: "默认"
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }

}
