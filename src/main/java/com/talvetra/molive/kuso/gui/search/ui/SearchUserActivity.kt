/*
 * Hosts the user search box and hands the typed query to the SearchUserRecycleView in the same
 * layout. The back button takes focus away from the edit field, hides the keyboard and finishes
 * the activity. A text watcher shows the cancel icon only while the trimmed text is non-empty. The
 * keyboard's search action logs an event and calls goSearch, which trims the text, rejects queries
 * over 10 characters and then calls requestSearchData on the result list.
 */
package com.talvetra.molive.kuso.gui.search.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity

import unnamed.ViewIds
import unnamed.EventNames
import unnamed.KeyboardUtils
import unnamed.StatusBarUtils
import unnamed.StringUtils2
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils

class SearchUserActivity : BaseToolbarActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_user)
        findViewById<TextView>(ViewIds.backUser)?.setOnClickListener {
            findViewById<EditText>(ViewIds.searchUserEdit).isFocusable = false
            findViewById<EditText>(ViewIds.searchUserEdit).isFocusableInTouchMode = false
            findViewById<EditText>(ViewIds.searchUserEdit)?.clearFocus()
            KeyboardUtils.hideKeyboard(this@SearchUserActivity)
            finish()
        }
        findViewById<ImageView>(ViewIds.searchUserCancel)?.setOnClickListener {
            // Setting empty text fires onTextChanged below, which hides this cancel icon again.
            findViewById<EditText>(ViewIds.searchUserEdit)?.setText("")
        }
        findViewById<EditText>(ViewIds.searchUserEdit)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Trimming makes whitespace-only input count as empty, so typing "   " keeps the
                // cancel icon hidden.
                val input = s?.let { StringUtils2.trim(it) }?.toString()
                if (!StringUtils.isEmpty(input)) {
                    findViewById<ImageView>(ViewIds.searchUserCancel)?.visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(ViewIds.searchUserCancel)?.visibility = View.GONE
                }
            }
        })
        findViewById<EditText>(ViewIds.searchUserEdit)?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                EventNames.trackEvent("searchUser")
                goSearch()
                // Both branches return false, so the listener never reports the editor action as
                // consumed.
                return@OnEditorActionListener false
            }
            false
        })
    }

    override fun initStatusBar() {
        StatusBarUtils.setStatusBar(this, null)
        setStatusBarTheme(true)
    }


    private fun goSearch() {
        KeyboardUtils.hideKeyboard(this)
        // If the edit field is not found, content is null and the let block is skipped, so nothing
        // is searched.
        val content = findViewById<EditText>(ViewIds.searchUserEdit)?.text?.let { StringUtils2.trim(it) }?.toString()
        content?.let {
            // Length is checked after trimming, so " abc " counts as 3 characters; an 11-character
            // query only shows a toast and sends no request.
            if (it.length > 10) {
                ToastUtils.show("搜索关键字过长...")
                return
            }
            findViewById<SearchUserRecycleView>(ViewIds.searchUserView)?.requestSearchData(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
