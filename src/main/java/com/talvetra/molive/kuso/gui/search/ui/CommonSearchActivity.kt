/*
 * Hosts a search screen whose one container switches between a recommendation fragment and a
 * results fragment, with recommendations shown first. Searches come from three sources: the input
 * box's IME search action, taps on recommended items and CommonSearchEvent from the event bus.
 * Each source fills or reads the keyword, shows the results fragment, starts the search there and
 * saves the keyword to search history. The cancel button clears the box and brings recommendations
 * back.
 */
package com.talvetra.molive.kuso.gui.search.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.common.fragment.BaseFragment
import com.talvetra.molive.kuso.foundation.eventcenter.eventsubscriber.MainThreadSubscriber
import com.talvetra.molive.kuso.gui.search.CommonSearchEvent
import com.talvetra.molive.kuso.gui.search.model.SearchRecommendRequestModel
import kotlinx.android.synthetic.main.activity_common_search.*
import me.yokeyword.fragmentation.ISupportFragment
import unnamed.EventNames
import unnamed.KeyboardUtils
import unnamed.StatusBarUtils
import com.talvetra.mmutil.StringUtils

class CommonSearchActivity : BaseToolbarActivity() {
    /**
     * initFragment fills these slots before any click can read them. Slot RECOMMEND holds the
     * recommendation fragment and slot SEARCH holds the results fragment.
     */
    private val mFragments = arrayOfNulls<BaseFragment?>(2)
    private val searchFragment = SearchAllFragment.newInstance()
    private val recommendFragment = SearchRecommendFragment.newInstance()

    /**
     * RECOMMEND (0) and SEARCH (1) serve as indices into mFragments. RECOMMEND is also the index
     * that loadMultipleRootFragment shows first.
     */
    var RECOMMEND = 0
        private set
    val SEARCH = 1

    /**
     * The layout must be set before initView runs, because the synthetic view properties it
     * touches are looked up in this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_search)
        initFragment()
        initView()
    }

    /**
     * Null events and null content are ignored. goSearch drops an empty keyword, but the box is
     * still filled and the keyword is still saved. Setting the text fires the TextWatcher, which
     * updates the cancel button.
     */
    private var searchEvent: MainThreadSubscriber<CommonSearchEvent> = object : MainThreadSubscriber<CommonSearchEvent>() {
        override fun onEventMainThread(commonSearchEvent: CommonSearchEvent?) {
            commonSearchEvent?.let { event ->
                event.content?.let { ctx ->
                    goSearch(ctx)
                    searchUserEdit.setText(ctx)
                    searchUserEdit.setSelection(ctx.length)
                    SearchHistoryCache.saveCache(ctx)
                }
            }
        }
    }

