/*
 * Runs the SMS code step of the login flows. On view setup it sends a code and starts a countdown.
 * Once six characters are entered it submits them. The next-step type from the fragment arguments
 * decides which presenter calls send and check the code, and which password screen comes next. A
 * Handler reposts itself every second and shares the `time` counter with the resend button. After
 * a successful check the token is saved on the shared model and the matching password screen is
 * opened.
 */
package com.talvetra.molive.kuso.gui.login.ui

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.api.bean.SmsCodeToken
import com.talvetra.molive.kuso.gui.login.contract.LoginVerifyCodeContract
import com.talvetra.molive.kuso.gui.login.presenter.LoginVerifyCodePresenter
import com.talvetra.molive.kuso.gui.login.view.VerificationCodeView
import com.talvetra.molive.kuso.util.AccountStringUtils
import unnamed.EventNames
import unnamed.NetworkUtils
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils

class LoginVerifyCodeFragment : BaseLoginFragment(), LoginVerifyCodeContract.View {

    private var mPresenter: LoginVerifyCodeContract.Presenter? = null
    /**
     * Makes sure the inputVerifyCode event is tracked only once for each fragment instance.
     */
    private var tracked = false
    /**
     * This is null only when the fragment has no arguments. If the arguments lack the key,
     * Bundle.getInt gives 0, which is GOTO_SET_PWD.
     */
    private var mNextStepType: Int? = 0
    /**
     * Holds the seconds left. The handler subtracts one before showing the value, so starting from
     * 60 it shows 59 down to 1, and on the next tick it reaches 0 and swaps the tip for the resend
     * button.
     */
    private var time = 60L
    /**
     * The no-argument Handler uses the Looper of the thread that creates the fragment, so every
     * tick runs on that thread.
     */
    private val timeHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            time--
            if (time > 0) {
                setReSendVerifyCodeTime(time.toString())
                sendEmptyMessageDelayed(0, 1000)
            } else {
                // requireView throws once the view is gone, which is why onDestroyView clears the
                // pending messages.
                requireView().findViewById<TextView>(R.id.reSendVerifyCode)?.apply {
                    visibility = View.VISIBLE
                }
                requireView().findViewById<TextView>(R.id.reSendVerifyCodeTip)?.apply {
                    visibility = View.GONE
                }
            }
        }
    }

    override fun getLayout(): Int =
        R.layout.fragment_verify_code

    private val phoneNum: String?
        get() = model?.phoneNum

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before initViews, because sendSms there already branches on the type.
        mNextStepType = arguments?.getInt(NEXT_STEP_TYPE_KEY)
    }

    override fun initPresenter() {
        LoginVerifyCodePresenter(this)
    }

    override fun initViews() {
        requireView().findViewById<ImageView>(R.id.closeIv)?.setOnClickListener {
            hideSoftInput()
            _mActivity?.finish()
        }
        requireView().findViewById<TextView>(R.id.backTv)?.setOnClickListener {
            pop()
        }

        model?.let {
            val tip = String.format(getString(R.string.login_has_send_verify_code), AccountStringUtils.maskPhoneNumber(model?.phoneNum))
            requireView().findViewById<TextView>(R.id.tipTv)?.text = tip
        }

        requireView().findViewById<VerificationCodeView>(R.id.verificationCodeView)?.apply {
            showSoftInput(editText)
            setInputCompleteListener(object : VerificationCodeView.InputCompleteListener {
                override fun inputComplete() {
                    val content = requireView().findViewById<VerificationCodeView>(R.id.verificationCodeView)!!.inputContent
                    // Only a code of exactly six characters is submitted. Shorter or longer input
                    // is ignored.
                    if (!TextUtils.isEmpty(content) && content.length == 6) {
                        validateSms(content)
                    }
                    // Track the first non-blank input once, tagged with the current flow
                    if (!StringUtils.isEmpty(content.trim()) && !tracked) {
                        // A null or unknown type is tagged as "set", the same as GOTO_SET_PWD.
                        val intent = when (mNextStepType) {
                            GOTO_SET_PWD -> "set"
                            GOTO_FORGET_PWD -> "forget"
                            GOTO_RESET_PWD -> "reset"
                            GOTO_BIND_PHONE -> "bind"
                            else -> "set"
                        }
                        EventNames.trackEventWithParam("inputVerifyCode", "intent", intent)
                        tracked = true
                    }
                }

                override fun deleteContent() {

                }
            })
        }

        // A resend sends a new code, then restores the countdown tip and restarts the counter at
        // 60.
        requireView().findViewById<TextView>(R.id.reSendVerifyCode)?.setOnClickListener {
            sendSms()
            resetTimeControl()
        }
        // Every initViews pass sends a code and starts a fresh tick loop.
        sendSms()
        sendTimeMessage()
    }

    private fun setReSendVerifyCodeTime(time: String) {
        val tip = String.format(getString(R.string.login_resend_verify_code_tip), time)

        requireView().findViewById<TextView>(R.id.reSendVerifyCodeTip)?.text = tip
    }

    /**
     * Hides the resend button and shows the tip again, then starts the tick loop from 60.
     */
    private fun resetTimeControl() {
        requireView().findViewById<TextView>(R.id.reSendVerifyCode)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.reSendVerifyCodeTip)?.visibility = View.VISIBLE
        time = 60
        sendTimeMessage()
    }

    private fun sendTimeMessage() {
        timeHandler?.sendEmptyMessage(0)
    }

    private fun removeCallbacksAndMessages() {
        timeHandler?.removeCallbacksAndMessages(null)
    }

    override fun setPresenter(presenter: LoginVerifyCodeContract.Presenter?) {
        mPresenter = presenter
    }

    private fun sendSms() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(R.string.network_error)
            return
        }

        // The reset flow calls sendSmsV2, which takes no phone number. Every other type sends to
        // the model's phone number.
        if (mNextStepType != null && mNextStepType == GOTO_RESET_PWD) {
            mPresenter?.sendSmsV2()
        } else {
            mPresenter?.sendSms(model?.phoneNum)
        }
    }

    private fun validateSms(content: String) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(R.string.network_error)
            return
        }

        // Maps each flow to the purpose string given to the presenter. Any other value sends
        // nothing.
        when (mNextStepType) {
            GOTO_SET_PWD -> mPresenter?.validateSms(phoneNum, content, "reg")
            GOTO_FORGET_PWD -> mPresenter?.validateSms(phoneNum, content, "forget")
            GOTO_RESET_PWD -> mPresenter?.validateSmsV2(content, "reset")
            GOTO_BIND_PHONE -> mPresenter?.validateSms(phoneNum, content, "bindphone")
        }
    }

    /**
     * An unknown type leaves the user on this screen.
     */
    private fun nextStep() {
        when (mNextStepType) {
            GOTO_SET_PWD -> gotoRegisterFragment()
            GOTO_FORGET_PWD -> gotoForgetPasswordFragment()
            GOTO_RESET_PWD -> gotoResetPasswordFragment()
            GOTO_BIND_PHONE -> gotoBindPhonePasswordFragment()
        }
    }

    private fun gotoRegisterFragment() {
        hideSoftInput()
        startWithPop(LoginPwdFragment.newInstance(LoginPwdFragment.SET_PWD))
    }

    private fun gotoForgetPasswordFragment() {
        hideSoftInput()
        startWithPop(LoginPwdFragment.newInstance(LoginPwdFragment.FORGET_PWD))
    }

    private fun gotoResetPasswordFragment() {
        hideSoftInput()
        startWithPop(LoginPwdFragment.newInstance(LoginPwdFragment.RESET_PWD))
    }

    private fun gotoBindPhonePasswordFragment() {
        hideSoftInput()
        startWithPop(LoginPwdFragment.newInstance(LoginPwdFragment.BIND_PHONE))
    }

    /**
     * Stops the tick loop so that no handler message calls requireView after the view is
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        hideSoftInput()
        removeCallbacksAndMessages()
    }

    /**
     * When data is null, nothing is stored and the screen stays as it is.
     */
    override fun validateSmsSuccess(data: SmsCodeToken?) {
        if (data != null) {
            model?.smsCodeToken = data.smsCodeToken
            nextStep()
        }

    }

    companion object {

        /**
         * These next-step types are passed through newInstance and read back in onCreate.
         */
        val GOTO_SET_PWD = 0
        val GOTO_FORGET_PWD = 1
        val GOTO_RESET_PWD = 2
        val GOTO_BIND_PHONE = 3
        val NEXT_STEP_TYPE_KEY = "next_step_type_key"

        /**
         * Puts the next-step type into the arguments so that it is restored when the fragment is
         * recreated.
         */
        fun newInstance(nextStepType: Int): LoginVerifyCodeFragment {
            val args = Bundle()
            args.putInt(NEXT_STEP_TYPE_KEY, nextStepType)
            val fragment = LoginVerifyCodeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
