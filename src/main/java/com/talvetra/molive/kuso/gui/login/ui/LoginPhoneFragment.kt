/*
 * Shows the phone-number entry screen in one of two modes, login or bind phone, picked by the int
 * that newInstance stores in the arguments and that onCreate reads back into mLoginType. initViews
 * wires everything: a TextWatcher checks the number on every edit and switches between the
 * next-step button and the WeChat and Weibo buttons. The next button asks the presenter to check
 * the number when logging in, or goes straight to code verification when binding. WeChat and Weibo
 * authorization results are also passed to the presenter. The presenter reaches this fragment only
 * through setPresenter and can then call the goto methods to move on.
 */
package com.talvetra.molive.kuso.gui.login.ui

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.goto_.KusoGoto
import com.talvetra.molive.kuso.gui.login.contract.LoginPhoneContract
import com.talvetra.molive.kuso.gui.login.presenter.LoginPhonePresenter
import com.talvetra.molive.kuso.util.AccountStringUtils
import com.talvetra.molive.share.PlatformType

import unnamed.EventNames
import unnamed.ViewIds
import unnamed.NetworkUtils
import unnamed.ShareListener
import unnamed.ShareManager
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils

class LoginPhoneFragment : BaseLoginFragment(), LoginPhoneContract.View {

    /**
     * LOGIN and BIND_PHONE are the only mode values that the when blocks below handle. newInstance
     * puts the chosen mode into the arguments Bundle under LOGIN_TYPE_KEY.
     */
    companion object {
        val LOGIN_TYPE_KEY = "login_type_key"
        val LOGIN = 0
        val BIND_PHONE = 1
        fun newInstance(type: Int): LoginPhoneFragment {
            val args = Bundle().apply {
                putInt(LOGIN_TYPE_KEY, type)
            }
            return LoginPhoneFragment().apply {
                this.arguments = args
            }
        }
    }

    /**
     * Set again in onCreate. If arguments is null this becomes null and no when branch runs. If
     * the key is missing, getInt returns 0, which is LOGIN.
     */
    private var mLoginType: Int? = LOGIN
    /**
     * Makes the "inputMoblie" analytics event fire only once for each fragment instance, on the
     * first non-blank input.
     */
    private var tracked: Boolean = false