    private fun initView() {
        // Focus is cleared and the keyboard hidden before the activity finishes.
        backUser?.setOnClickListener {
            searchUserEdit.isFocusable = false
            searchUserEdit.isFocusableInTouchMode = false
            searchUserEdit?.clearFocus()
            KeyboardUtils.hideKeyboard(this@CommonSearchActivity)

            finish()
        }

        searchUserCancel?.setOnClickListener {

            // Clearing the text fires onTextChanged, which hides this button. The recommendation
            // fragment is then shown over the results fragment.
            searchUserEdit?.setText("")
            showHideFragment(mFragments[RECOMMEND] as ISupportFragment?, mFragments[SEARCH] as ISupportFragment?)
        }

        searchUserEdit?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Visibility depends only on trimmed text. For example, " ab " shows the button
                // and "   " hides it.
                val inputData = s?.trim()?.toString()
                if (!StringUtils.isEmpty(inputData)) {
                    searchUserCancel?.visibility = View.VISIBLE
                } else {
                    searchUserCancel?.visibility = View.GONE
                }
            }

        })

        // A blank query returns true and does nothing else. A non-blank query is searched and
        // saved, then false is returned. Actions other than IME search also return false.
        searchUserEdit?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                EventNames.trackEvent("searchUser")
                val inputData = searchUserEdit?.text?.trim()?.toString()
                if (StringUtils.isEmpty(inputData)) {
                    return@setOnEditorActionListener true
                }

                inputData?.let {
                    goSearch(inputData)
                    SearchHistoryCache.saveCache(inputData)
                }
            }
            return@setOnEditorActionListener false
        }

        // The tab depends on the item type: ORIGINAL_TAB opens tab 2, TOPIC_TAB opens tab 3, and
        // KEYWORD_TAB calls goSearch (tab 0, keyboard hidden). Null items, empty text and other
        // types change nothing.
        recommendFragment.setRecommendSearchClickListener(object : SearchRecommendFragment.RecommendSearchClickListener {
            override fun clickRecommendSearch(item: SearchRecommendRequestModel.SearchRecommendModel?) {
                item?.let {
                    val type = item.type
                    if ((type == ORIGINAL_TAB)) {
                        if (StringUtils.isEmpty(item.text)) {
                            return
                        }
                        val keyword = item.text
                        goSearchAndChangeTab(2, keyword)
                        searchUserEdit.setText(keyword)
                        searchUserEdit.setSelection(keyword.length)
                        SearchHistoryCache.saveCache(keyword)
                    } else if (type == TOPIC_TAB) {
                        if (StringUtils.isEmpty(item.text)) {
                            return
                        }
                        val keyword = item.text
                        goSearchAndChangeTab(3, keyword)
                        searchUserEdit.setText(keyword)
                        searchUserEdit.setSelection(keyword.length)
                        SearchHistoryCache.saveCache(keyword)
                    } else if (type == KEYWORD_TAB) {
                        if (StringUtils.isEmpty(item.text)) {
                            return
                        }
                        val keyword = item.text
                        goSearch(keyword)
                        searchUserEdit.setText(keyword)
                        searchUserEdit.setSelection(keyword.length)
                        SearchHistoryCache.saveCache(keyword)
                    }
                }
            }
        })

    }

    /**
     * Empty keywords are dropped. Otherwise the results fragment replaces the recommendation
     * fragment, the search runs on tab 0 and the keyboard is hidden.
     */
    private fun goSearch(keyword: String) {
        if (StringUtils.isEmpty(keyword)) {
            return
        }

        showHideFragment(mFragments[SEARCH] as ISupportFragment?, mFragments[RECOMMEND] as ISupportFragment?)
        searchFragment.goSearchAndChangeTab(keyword, 0)
        KeyboardUtils.hideKeyboard(this)
    }

    /**
     * Works like goSearch but uses the caller's tab index and leaves the keyboard alone.
     */
    private fun goSearchAndChangeTab(fragId: Int, keyword: String) {
        if (StringUtils.isEmpty(keyword)) {
            return
        }

        showHideFragment(mFragments[SEARCH] as ISupportFragment?, mFragments[RECOMMEND] as ISupportFragment?)
        searchFragment.goSearchAndChangeTab(keyword, fragId)
    }

    override fun initStatusBar() {
        StatusBarUtils.setStatusBarColor(this, null)
        setStatusBarTheme(true)
    }

    private fun initFragment() {
        mFragments[RECOMMEND] = recommendFragment
        mFragments[SEARCH] = searchFragment

        // The results fragment is loaded hidden beside the recommendation fragment, so
        // showHideFragment can later swap them without creating either fragment again.
        loadMultipleRootFragment(
                R.id.fragmentContainer,
                RECOMMEND,
                mFragments[RECOMMEND] as ISupportFragment?,
                mFragments[SEARCH] as ISupportFragment?
        )
    }

    /**
     * Registration is paired with onDetachedFromWindow, so bus events are handled only while the
     * window is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        searchEvent.register()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        searchEvent.unregister()
    }

    companion object {
        /**
         * Compared with a recommended item's type in the click listener.
         */
        val KEYWORD_TAB = "keyword"
        val TOPIC_TAB = "topic"
        val ORIGINAL_TAB = "original"
    }
}
