/*
 * Screen where the user types or pastes a link, sends it with CopyLinkRequest and, on a usable
 * reply, opens CopyLinkPublishActivity with the reply model. onResume reads the clipboard on each
 * return, setting clipText and the hint row. The paste button and the upload button both read
 * clipText, and any edit to the field hides the hint row. A Lottie animation plays while the
 * request runs, and its listener shows or hides that view as the animation starts and stops. After
 * a successful hand-off this screen finishes.
 */
package com.talvetra.molive.kuso.gui.videopublish.ui

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.request.CopyLinkRequest
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity
import com.talvetra.molive.kuso.gui.videopublish.model.CopyLinkRequestModel

import unnamed.ApiCallback
import unnamed.AppInfo
import unnamed.KeyboardUtils
import unnamed.StatusBarUtils
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils
import unnamed.ViewIds

/**
 * Des:复制链接页面
 */
class CopyLinkActivity : BaseToolbarActivity() {

    /**
     * Empty unless the clipboard text read in onResume contained "weibo". Paste reads this;
     * upload sends the field's text, or this when the field is empty.
     */
    var clipText: String = ""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_copy_link)

        // The field is made unfocusable only on this exit path, just before finish().
        findViewById<ImageView>(ViewIds.cancel)?.setOnClickListener {
            findViewById<EditText>(ViewIds.linkEditText).isFocusable = false
            findViewById<EditText>(ViewIds.linkEditText).isFocusableInTouchMode = false
            findViewById<EditText>(ViewIds.linkEditText)?.clearFocus()

            KeyboardUtils.hideKeyboard(this@CopyLinkActivity)
            finish()
        }


        findViewById<TextView>(ViewIds.copyLink)?.setOnClickListener {
            // Does nothing when clipText is empty, that is when the last onResume found no
            // clipboard text containing "weibo".
            if (!StringUtils.isEmpty(clipText)) {
                // setText also fires the TextWatcher registered below.
                findViewById<EditText>(ViewIds.linkEditText)?.setText(clipText)
                // Puts the cursor after the pasted text, for example at position 20 for a
                // 20-character link.
                findViewById<EditText>(ViewIds.linkEditText).setSelection(clipText.length)
                findViewById<TextView>(ViewIds.copyLink).visibility = View.GONE
                findViewById<ImageView>(ViewIds.arrow).visibility = View.GONE
            }
        }


        findViewById<TextView>(ViewIds.uploadIcon)?.setOnClickListener {
            // Sends the trimmed link from the input field, or the clipboard link when it is empty.
            val typed = findViewById<EditText>(ViewIds.linkEditText)?.text?.toString()?.trim() ?: ""
            // If the field holds only spaces, typed becomes "" and the trimmed clipText is sent
            // instead; if that is also empty, the toast below is shown.
            val link = if (typed.isNotEmpty()) typed else clipText.trim()
            if (!StringUtils.isEmpty(link)) {
                getLinkInfo(link)
            } else {
                ToastUtils.show("请输入链接地址")
            }


        }


        // Visibility follows the animation: playAnimation in getLinkInfo triggers
        // onAnimationStart, which shows the view, and cancelAnimation in either request callback
        // triggers onAnimationCancel, which hides it.
        findViewById<LottieAnimationView>(ViewIds.loadingAnimation)?.addAnimatorListener(object : Animator.AnimatorListener {

            override fun onAnimationEnd(animation: Animator?) {
                findViewById<LottieAnimationView>(ViewIds.loadingAnimation)?.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {
                findViewById<LottieAnimationView>(ViewIds.loadingAnimation)?.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animator?) {
                findViewById<LottieAnimationView>(ViewIds.loadingAnimation)?.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

        })


        //当输入框输入内容时，视为自动将复制的链接取消掉
        findViewById<EditText>(ViewIds.linkEditText)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any edit, including the paste from the copyLink button, hides the hint row until
                // the next onResume shows it again.
                if (findViewById<TextView>(ViewIds.copyLink).visibility != View.GONE) {
                    findViewById<TextView>(ViewIds.copyLink).visibility = View.GONE
                    findViewById<ImageView>(ViewIds.arrow).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * The animation is stopped on both outcomes, and on success only after linkInfoGoto has run;
     * the request is held by this activity through tryHoldBy.
     */
    private fun getLinkInfo(link: String) {
        findViewById<LottieAnimationView>(ViewIds.loadingAnimation)?.playAnimation()


        CopyLinkRequest(link)
            .tryHoldBy(this)
            .execute(object : ApiCallback<CopyLinkRequestModel>() {
                override fun onSuccess(data: CopyLinkRequestModel?) {
                    super.onSuccess(data)
                    linkInfoGoto(data, link)
                    findViewById<LottieAnimationView>(ViewIds.loadingAnimation)?.cancelAnimation()
                }

                override fun onError(code: Int, msg: String?) {
                    super.onError(code, msg)
                    ToastUtils.show(msg)
                    findViewById<LottieAnimationView>(ViewIds.loadingAnimation)?.cancelAnimation()
                }

            })

    }


    /**
     * On a rejected reply only a toast is shown and this screen stays open; on an accepted one
     * this screen is replaced by the publish page.
     */
    private fun linkInfoGoto(model: CopyLinkRequestModel?, link: String) {
        // A null resources list passes; only an empty one is rejected.
        if (model == null || model.resources?.isEmpty() == true || StringUtils.isEmpty(link)) {
            ToastUtils.show("抓取失败")
            return
        }

        // The publish page receives the sent link through the model.
        model.sourceUrl = link

        val intent = Intent(this@CopyLinkActivity, CopyLinkPublishActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable(COPY_LINK_MODEL_BUNDLE, model)
        intent.putExtras(bundle)
        startActivity(intent)

        // Finishing removes this screen from the back stack, so going back from the publish page
        // skips it.
        finish()
    }


    /**
     * Runs on every return to the screen, so a link copied elsewhere is picked up, and the hint
     * row reappears even if an earlier edit hid it.
     */
    override fun onResume() {
        super.onResume()
        val text = AppInfo.getClipboardText()
        // Only clipboard text containing "weibo" is offered for pasting; any other text clears
        // clipText and shows the instruction text instead.
        if (!StringUtils.isEmpty(text) && text.contains("weibo")) {
            clipText = text
            findViewById<TextView>(ViewIds.copyLink).setText("点击粘贴最近复制的链接$text")
        } else {
            clipText = ""
            (findViewById<TextView>(ViewIds.copyLink)).setText("查看微博详情->点击右上角更多->选择复制链接")
        }

        (findViewById<TextView>(ViewIds.copyLink)).visibility = View.VISIBLE
        (findViewById<ImageView>(ViewIds.arrow)).visibility = View.VISIBLE
    }


    override fun initStatusBar() {
        StatusBarUtils.setup(this, null)
        this@CopyLinkActivity.setStatusBarTheme(true)
    }


    companion object {
        /**
         * Key under which linkInfoGoto stores the model in the Intent extras; the receiving screen
         * has to read the same key.
         */
        const val COPY_LINK_MODEL_BUNDLE = "copy_link_model_bundle"
    }
}
