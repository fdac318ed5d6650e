/*
 * Runs a video search screen: the trimmed keyword from the search field goes to a
 * VideoResourceRecycleView, which shows results and reports select and unselect events. Those
 * events update lastSelectOriginalId, and that one field drives the edit button's visibility and
 * the id passed to VideoEditActivity. A text watcher shows the clear icon only while the field
 * holds non-blank text. Video playback in the list is released on every pause.
 */
package com.talvetra.molive.kuso.gui.search.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.choosevideo.presenter.SelectRecycleViewPresenter
import com.talvetra.molive.kuso.gui.choosevideo.ui.VideoResourceRecycleView
import com.talvetra.molive.kuso.gui.edit.ui.VideoEditActivity

import unnamed.EventNames
import unnamed.KeyboardUtils
import unnamed.StatusBarUtils
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils

class SearchVideoActivity : BaseToolbarActivity() {

    /**
     * Only one id is kept, so a later selection replaces an earlier one, and any unselect clears
     * it, whichever item it names.
     */
    private var lastSelectOriginalId: String? = null

    override fun initStatusBar() {
        StatusBarUtils.setStatusBar(this, null)
        setStatusBarTheme(true)
    }

    fun goSearch() {
        KeyboardUtils.hideKeyboard(this)
        // Trimmed before the length check, so surrounding spaces don't count; the value is null
        // only if the field is missing, and then nothing is searched.
        val keyword = findViewById<EditText>(R.id.searchEdit)?.text?.trim()?.toString()

        if (keyword != null) {
            // Ten characters is the most allowed after trimming; "  abcdefghijk " trims to 11 and
            // only shows the toast.
            if (keyword.length > 10) {
                ToastUtils.show("搜索关键字过长...")
            } else {
                // A blank field trims to "" and is still sent as a search.
                findViewById<VideoResourceRecycleView>(R.id.searchView)?.requestSearchData(SelectRecycleViewPresenter.SEARCH_TYPE, keyword)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        findViewById<TextView>(R.id.back)?.setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.searchCancel)?.setOnClickListener {
            findViewById<EditText>(R.id.searchEdit)?.setText("")
        }

        (findViewById<VideoResourceRecycleView>(R.id.searchView))?.setDecoration(true)

        findViewById<EditText>(R.id.searchEdit)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Trimming first means whitespace-only text hides the clear icon just as empty
                // text does.
                val t = s?.trim()?.toString()
                if (!StringUtils.isEmpty(t)) {
                    findViewById<ImageView>(R.id.searchCancel)?.visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.searchCancel)?.visibility = View.GONE
                }
            }
        })

        // Only editor action id 3 is tracked and searches; returning false lets the default
        // handling of the action run as well.
        findViewById<EditText>(R.id.searchEdit)?.setOnEditorActionListener { _, actionId, _ ->

            if (actionId == 3) {
                EventNames.trackEvent("searchOriginalVideo")
                goSearch()
            }
            false
        }

        findViewById<Button>(R.id.startEdit)?.setOnClickListener {
            startEditActivity()
        }

        findViewById<VideoResourceRecycleView>(R.id.searchView)?.setItemSelectListener(object : VideoResourceRecycleView.ItemSelectListener {
            override fun onSelectItem(originalId: String) {
                lastSelectOriginalId = originalId
                // Sync the button right after each select or unselect so it matches the stored id.
                showEditVideoBtn()
            }

            override fun onUnSelectItem(originalId: String) {
                lastSelectOriginalId = null
                showEditVideoBtn()
            }
        })
    }


    private fun startEditActivity() {
        // With nothing selected the button tap does nothing.
        if (lastSelectOriginalId != null) {
            VideoEditActivity.startSelf(this, lastSelectOriginalId, null)
            // The id stays stored after launch, so the button stays hidden only until the next
            // select or unselect calls showEditVideoBtn.
            findViewById<Button>(R.id.startEdit).visibility = View.GONE
        }
    }

    fun showEditVideoBtn() {
        if (lastSelectOriginalId == null) {
            findViewById<Button>(R.id.startEdit).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.startEdit).visibility = View.VISIBLE
        }

    }

    override fun onPause() {
        super.onPause()
        // Stop list video playback whenever the screen leaves the foreground.
        findViewById<VideoResourceRecycleView>(R.id.searchView)?.releaseVideo()
    }

    override fun onDestroy() {
        super.onDestroy()
        KeyboardUtils.hideKeyboard(this)
    }

}
