/*
 * Builds the header of a combined search result list, with a users section (one featured user plus
 * a horizontal list of the rest), up to two topic rows, up to four source tiles and the title row
 * of the opus section. Each refreshData overload takes one section's result model, sets that
 * section's visibility and fills its views. Where a name contains the search keyword, the name is
 * highlighted. The refresh methods store the items they show in fields, and the click handlers
 * wired in initPositionAndViews read those fields when clicked to open a profile, topic or source
 * page, or ask SearchResultChangeTabListener to switch tab. initPositionAndViews creates the user
 * adapter, so it must run before refreshData for the users list to be filled.
 */
package com.talvetra.molive.kuso.gui.search.ui.recycler

import android.annotation.SuppressLint
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.VideoItemModel
import com.talvetra.molive.kuso.api.bean.VideoListModel
import com.talvetra.molive.kuso.gui.base.MoliveRecyclerView
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter
import com.talvetra.molive.kuso.gui.base.view.BaseConstraintLayout
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.search.model.SearchUser
import com.talvetra.molive.kuso.gui.search.model.SearchUserRequestModel
import com.talvetra.molive.kuso.gui.topic.model.SearchTopicRequestModel
import com.talvetra.molive.kuso.gui.topic.model.TopicModel

import java.util.ArrayList

import com.talvetra.mmutil.StringUtils
import unnamed.ViewIds
import unnamed.ImageLoader
import unnamed.ViewUtil

/**
 * Holds one inflated header layout, and every view is found with findViewById on it; the lookups
 * written without ?. assume their ids exist in that layout.
 */
class SearchCommonAllRecyclerHeadView : BaseConstraintLayout {

    /**
     * Last model passed to the matching refreshData overload, stored before any view is touched,
     * null included.
     */
    var mUsers: SearchUserRequestModel? = null

    var mTopic: SearchTopicRequestModel? = null

    var mOpus: VideoListModel? = null

    /**
     * First user of the last non-empty users result; the userProfile click opens this user's
     * profile and does nothing while it is null.
     */
    var mMatchUser: SearchUser? = null

    /**
     * First and second topics of the last topics result, read by the topicOne and topicTwo click
     * handlers.
     */
    var mTopicOne: TopicModel? = null

    var mTopicTwo: TopicModel? = null

    /**
     * Items at indexes 0 to 3 of the last source list, one per tile; each tile's click opens the
     * original page for its item's originalId.
     */
    var mOpusOne: VideoItemModel? = null

    var mOpusTwo: VideoItemModel? = null

    var mOpusThree: VideoItemModel? = null

    var mOpusFour: VideoItemModel? = null

    /**
     * Adapter for the horizontal list of users after the first; null until initPositionAndViews
     * creates it, and calls on it are skipped while null.
     */
    var mAdapter: SearchCommonAllUserAdapter? = null

    /**
     * Receives changeTab requests from the "more" views; it may stay null, in which case those
     * clicks do nothing.
     */
    var mChangeTabListener: SearchResultChangeTabListener? = null

