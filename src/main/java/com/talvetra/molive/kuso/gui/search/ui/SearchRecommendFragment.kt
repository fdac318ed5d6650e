/*
 * Shows recommended searches as wrapping chips in a RecyclerView, and rebuilds the search-history
 * header each time the fragment becomes visible. initViews creates the presenter first, then
 * initRecycler sets up a flexbox layout manager, attaches the adapter and asks the presenter for
 * the list. Data handed to refreshData goes into that adapter. Each chip's holder routes clicks by
 * the item's type: original and topic items open an activity through KusoGoto, and keyword items
 * go to mListener. Keyword chips therefore only act once setRecommendSearchClickListener has been
 * called.
 */
package com.talvetra.molive.kuso.gui.search.ui

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.search.model.SearchRecommendRequestModel
import com.talvetra.molive.kuso.gui.search.presenter.SearchRecommendFragmentPresenter

import unnamed.ViewIds
import unnamed.ImageLoader
import com.talvetra.mmutil.StringUtils

class SearchRecommendFragment : BaseToolbarFragment() {

    /**
     * Created in initViews with this fragment, so initRecycler must run after it or the list
     * request is silently skipped by the safe call.
     */
    private var mPresenter: SearchRecommendFragmentPresenter? = null
    var adapter: FlexLayoutAdapter? = null
    /**
     * Receives keyword-type chip clicks; while null, those clicks do nothing.
     */
    var mListener: RecommendSearchClickListener? = null
    override fun initViews() {
        super.initViews()
        mPresenter = SearchRecommendFragmentPresenter(this)
        initRecycler()
    }

    /**
     * Runs on every visibility change, so history entries saved while the user was elsewhere show
     * up on return; a missing head view is skipped.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        val head: SearchRecommendFragmentHeadView? = requireView().findViewById(ViewIds.head)
        head?.initCache()
    }

    private fun initRecycler() {
        // Row direction with wrapping lets chips flow left to right and break onto new lines;
        // SPACE_AROUND spreads each line's leftover width around its chips.
        var flexboxLayoutManager = FlexboxLayoutManager(context)
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW)
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP)
        flexboxLayoutManager.setJustifyContent(JustifyContent.SPACE_AROUND)
        requireView().findViewById<MoliveRecyclerView>(ViewIds.recyclerView)
            ?.setLayoutManager(flexboxLayoutManager)

        // With no attached context the adapter stays null, and refreshData then drops any data it
        // receives.
        if (null != context) {
            adapter = FlexLayoutAdapter(context!!)
            requireView().findViewById<MoliveRecyclerView>(ViewIds.recyclerView).adapter = adapter
        }
        // Issued only after the adapter is attached, so results have somewhere to go.
        mPresenter?.getRecommendList()
    }

    fun refreshData(data: SearchRecommendRequestModel?) {

        // A null model or a null list is ignored; otherwise the items are passed to the adapter's
        // addAll.
        data?.list?.let { adapter?.run { addAll(it) } }
    }

    fun setRecommendSearchClickListener(listener: RecommendSearchClickListener) {
        this.mListener = listener
    }


    inner class FlexLayoutViewHolder(var context: Context, itemView: View) :
            RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var mItemData: SearchRecommendRequestModel.SearchRecommendModel? = null

        init {
            itemView.findViewById<ConstraintLayout>(ViewIds.container)?.setOnClickListener(this)
        }

        /**
         * A null item returns early, leaving the holder's previous text, icon and mItemData in
         * place.
         */
        fun setData(data: SearchRecommendRequestModel.SearchRecommendModel?) {
            if (data == null) {
                return
            }
            this.mItemData = data
            itemView.findViewById<TextView>(ViewIds.text)?.text = data.text
            // The icon is hidden for an empty URL, so a recycled row never keeps an earlier item's
            // icon visible.
            itemView.findViewById<ImageView>(ViewIds.icon)?.visibility = if (!StringUtils.isEmpty(data?.icon)) View.VISIBLE else View.GONE
            if (!StringUtils.isEmpty(data?.icon)) {
                ImageLoader.loadUrl(context, data?.icon, itemView.findViewById(ViewIds.icon))

            }
        }

        override fun onClick(v: View) {
            // Items with empty text are ignored; a type that matches none of the three tab
            // constants also does nothing.
            if (v.id == R.id.container && null != mItemData && !StringUtils.isEmpty(mItemData?.text)) {
                if (CommonSearchActivity.ORIGINAL_TAB == mItemData?.type) {
                    KusoGoto.startVideoOriginalActivity(context, mItemData?.id)
                } else if (CommonSearchActivity.TOPIC_TAB == mItemData?.type) {
                    KusoGoto.startVideoTopicActivity(context, mItemData?.id)
                } else if (CommonSearchActivity.KEYWORD_TAB == mItemData?.type) {
                    mListener?.clickRecommendSearch(mItemData)
                }
            }
        }


    }


    /**
     * mContext comes from the fragment and is handed to every holder for image loading and
     * navigation.
     */
    open inner class FlexLayoutAdapter(val mContext: Context) :
            BaseRecyclerAdapter<SearchRecommendRequestModel.SearchRecommendModel>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_item_recommend_layout, parent, false)
            return FlexLayoutViewHolder(mContext, view)
        }

        /**
         * The safe cast skips any holder that is not a FlexLayoutViewHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as? FlexLayoutViewHolder)?.setData(getItem(position))
        }


    }

    interface RecommendSearchClickListener {
        fun clickRecommendSearch(model: SearchRecommendRequestModel.SearchRecommendModel?)
    }

    fun goSearch(context: String) {}

    override fun getLayout(): Int {
        return R.layout.fragment_search_recommend
    }

    companion object {
        @JvmStatic
        fun newInstance(): SearchRecommendFragment {
            val fragment = SearchRecommendFragment()
            return fragment
        }
    }

}
