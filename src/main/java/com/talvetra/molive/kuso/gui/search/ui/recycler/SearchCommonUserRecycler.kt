/*
 * Shows user search results as a paged list: a query is sent to a presenter along with a paging
 * offset, and each returned page either replaces or extends the adapter's rows. searchData starts
 * a new query, while pull-to-refresh and scroll-to-bottom reuse the stored query. refreshData
 * applies a result model, then stores that model and its nextOffset so the next request can page
 * on from there. Row holders read the outer searchContent to highlight matching text, and they
 * open a profile when tapped.
 */
package com.talvetra.molive.kuso.gui.search.ui.recycler

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.GridSpacingItemDecoration
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.base.empty.ListEmptyView
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.search.model.SearchUser
import com.talvetra.molive.kuso.gui.search.model.SearchUserRequestModel
import com.talvetra.molive.kuso.gui.search.presenter.SearchCommonUserRecyclerPresenter

import unnamed.DensityUtil
import unnamed.ImageLoader
import com.talvetra.mmutil.StringUtils
import unnamed.ViewIds
import unnamed.ViewUtil

class SearchCommonUserRecycler : BaseSearchRecyclerView {

    /**
     * Last submitted query; while it is null, refresh and load-more do nothing, and rows skip
     * highlighting.
     */
    private var searchContent : String? = null

    /**
     * Paging token sent with each request; null or empty means first page, and it is replaced by
     * the result's nextOffset only after a result is applied.
     */
    private var startOffset : String? =null


    // 网络请求对应的model

    private var mSearchModel : SearchUserRequestModel = SearchUserRequestModel()

    private var mAdapter : SearchCommonUserAdapter? = null

    /**
     * The presenter is given this view.
     */
    private val mPresenter: SearchCommonUserRecyclerPresenter = SearchCommonUserRecyclerPresenter(this)