    /**
     * The three constructors pass straight through to BaseConstraintLayout for creation from code
     * or from XML.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setSearchResultChangeTabListener(listener: SearchResultChangeTabListener?) {
        mChangeTabListener = listener
    }

    /**
     * Fills the users section: the first user goes into the header card and the rest into the
     * horizontal list.
     */
    @SuppressLint("SetTextI18n")
    fun refreshData(keyword: String?, data: SearchUserRequestModel?) {
        mUsers = data
        // The section is hidden only when data and its list are both non-null and the list is
        // empty; a null data or null list counts as not empty, leaving the section visible with
        // the default avatar and the list hidden.
        val empty = data != null && data.list != null && data.list!!.isEmpty()
        findViewById<TextView>(ViewIds.userTitle)?.visibility = if (empty) View.GONE else View.VISIBLE
        findViewById<TextView>(ViewIds.userMore)?.visibility = if (empty) View.GONE else View.VISIBLE
        findViewById<ConstraintLayout>(ViewIds.userContainer)?.visibility = if (empty) View.GONE else View.VISIBLE
        // The default avatar is loaded first so it stays when no first user is found; otherwise
        // loadCircleUrl below replaces it.
        ImageLoader.loadCircleResource(context, R.drawable.default_profile, findViewById(ViewIds.userProfile))
        // Cleared on every call, so items from an earlier search never remain, even when the new
        // result is empty.
        mAdapter?.clear()
        if (!empty) {
            // Reaching here with non-null data and list means the list holds at least one item, so
            // index 0 exists.
            val firstUser = if (data != null && data.list != null) data.list!![0] else null
            if (firstUser != null) {
                mMatchUser = firstUser
                // Highlights only when the nickname contains the keyword as an exact,
                // case-sensitive substring: nickname "MoonCat" with keyword "Cat" is highlighted,
                // with "cat" it is set as plain text.
                if (!StringUtils.isEmpty(firstUser.nickname) && !StringUtils.isEmpty(keyword) && firstUser.nickname!!.contains(keyword!!)) {
                    val highlightText = ViewUtil.highlightText(context, firstUser.nickname, keyword, "#ff10d8", 0, 0)
                    findViewById<TextView>(ViewIds.userName)?.text = highlightText
                } else {
                    findViewById<TextView>(ViewIds.userName)?.text = firstUser.nickname
                }
                findViewById<TextView>(ViewIds.userId).text = "ID ${firstUser.uid}"
                findViewById<TextView>(ViewIds.userFansNum).text = "粉丝 ${firstUser.fans}"
                findViewById<TextView>(ViewIds.userOpusNum).text = "作品 ${firstUser.myOpus}"
                ImageLoader.loadCircleUrl(context, firstUser.avatar, findViewById(ViewIds.userProfile))
            }
            // Worked case: 3 users puts the first in the card and 2 in the list; 1 user, or a null
            // list giving 0, hides the list and returns.
            val userSize = if (data != null && data.list != null) data.list!!.size else 0
            if (userSize <= 1) {
                findViewById<MoliveRecyclerView>(ViewIds.userRecyclerView).visibility = View.GONE
                return
            }
            findViewById<MoliveRecyclerView>(ViewIds.userRecyclerView).visibility = View.VISIBLE
            // the first user is shown in the header, the rest go to the horizontal list
            val dataList = ArrayList<SearchUser>()
            // The list is copied into dataList so removing the first entry leaves data.list, which
            // mUsers also holds, unchanged.
            data?.list?.let { dataList.addAll(it) }
            dataList.removeAt(0)
            mAdapter?.addAll(dataList)
        }
    }