    private var mPresenter: LoginPhoneContract.Presenter? = null
    /**
     * Written only by the TextWatcher and read by the next-step click handler, which does nothing
     * while this is false.
     */
    private var isMobilePhoneValid = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments.apply { mLoginType = this?.getInt(LOGIN_TYPE_KEY) }
    }

    /**
     * The presenter object is not kept here, so mPresenter stays null until setPresenter is
     * called. Every presenter call below uses ?. and is skipped until then.
     */
    override fun initPresenter() {
        LoginPhonePresenter(this)
    }

    override fun getLayout(): Int =
        R.layout.fragment_login_phone

    override fun initViews() {
        view!!.findViewById<ImageView?>(ViewIds.closeIv)?.setOnClickListener { finish() }
        val phoneHintSp = SpannableString(resources.getString(R.string.login_phone_num_et_hint))
        // Sets 18dp, in dip units because of the true flag, over the whole hint text. This sizes
        // the hint only, not the typed text.
        phoneHintSp.setSpan(AbsoluteSizeSpan(18, true), 0, phoneHintSp.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view!!.findViewById<EditText?>(ViewIds.phoneNumEt)?.hint = SpannedString(phoneHintSp)
        view!!.findViewById<EditText?>(ViewIds.phoneNumEt)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Three exclusive states, checked in this order. A valid number enables the next
            // button with the light style. Non-empty invalid text shows the next button disabled
            // with the dark style. Empty text hides the next button and shows the third-party
            // buttons again. For example, typing "1" lands in the second branch, and deleting it
            // lands in the third.
            override fun afterTextChanged(s: Editable) {
                if (AccountStringUtils.isMobileNumber(s.toString())) {
                    isMobilePhoneValid = true
                    view!!.findViewById<FrameLayout?>(ViewIds.wxLogin)?.visibility = View.GONE
                    view!!.findViewById<FrameLayout?>(ViewIds.sinaLogin)?.visibility = View.GONE
                    view!!.findViewById<TextView?>(ViewIds.nextStepTv)?.visibility = View.VISIBLE
                    view!!.findViewById<TextView?>(ViewIds.nextStepTv)?.isClickable = true
                    view!!.findViewById<TextView?>(ViewIds.nextStepTv)?.setBackgroundResource(R.drawable.shape_rectangle_ffffff)
                    view!!.findViewById<TextView?>(ViewIds.nextStepTv)?.setTextColor(resources.getColor(R.color.text_121212))
                } else if (s.toString().isNotEmpty()) {
                    isMobilePhoneValid = false
                    view!!.findViewById<FrameLayout?>(ViewIds.wxLogin)?.visibility = View.GONE
                    view!!.findViewById<FrameLayout?>(ViewIds.sinaLogin)?.visibility = View.GONE
                    view!!.findViewById<TextView?>(ViewIds.nextStepTv)?.visibility = View.VISIBLE
                    view!!.findViewById<TextView?>(ViewIds.nextStepTv)?.isClickable = false
                    view!!.findViewById<TextView?>(ViewIds.nextStepTv)?.setBackgroundResource(R.drawable.shape_rectangle_1e1f1e)
                    view!!.findViewById<TextView?>(ViewIds.nextStepTv)?.setTextColor(resources.getColor(R.color.text_ffffff))
                } else {
                    isMobilePhoneValid = false
                    view!!.findViewById<FrameLayout?>(ViewIds.wxLogin)?.visibility = View.VISIBLE
                    view!!.findViewById<FrameLayout?>(ViewIds.sinaLogin)?.visibility = View.VISIBLE
                    view!!.findViewById<TextView?>(ViewIds.nextStepTv)?.visibility = View.GONE
                    view!!.findViewById<TextView?>(ViewIds.nextStepTv)?.isClickable = false
                    view!!.findViewById<TextView?>(ViewIds.nextStepTv)?.setBackgroundResource(R.drawable.shape_rectangle_1e1f1e)
                    view!!.findViewById<TextView?>(ViewIds.nextStepTv)?.setTextColor(resources.getColor(R.color.text_ffffff))
                }

                // Uses the trimmed text, so input made only of spaces never fires the event. Once
                // tracked is true, later edits are ignored even if the field is cleared and typed
                // into again.
                if(!StringUtils.isEmpty(s.trim().toString()) && !tracked){

                    // Stays "bind" when mLoginType is null or matches neither constant.
                    var intent = "bind"
                    when(mLoginType){
                        LOGIN -> intent = "inputMoblie"
                        BIND_PHONE -> intent = "bind"
                    }

                    EventNames.trackEventWithParam("inputMoblie","intent", intent)
                    tracked = true

                }

            }

        })

        // The network check comes before the validity check, so without a connection a toast shows
        // even if the number is invalid.
        view!!.findViewById<TextView?>(ViewIds.nextStepTv)?.setOnClickListener {

            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(R.string.network_error)
                return@setOnClickListener
            }

            if (isMobilePhoneValid) {

                // model comes from the base fragment. The entered number is copied into it, when
                // it is non-null, before the screen changes.
                model?.apply {
                    phoneNum = view!!.findViewById<EditText?>(ViewIds.phoneNumEt)?.text?.toString()
                }
                when (mLoginType) {
                    LOGIN -> {
                        // Only login mode sends the number to the presenter. Bind mode skips that
                        // check and opens the verify-code screen directly.
                        mPresenter?.checkPhone(view!!.findViewById<EditText?>(ViewIds.phoneNumEt)?.text.toString())
                    }
                    BIND_PHONE -> {
                        gotoBindPhoneLoginVerifyCodeFragment()
                    }
                }

                // Sent only after a valid number has started one of the two paths above.
                trackNext()

            }

        }

        // Sets the starting state for each mode. Bind mode hides the third-party buttons, but the
        // TextWatcher's empty-text branch makes them visible again once the field is cleared.
        when (mLoginType) {
            LOGIN -> {
                view!!.findViewById<FrameLayout?>(ViewIds.wxLogin)?.visibility = View.VISIBLE
                view!!.findViewById<FrameLayout?>(ViewIds.sinaLogin)?.visibility = View.VISIBLE
                view!!.findViewById<TextView?>(ViewIds.titleTv)?.text = "登录"
            }
            BIND_PHONE -> {
                view!!.findViewById<FrameLayout?>(ViewIds.wxLogin)?.visibility = View.GONE
                view!!.findViewById<FrameLayout?>(ViewIds.sinaLogin)?.visibility = View.GONE
                view!!.findViewById<TextView?>(ViewIds.titleTv)?.text = "绑定手机"
            }
        }

        view!!.findViewById<FrameLayout?>(ViewIds.wxLogin)?.setOnClickListener {

            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(R.string.network_error)
                return@setOnClickListener
            }

            // On success, only a result holding "code" is forwarded, to getWxAccessToken. Errors
            // show the message as a toast, and cancelling does nothing.
            ShareManager.getInstance().share(_mActivity, PlatformType.WEIXIN, object : ShareListener {
                override fun onComplete(shareType: PlatformType?, result: Map<String, String>?) {
                    result?.apply {
                        if (containsKey("code")) {
                            mPresenter?.getWxAccessToken(result["code"])
                        }
                    }
                }

                override fun onError(shareType: PlatformType?, msg: String?) {
                    ToastUtils.show(msg)
                }

                override fun onCancel(shareType: PlatformType?) {
                }

            })

            // Logged as soon as the request starts, whatever the outcome.
            EventNames.trackEventWithParam("request3rdAuthorize","tunnel","wechat")

        }

        view!!.findViewById<FrameLayout?>(ViewIds.sinaLogin)?.setOnClickListener {

            if (!NetworkUtils.isNetworkAvailable()) {
                ToastUtils.show(R.string.network_error)
                return@setOnClickListener
            }

            // Forwards only an "access_token" entry, to weiboLogin. Errors and cancellations are
            // silent here, unlike the WeChat path.
            ShareManager.getInstance().share(_mActivity, PlatformType.SINA_WB, object : ShareListener {
                override fun onComplete(shareType: PlatformType?, result: Map<String, String>?) {
                    result?.apply {
                        if (containsKey("access_token")) {
                            mPresenter?.weiboLogin(result["access_token"])
                        }
                    }
                }

                override fun onError(shareType: PlatformType?, msg: String?) {
                }

                override fun onCancel(shareType: PlatformType?) {
                }

            })

            EventNames.trackEventWithParam("request3rdAuthorize","tunnel","weibo")

        }

        // Shown only in login mode. The clickable span below is attached in both modes.
        view!!.findViewById<TextView?>(ViewIds.agreementTip)?.let {
            when (mLoginType) {
                LOGIN -> {
                    it.visibility = View.VISIBLE
                }
                BIND_PHONE -> {
                    it.visibility = View.GONE
                }
            }
            val sp = SpannableString(it.text)
            // The span covers the characters at offsets 8 through 11, because the end offset 12 is
            // exclusive. The tip text must be at least 12 characters long, or setSpan throws an
            // IndexOutOfBoundsException.
            val strIndex = 8 // 分别要加颜色的字符串的起始位置和结束位置
            sp.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View?) {
                            startSimpleWebViewActivity("https://legal.example/index/privacy", "隐私政策")
                        }
                        // super first applies the default link styling, such as the underline.
                        // Then the paint color is replaced with the text_4cffffff color.
                        override fun updateDrawState(ds: TextPaint?) {
                            super.updateDrawState(ds)
                            ds?.let { paint ->

                                paint.color = it.resources.getColor(R.color.text_4cffffff)
                            }
                        }
                    },
                    strIndex,
                    strIndex + 4,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The TextView shows a copy of its text with the span added. The original text it was
            // built from is left unchanged.
            it.text = sp

            // The transparent highlight hides the tap highlight. LinkMovementMethod is needed for
            // the ClickableSpan to get taps at all.
            it.highlightColor = Color.TRANSPARENT
            it.movementMethod = LinkMovementMethod.getInstance()
        }

    }

    /**
     * Uses the same mode-to-intent mapping as the first-input event, with "bind" as the fallback.
     */
    private fun trackNext(){

        var intent = "bind"
        when(mLoginType){
            LOGIN -> intent = "inputMoblie"
            BIND_PHONE -> intent = "bind"
        }
        EventNames.trackEventWithParam("nextForInputMoblie","intent",intent)
    }

    /**
     * Opens the given URL and title through KusoGoto, using this fragment's context.
     */
    fun startSimpleWebViewActivity(url: String, title: String) {
        KusoGoto.startWebActivity(context, url, title)
    }

    /**
     * This is the only place mPresenter is assigned.
     */
    override fun setPresenter(presenter: LoginPhoneContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Stores "register" as the page variable "goto" before opening verify-code in GOTO_SET_PWD
     * mode.
     */
    override fun gotoLoginVerifyCodeFragment() {
        EventNames.setPageStringVariable(_mActivity,"goto","register")
        hideSoftInput()
        start(LoginVerifyCodeFragment.newInstance(LoginVerifyCodeFragment.GOTO_SET_PWD))
    }

    /**
     * Bind-mode target. It opens verify-code in GOTO_BIND_PHONE mode and never involves the
     * presenter.
     */
    private fun gotoBindPhoneLoginVerifyCodeFragment() {
        hideSoftInput()
        start(LoginVerifyCodeFragment.newInstance(LoginVerifyCodeFragment.GOTO_BIND_PHONE))
    }

    /**
     * Opens the password screen in INPUT_PWD mode.
     */
    override fun gotoLoginPwdFragment() {
        hideSoftInput()
        start(LoginPwdFragment.newInstance(LoginPwdFragment.INPUT_PWD))

    }

    /**
     * Hides the keyboard when the view is torn down, so it does not stay open for the next screen.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        hideSoftInput()
    }

    /**
     * Ends the whole hosting activity, not just this fragment. It is also what the close icon
     * calls.
     */
    override fun finish() {
        hideSoftInput()
        _mActivity?.finish()
    }

}