    constructor(context: Context):super(context)

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, i : Int): super(context, attrs, i)

    /**
     * The recycleView lookup is repeated for each step; if context is null the adapter stays null
     * and refreshData will not fill rows.
     */
    override fun initRecycler() {
        (findViewById(ViewIds.id.recycleView) as MoliveRecyclerView?)?.layoutManager = LinearLayoutManager(context)

        context?.let { mAdapter = SearchCommonUserAdapter(it) }

        (findViewById(ViewIds.id.recycleView) as MoliveRecyclerView?)?.adapter = mAdapter


        // Adds 6dp of spacing, converted to pixels, between rows.
        val padding = GridSpacingItemDecoration(1, DensityUtil.dp2px(6f), true)

        (findViewById(ViewIds.id.recycleView) as MoliveRecyclerView?)?.addItemDecoration(padding)

    }

    /**
     * Runs in refresh mode, so the offset is cleared and the first page is requested.
     */
    override fun searchData(content : String) {
        searchContent = content
        requestData(content,true)
    }

    override fun onScrollToBottomLoadData() {
        if (searchContent != null) {
            requestData(searchContent!!, false)
        }
    }

    override fun pullToRefreshData() {
        if (searchContent != null) {
            requestData(searchContent!!, true)
        }
    }

    /**
     * Reflects the last stored model, or the default model before any result.
     */
    override fun hasDataNext(): Boolean {
        return mSearchModel.hasNext
    }

    /**
     * 获取用户信息数据
     */
    private fun requestData(userName: String,isRefresh: Boolean){
        // A refresh discards the old offset so results restart from the first page.
        if(isRefresh){
            startOffset = null
        }else {
            // On load-more with no next page, the footer is set to state 0 and no request is sent.
            if (!mSearchModel.hasNext) {
                footView?.changeState(0)
                return
            } else {
                footView?.changeState(1)
            }
        }


        // Passes on the first page even when hasNext is false, because a refresh has just nulled
        // the offset.
        if(startOffset.isNullOrEmpty() || mSearchModel.hasNext){
            // An empty query stops here, after the offset may already have been cleared.
            if(StringUtils.isEmpty(userName)){
                return
            }
            mPresenter.getSearchList(userName, startOffset)

        }

    }

    override fun recyclerSpanCount(): Int{
        return 1
    }

    override fun getListEmptyView(): ListEmptyView? {
        val emptyView = ListEmptyView(context)
        emptyView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        emptyView.view?.text = "没有匹配的搜索结果"
        emptyView.view?.setTextColor(Color.WHITE)
        return emptyView
    }

    /**
     * The parameter shadows the field, which is why the last lines qualify with
     * this@SearchCommonUserRecycler.
     */
    fun refreshData(mSearchModel : SearchUserRequestModel?){
        // Stops the refresh spinner whether or not the result holds data.
        val pullToRefresh = findViewById(ViewIds.id.pullToRefresh) as SwipeRefreshLayout?
        if(pullToRefresh != null && pullToRefresh.isRefreshing){
            pullToRefresh.isRefreshing = false
        }
        if(mAdapter != null && mSearchModel != null && mSearchModel.list != null){
            val list = mSearchModel.list
            if(list!!.size >= 0){
                // startOffset still holds the offset used for this request. For example, the first
                // search sends null, so its rows replace the list; if that result's nextOffset is
                // "20", the next scroll sends "20" and its rows are appended.
                if(startOffset.isNullOrEmpty()){
                    mAdapter?.replaceAll(list)
                }else {
                    mAdapter?.addAll(list)
                }
            }
        }

        if(mSearchModel != null){
            // The footer is updated only for paged loads, to state 2 if more pages exist and state
            // 0 otherwise.
            if(startOffset != null){
                footView?.changeState(if(mSearchModel.hasNext)2 else 0)
            }
            // Storing the model updates hasNext for hasDataNext and for the next load-more check.
            this@SearchCommonUserRecycler.mSearchModel = mSearchModel
            // If nextOffset is null, a later request counts as a first page and replaces the list.
            this@SearchCommonUserRecycler.startOffset = mSearchModel.nextOffset
        }
    }

    /**
     * Rows inflate the user item layout; a holder that is not a SearchUserItemViewHolder is left
     * unbound.
     */
    open inner class SearchCommonUserAdapter(val mContext: Context) : BaseRecyclerAdapter<SearchUser>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemview = LayoutInflater.from(parent.context).inflate(R.layout.view_search_all_type_user, parent, false)
            return SearchUserItemViewHolder(mContext,itemview)
        }


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val vh = holder as? SearchUserItemViewHolder
            vh?.setData(getItem(position))
        }

    }

    /**
     * Registers itself as the click listener on the row container when it is created.
     */
    inner class SearchUserItemViewHolder(var context : Context, itemView: View) : RecyclerView.ViewHolder(itemView),View.OnClickListener{

        var mItemData : SearchUser? = null

        init {
            (itemView.findViewById(ViewIds.id.searchContainer) as ConstraintLayout?)?.setOnClickListener(this)
        }

        fun setData(data : SearchUser?){
            if(data != null){
                mItemData = data

                // The nickname is highlighted only when both strings are non-empty and it contains
                // the query as a case-sensitive substring.
                if(!StringUtils.isEmpty(data.nickname) && !StringUtils.isEmpty(searchContent) && data.nickname!!.contains(searchContent!!)) {
                    val highlightText : SpannableString = ViewUtil.highlightText(context, data.nickname, searchContent, "#ff10d8", 0, 0)
                    (itemView.findViewById(ViewIds.id.nameSearchItem) as TextView?)?.text = highlightText
                } else {
                    (itemView.findViewById(ViewIds.id.nameSearchItem) as TextView?)?.text = data.nickname
                }

                // A match on uid highlights the query inside the formatted id string, not the bare
                // uid.
                if(!StringUtils.isEmpty(data.uid) && !StringUtils.isEmpty(searchContent) && data.uid!!.contains(searchContent!!)){
                    val idContent = String.format(context.getString(R.string.search_user_item_id),data.uid)
                    val highlightText : SpannableString = ViewUtil.highlightText(context, idContent, searchContent, "#ff10d8", 0, 0)
                    (itemView.findViewById(ViewIds.id.idSearchItem) as TextView?)?.text = highlightText
                } else {
                    val idContent = String.format(context.getString(R.string.search_user_item_id),data.uid)
                    (itemView.findViewById(ViewIds.id.idSearchItem) as TextView?)?.text = idContent
                }

                val fans = String.format(context.getString(R.string.search_user_item_fans),data.fans)
                (itemView.findViewById(ViewIds.id.fansSearchItem) as TextView?)?.text = fans

                val content = String.format(context.getString(R.string.search_user_item_opus),data.myOpus)
                (itemView.findViewById(ViewIds.id.opusFollowSelect) as TextView?)?.text = content

                val imageUrl = data.avatar
                Log.d("--->","user imageUrl:" + data.avatar)
                // With no avatar URL, a default profile drawable is loaded in its place.
                if(!TextUtils.isEmpty(imageUrl)){
                    ImageLoader.loadCircleUrl(context, imageUrl, itemView.findViewById(ViewIds.id.headSearchItem) as ImageView?)
                } else {
                    ImageLoader.loadCircleResource(context,R.drawable.default_profile, itemView.findViewById(ViewIds.id.headSearchItem) as ImageView?)
                }
            }
        }

        /**
         * Uses the item from the last setData call; a tap before any data is bound does nothing.
         */
        override fun onClick(v: View){
            when(v.id){
                R.id.searchContainer ->{
                    if(mItemData != null){
                        KusoGoto.startOtherProfileActivity(context, mItemData!!.uid)
                    }
                }
            }
        }

    }


}