    /**
     * Fills up to two topic rows from the start of the list and ignores items after index 1. All
     * six topic views are hidden first so a shorter result never shows rows left from an earlier
     * call.
     */
    @SuppressLint("SetTextI18n")
    fun refreshData(keyword: String?, data: SearchTopicRequestModel?) {
        mTopic = data
        val empty = data != null && data.list != null && data.list!!.isEmpty()
        findViewById<TextView>(ViewIds.topicTitle)?.visibility = if (empty) View.GONE else View.VISIBLE
        findViewById<TextView>(ViewIds.topicMore)?.visibility = if (empty) View.GONE else View.VISIBLE
        findViewById<ConstraintLayout>(ViewIds.topicContainer)?.visibility = if (empty) View.GONE else View.VISIBLE
        findViewById<TextView>(ViewIds.topicOneSymbol).visibility = View.GONE
        findViewById<TextView>(ViewIds.topicOne).visibility = View.GONE
        findViewById<TextView>(ViewIds.topicNumOne).visibility = View.GONE
        findViewById<TextView>(ViewIds.topicTwoSymbol).visibility = View.GONE
        findViewById<TextView>(ViewIds.topicTwo).visibility = View.GONE
        findViewById<TextView>(ViewIds.topicNumTwo).visibility = View.GONE
        if (!empty && data != null && data.list != null) {
            for ((index, topicModel) in data.list!!.withIndex()) {
                when (index) {
                    0 -> {
                        mTopicOne = topicModel
                        findViewById<TextView>(ViewIds.topicOneSymbol).visibility = View.VISIBLE
                        // This assignment decides the symbol's visibility and overrides the line
                        // above: a name containing "#" anywhere, such as "#dance", hides it, while
                        // "dance" shows it.
                        findViewById<TextView>(ViewIds.topicOneSymbol).visibility = if (topicModel.topicName.contains("#")) View.GONE else View.VISIBLE
                        findViewById<TextView>(ViewIds.topicOne).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.topicNumOne).visibility = View.VISIBLE
                        // Same case-sensitive substring test as the user nickname; when it fails
                        // or either string is empty, the name is shown unhighlighted.
                        if (!StringUtils.isEmpty(topicModel.topicName) && !StringUtils.isEmpty(keyword) && topicModel.topicName!!.contains(keyword!!)) {
                            val highlightText = ViewUtil.highlightText(context, topicModel.topicName, keyword, "#ff10d8", 0, 0)
                            findViewById<TextView>(ViewIds.topicOne)?.text = highlightText
                        } else {
                            findViewById<TextView>(ViewIds.topicOne)?.text = topicModel.topicName
                        }
                        findViewById<TextView>(ViewIds.topicNumOne).text = "${topicModel.usedUser}人使用"
                    }
                    // The second row mirrors the first with the Two views and fills mTopicTwo.
                    1 -> {
                        mTopicTwo = topicModel
                        findViewById<TextView>(ViewIds.topicTwoSymbol).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.topicTwoSymbol).visibility = if (topicModel.topicName.contains("#")) View.GONE else View.VISIBLE
                        findViewById<TextView>(ViewIds.topicTwo).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.topicNumTwo).visibility = View.VISIBLE
                        if (!StringUtils.isEmpty(topicModel.topicName) && !StringUtils.isEmpty(keyword) && topicModel.topicName!!.contains(keyword!!)) {
                            val highlightText = ViewUtil.highlightText(context, topicModel.topicName, keyword, "#ff10d8", 0, 0)
                            findViewById<TextView>(ViewIds.topicTwo)?.text = highlightText
                        } else {
                            findViewById<TextView>(ViewIds.topicTwo)?.text = topicModel.topicName
                        }
                        findViewById<TextView>(ViewIds.topicNumTwo).text = "${topicModel.usedUser}人使用"
                    }
                    else -> {
                        //nothing
                    }
                }
            }
        }
    }

    /**
     * Fills up to four source tiles from the start of the list, each with an image, play icon,
     * name and count; items after index 3 are ignored.
     */
    @SuppressLint("SetTextI18n")
    fun refreshData(keyword: String?, data: VideoListModel?) {
        mOpus = data
        val empty = data != null && data.list != null && data.list!!.isEmpty()
        findViewById<TextView>(ViewIds.sourceTitle)?.visibility = if (empty) View.GONE else View.VISIBLE
        findViewById<TextView>(ViewIds.sourceMore)?.visibility = if (empty) View.GONE else View.VISIBLE
        findViewById<ConstraintLayout>(ViewIds.sourceContainer)?.visibility = if (empty) View.GONE else View.VISIBLE
        // All sixteen tile views are reset to INVISIBLE, which unlike GONE keeps each slot's space
        // in the layout, so with two items the third and fourth slots stay blank but keep their
        // size.
        findViewById<ImageView>(ViewIds.sourceOne).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.sourceNumOne).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.sourceNameOne).visibility = View.INVISIBLE
        findViewById<ImageView>(ViewIds.sourceTwo).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.sourceNumTwo).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.sourceNameTwo).visibility = View.INVISIBLE
        findViewById<ImageView>(ViewIds.sourceThree).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.sourceNumThree).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.sourceNameThree).visibility = View.INVISIBLE
        findViewById<ImageView>(ViewIds.sourceFour).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.sourceNumFour).visibility = View.INVISIBLE
        findViewById<TextView>(ViewIds.sourceNameFour).visibility = View.INVISIBLE
        findViewById<ImageView>(ViewIds.sourceOnePlay).visibility = View.INVISIBLE
        findViewById<ImageView>(ViewIds.sourceTwoPlay).visibility = View.INVISIBLE
        findViewById<ImageView>(ViewIds.sourceThreePlay).visibility = View.INVISIBLE
        findViewById<ImageView>(ViewIds.sourceFourPlay).visibility = View.INVISIBLE
        if (!empty && data != null && data.list != null) {
            for ((index, opusModel) in data.list!!.withIndex()) {
                when (index) {
                    0 -> {
                        mOpusOne = opusModel
                        findViewById<ImageView>(ViewIds.sourceOne).visibility = View.VISIBLE
                        findViewById<ImageView>(ViewIds.sourceOnePlay).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.sourceNumOne).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.sourceNameOne).visibility = View.VISIBLE
                        // Names are highlighted by the same exact substring test, and the count
                        // text is the item's count followed by a fixed suffix.
                        if (!StringUtils.isEmpty(opusModel.name) && !StringUtils.isEmpty(keyword) && opusModel.name!!.contains(keyword!!)) {
                            val highlightText = ViewUtil.highlightText(context, opusModel.name, keyword, "#ff10d8", 0, 0)
                            findViewById<TextView>(ViewIds.sourceNameOne)?.text = highlightText
                        } else {
                            findViewById<TextView>(ViewIds.sourceNameOne)?.text = opusModel.name
                        }
                        findViewById<TextView>(ViewIds.sourceNumOne).text = "${opusModel.count}人使用"
                        ImageLoader.loadRoundedUrl(context, opusModel.srcUri, findViewById(ViewIds.sourceOne), 4)
                    }
                    // Slots at indexes 1 to 3 repeat slot 0 with their own views and fields.
                    1 -> {
                        mOpusTwo = opusModel
                        findViewById<ImageView>(ViewIds.sourceTwo).visibility = View.VISIBLE
                        findViewById<ImageView>(ViewIds.sourceTwoPlay).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.sourceNumTwo).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.sourceNameTwo).visibility = View.VISIBLE
                        if (!StringUtils.isEmpty(opusModel.name) && !StringUtils.isEmpty(keyword) && opusModel.name!!.contains(keyword!!)) {
                            val highlightText = ViewUtil.highlightText(context, opusModel.name, keyword, "#ff10d8", 0, 0)
                            findViewById<TextView>(ViewIds.sourceNameTwo)?.text = highlightText
                        } else {
                            findViewById<TextView>(ViewIds.sourceNameTwo)?.text = opusModel.name
                        }
                        findViewById<TextView>(ViewIds.sourceNumTwo).text = "${opusModel.count}人使用"
                        ImageLoader.loadRoundedUrl(context, opusModel.srcUri, findViewById(ViewIds.sourceTwo), 4)
                    }
                    2 -> {
                        mOpusThree = opusModel
                        findViewById<ImageView>(ViewIds.sourceThree).visibility = View.VISIBLE
                        findViewById<ImageView>(ViewIds.sourceThreePlay).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.sourceNumThree).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.sourceNameThree).visibility = View.VISIBLE
                        if (!StringUtils.isEmpty(opusModel.name) && !StringUtils.isEmpty(keyword) && opusModel.name!!.contains(keyword!!)) {
                            val highlightText = ViewUtil.highlightText(context, opusModel.name, keyword, "#ff10d8", 0, 0)
                            findViewById<TextView>(ViewIds.sourceNameThree)?.text = highlightText
                        } else {
                            findViewById<TextView>(ViewIds.sourceNameThree)?.text = opusModel.name
                        }
                        findViewById<TextView>(ViewIds.sourceNumThree).text = "${opusModel.count}人使用"
                        ImageLoader.loadRoundedUrl(context, opusModel.srcUri, findViewById(ViewIds.sourceThree), 4)
                    }
                    3 -> {
                        mOpusFour = opusModel
                        findViewById<ImageView>(ViewIds.sourceFour).visibility = View.VISIBLE
                        findViewById<ImageView>(ViewIds.sourceFourPlay).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.sourceNumFour).visibility = View.VISIBLE
                        findViewById<TextView>(ViewIds.sourceNameFour).visibility = View.VISIBLE
                        if (!StringUtils.isEmpty(opusModel.name) && !StringUtils.isEmpty(keyword) && opusModel.name!!.contains(keyword!!)) {
                            val highlightText = ViewUtil.highlightText(context, opusModel.name, keyword, "#ff10d8", 0, 0)
                            findViewById<TextView>(ViewIds.sourceNameFour)?.text = highlightText
                        } else {
                            findViewById<TextView>(ViewIds.sourceNameFour)?.text = opusModel.name
                        }
                        findViewById<TextView>(ViewIds.sourceNumFour).text = "${opusModel.count}人使用"
                        ImageLoader.loadRoundedUrl(context, opusModel.srcUri, findViewById(ViewIds.sourceFour), 4)
                    }
                    else -> {
                        //nothing
                    }
                }
            }
        }
    }

    /**
     * Only the visibility of the opus title and more link follows the data, by the same emptiness
     * rule; no item is stored or shown here.
     */
    @SuppressLint("SetTextI18n")
    fun refreshOpusData(keyword: String?, data: VideoListModel?) {
        val empty = data != null && data.list != null && data.list!!.isEmpty()
        findViewById<TextView>(ViewIds.opusTitle)?.visibility = if (empty) View.GONE else View.VISIBLE
        findViewById<TextView>(ViewIds.opusMore)?.visibility = if (empty) View.GONE else View.VISIBLE
    }

    /**
     * Layout resource that must contain every ViewIds view looked up in this class.
     */
    override fun getLayout(): Int {
        return R.layout.view_search_common_all_recycler_head
    }

    /**
     * Wires the user list and all click handlers. The handlers read the m* fields when clicked,
     * not when wired, so they act on the latest refreshData result.
     */
    override fun initPositionAndViews() {
        // Horizontal and not reversed, so the users after the first scroll sideways from the
        // start.
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        findViewById<MoliveRecyclerView>(ViewIds.userRecyclerView)?.let {
            it.layoutManager = linearLayoutManager
        }
        // Must exist before refreshData, because the users overload fills the list only through
        // mAdapter.
        mAdapter = SearchCommonAllUserAdapter(context)
        findViewById<MoliveRecyclerView>(ViewIds.userRecyclerView)?.let {
            it.adapter = mAdapter
        }
        findViewById<ImageView>(ViewIds.userProfile)?.setOnClickListener {
            mMatchUser?.let { user ->
                KusoGoto.startOtherProfileActivity(context, user.uid)
            }
        }
        // Tab indexes sent to the listener are 1 from both user "more" views, 3 from topics, 2
        // from sources and 4 from opus; the listener decides what each index means.
        findViewById<ImageView>(ViewIds.userMoreIcon)?.setOnClickListener {
            mChangeTabListener?.changeTab(1)
        }
        findViewById<TextView>(ViewIds.userMore)?.setOnClickListener {
            mChangeTabListener?.changeTab(1)
        }
        findViewById<TextView>(ViewIds.topicMore)?.setOnClickListener {
            mChangeTabListener?.changeTab(3)
        }
        findViewById<TextView>(ViewIds.sourceMore)?.setOnClickListener {
            mChangeTabListener?.changeTab(2)
        }
        findViewById<TextView>(ViewIds.opusMore)?.setOnClickListener {
            mChangeTabListener?.changeTab(4)
        }
        // Clicks on topic or source slots do nothing until a refresh has set the matching field.
        findViewById<TextView>(ViewIds.topicOne)?.setOnClickListener {
            mTopicOne?.let {
                KusoGoto.startVideoTopicActivity(context, it.topicId)
            }
        }
        findViewById<TextView>(ViewIds.topicTwo)?.setOnClickListener {
            mTopicTwo?.let {
                KusoGoto.startVideoTopicActivity(context, it.topicId)
            }
        }
        findViewById<ImageView>(ViewIds.sourceOne)?.setOnClickListener {
            mOpusOne?.let {
                KusoGoto.startVideoOriginalActivity(context, it.originalId)
            }
        }
        findViewById<ImageView>(ViewIds.sourceTwo)?.setOnClickListener {
            mOpusTwo?.let {
                KusoGoto.startVideoOriginalActivity(context, it.originalId)
            }
        }
        findViewById<ImageView>(ViewIds.sourceThree)?.setOnClickListener {
            mOpusThree?.let {
                KusoGoto.startVideoOriginalActivity(context, it.originalId)
            }
        }
        findViewById<ImageView>(ViewIds.sourceFour)?.setOnClickListener {
            mOpusFour?.let {
                KusoGoto.startVideoOriginalActivity(context, it.originalId)
            }
        }
    }

    /**
     * Binds SearchUser items to item views inflated from view_search_all_common_head_user_item; as
     * an inner class it belongs to this header instance.
     */
    open inner class SearchCommonAllUserAdapter(val mContext: Context) : BaseRecyclerAdapter<SearchUser>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // attachToRoot is false because RecyclerView adds the item view itself; parent is
            // passed so the item's layout params are resolved against it.
            return SearchCommonAllUserItemViewHolder(mContext, LayoutInflater.from(parent.context).inflate(R.layout.view_search_all_common_head_user_item, parent, false))
        }

        /**
         * The safe cast skips binding for any holder of another type.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as? SearchCommonAllUserItemViewHolder)?.setData(getItem(position))
        }
    }

    /**
     * Shows one user's circular avatar and opens that user's profile on tap; the holder acts as
     * its own click listener.
     */
    inner class SearchCommonAllUserItemViewHolder(var context: Context, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Set by setData on each bind and read when the avatar is clicked, so a recycled holder
         * opens the user it currently shows.
         */
        var item: SearchUser? = null
        var srcUri: String? = null

        /**
         * Dispatches by the clicked view's id; any other id is ignored.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.commonHeadUserProfile -> {
                    KusoGoto.startOtherProfileActivity(context, item?.uid)
                }
                else -> {
                    //nothing
                }
            }
        }

        /**
         * A null item returns before anything changes, leaving the holder's item and avatar as
         * they were.
         */
        fun setData(item: SearchUser?) {
            if (item == null) {
                return
            }
            this.item = item
            Log.d("--->", "head imageUrl:${item.avatar}")
            // An empty avatar URL loads the default image, which also replaces an avatar left from
            // the holder's previous user.
            if (!StringUtils.isEmpty(item.avatar)) {
                ImageLoader.loadCircleUrl(context, item.avatar, itemView.findViewById(ViewIds.commonHeadUserProfile))
            } else {
                ImageLoader.loadCircleResource(context, R.drawable.default_profile, itemView.findViewById(ViewIds.commonHeadUserProfile))
            }
            // The listener is set again on every bind, replacing the earlier one with the same
            // holder.
            itemView.findViewById<ImageView>(ViewIds.commonHeadUserProfile)?.setOnClickListener(this)
        }
    }
}
