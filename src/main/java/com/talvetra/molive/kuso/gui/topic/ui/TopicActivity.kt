/*
 * Hosts the topic picker: a TopicChooseFragment fills fl_container, and the search bar above it
 * drives that fragment. Typing toggles a clear icon, and the keyboard search action runs goSearch,
 * which checks the keyword and asks the fragment for results. Every exit that picks or clears a
 * topic goes through resultFinish. It puts the topic's id and name in the result Intent with
 * RESULT_OK. Row holders and CreateTopicFragment reach it by casting their context to this
 * activity.
 */
package com.talvetra.molive.kuso.gui.topic.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.talvetra.molive.kuso.gui.topic.model.TopicModel

import unnamed.KeyboardUtils
import com.talvetra.mmutil.StringUtils
import unnamed.StatusBarUtils
import unnamed.ToastUtils
import unnamed.ViewIds

/**
 * 话题选择页面
 *
 *
 */
class TopicActivity : BaseToolbarActivity() {

    /**
     * Kept so that goSearch can forward the keyword to the list.
     */
    private var fragment : TopicChooseFragment? = null

    override fun initStatusBar() {
        StatusBarUtils.setStatusBar(this ,null)
        setStatusBarTheme(true)
    }
    companion object {
        const val TOPIC_NAME_KEY_TYPE = "TOPIC_NAME_KEY_TYPE"
        const val TOPIC_ID_KEY_TYPE = "TOPIC_ID_KEY_TYPE"
        const val TOPIC_ACTIVITY_RESULT_TYPE = 1222
        fun startSelf(context: Context?){
            context?.startActivity(Intent(context, TopicActivity::class.java))
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic)
        // Reuses a TopicChooseFragment that is already present, as after recreation, so a second
        // one is not loaded into the container.
        val findFragment = findFragment(TopicChooseFragment::class.java)
        if (findFragment == null) {
            fragment = TopicChooseFragment.newInstance()
            fragment?.apply {
                this@TopicActivity.loadRootFragment(R.id.fl_container,this)
            }
        } else {
            fragment = findFragment
        }
        findViewById<EditText>(ViewIds.searchTopicEdit)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val string = s?.trim()?.toString()
                // Whitespace-only text counts as empty and hides the clear icon.
                if (!StringUtils.isEmpty(string)){
                    findViewById<ImageView>(ViewIds.searchTopicCancel)?.visibility = View.VISIBLE
                }else{
                    findViewById<ImageView>(ViewIds.searchTopicCancel)?.visibility = View.GONE

                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        findViewById<TextView>(ViewIds.back)?.setOnClickListener {
            finish()
        }
        findViewById<TextView>(ViewIds.cancelTopic)?.setOnClickListener {
            // Returns a fresh TopicModel, so the extras carry its default id and name rather than
            // a chosen topic.
            resultFinish(TopicModel())
        }

        findViewById<ImageView>(ViewIds.searchTopicCancel)?.setOnClickListener {
            // Clearing the text fires onTextChanged, which then hides this icon.
            findViewById<EditText>(ViewIds.searchTopicEdit).setText("")
        }

        findViewById<EditText>(ViewIds.searchTopicEdit)?.setOnEditorActionListener{ _, actionId, _->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                goSearch()
            }
            // Returning false leaves the event unconsumed for any other handling.
            false
        }
    }



    private fun goSearch(){
        KeyboardUtils.hideKeyboard(this)
        val string = findViewById<EditText>(ViewIds.searchTopicEdit)?.text?.trim()?.toString()
        string?.apply {
            // An empty keyword still passes, while 11 or more trimmed characters only show a
            // toast. The cancel button is hidden and the fragment's cancel position is turned off
            // before the request is made.
            if (this.length <= 10){
                findViewById<TextView>(ViewIds.cancelTopic)?.visibility = View.GONE
                fragment?.showCancelPosition(false)
                fragment?.requestSearchData(string)
            }else{
                ToastUtils.show("搜索关键字过长...")
            }
        }

    }

    fun resultFinish(model : TopicModel){
        val intent  : Intent  = Intent()
        intent.putExtra(TOPIC_ID_KEY_TYPE,model.topicId)
        intent.putExtra(TOPIC_NAME_KEY_TYPE,model.topicName)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }
}
