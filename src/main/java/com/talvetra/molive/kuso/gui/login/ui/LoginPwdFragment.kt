/*
 * Shows one password screen for five flows (set, reset, forget, enter password, bind phone),
 * chosen by an int passed in through newInstance arguments. onCreate reads that type, and
 * initViews sets the title and the forgot-password link to match it. A text watcher grades each
 * edit into isPwdValid and sends one analytics event per fragment. The next-step button encrypts
 * an OK password and passes it to the presenter call for the current type, along with the phone
 * number and SMS token read from model. The presenter's success callbacks hide the keyboard and
 * finish the host activity.
 */
package com.talvetra.molive.kuso.gui.login.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.talvetra.molive.kuso.R
import com.talvetra.molive.kuso.gui.login.contract.LoginPwdContract
import com.talvetra.molive.kuso.gui.login.presenter.LoginPwdPresenter
import com.talvetra.molive.kuso.gui.setting.ui.BindThirdFragment
import com.talvetra.molive.kuso.util.AccountStringUtils

import unnamed.EventNames
import unnamed.ViewIds
import unnamed.NetworkUtils
import com.talvetra.mmutil.StringUtils
import unnamed.ToastUtils

/**
 * A simple [Fragment] subclass.
 * Use the [LoginPwdFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class LoginPwdFragment : BaseLoginFragment(), LoginPwdContract.View {
    /**
     * Set after the first non-blank edit, so the inputPassword event is sent at most once per
     * fragment instance.
     */
    private var tracked: Boolean = false

    companion object {
        val PWD_TYPE_KEY = "pwd_type_key"

        val SET_PWD = 0 //设置密码
        val RESET_PWD = 1 //重置密码
        val FORGET_PWD = 2 //忘记密码
        val INPUT_PWD = 3 //输入密码
        val BIND_PHONE = 4 //绑定手机号

        /**
         * The type goes into the fragment arguments rather than a field, so onCreate can read it
         * back even when the system re-creates the fragment.
         */
        fun newInstance(pwdType: Int): LoginPwdFragment {
            val bundle = Bundle().apply {
                putInt(PWD_TYPE_KEY, pwdType)
            }
            val fragment = LoginPwdFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Holds one of the companion constants. It is null when the fragment has no arguments, and
     * then no when branch in initViews, the watcher or nextStep matches.
     */
    private var mPwdType: Int? = 0

    /**
     * Read from model on every access, so values stored by earlier steps are used without copying
     * them here.
     */
    private val phoneNum: String?
        get() {
            return model?.phoneNum
        }

    private val smsCodeToken: String?
        get() {
            return model?.smsCodeToken
        }

    private var mPresenter: LoginPwdContract.Presenter? = null

    override fun getLayout(): Int {
        return R.layout.fragment_pwd
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If arguments exist but lack the key, Bundle.getInt returns 0, which selects SET_PWD.
        mPwdType = arguments?.getInt(PWD_TYPE_KEY)
    }

    /**
     * The presenter is built but not stored here. mPresenter is filled only by setPresenter, and
     * until then the presenter calls in nextStep do nothing because of the safe calls.
     */
    override fun initPresenter() {
        LoginPwdPresenter(this)
    }

    override fun initViews() {
        // SET, FORGET and RESET hide the forgot link, while INPUT and BIND show it. FORGET and
        // RESET share the reset title, and INPUT and BIND share the input title.
        when (mPwdType) {
            SET_PWD -> {
                view!!.findViewById<TextView>(ViewIds.forgetPasswordTv)?.visibility = View.GONE
                view!!.findViewById<TextView>(ViewIds.titleTv)?.text = getString(R.string.login_set_pwd_title)
            }
            FORGET_PWD -> {
                view!!.findViewById<TextView>(ViewIds.forgetPasswordTv)?.visibility = View.GONE
                view!!.findViewById<TextView>(ViewIds.titleTv)?.text = getString(R.string.login_reset_pwd_title)
            }
            RESET_PWD -> {
                view!!.findViewById<TextView>(ViewIds.forgetPasswordTv)?.visibility = View.GONE
                view!!.findViewById<TextView>(ViewIds.titleTv)?.text = getString(R.string.login_reset_pwd_title)
            }
            INPUT_PWD -> {
                view!!.findViewById<TextView>(ViewIds.forgetPasswordTv)?.visibility = View.VISIBLE
                view!!.findViewById<TextView>(ViewIds.titleTv)?.text = getString(R.string.login_input_pwd_title)
            }
            BIND_PHONE -> {
                view!!.findViewById<TextView>(ViewIds.forgetPasswordTv)?.visibility = View.VISIBLE
                view!!.findViewById<TextView>(ViewIds.titleTv)?.text = getString(R.string.login_input_pwd_title)
            }
        }

        view!!.findViewById<ImageView>(ViewIds.closeIv)?.setOnClickListener(View.OnClickListener {
            finish()
        })
        view!!.findViewById<TextView>(ViewIds.backTv)?.setOnClickListener(View.OnClickListener {
            pop()
        })

        // show input method for the password field
        showSoftInput(view!!.findViewById<EditText>(ViewIds.passwordEt))

        view!!.findViewById<EditText>(ViewIds.passwordEt)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Any strength result other than OK or LENGTH_SHORT is stored as CONTAINS_ILLEGAL,
                // so there are always exactly three grades. The check may run twice for a single
                // edit.
                if (AccountStringUtils.checkPasswordStrength(s.toString()) === AccountStringUtils.ReturnType.OK) {
                    isPwdValid = AccountStringUtils.ReturnType.OK
                } else if (AccountStringUtils.checkPasswordStrength(s.toString()) === AccountStringUtils.ReturnType.LENGTH_SHORT) {
                    isPwdValid = AccountStringUtils.ReturnType.LENGTH_SHORT
                } else {
                    isPwdValid = AccountStringUtils.ReturnType.CONTAINS_ILLEGAL
                }

                // Whitespace-only text does not count as input for the event.
                if (!StringUtils.isEmpty(s.trim().toString())) {
                    if (!tracked) {
                        // "set" stays as the value when mPwdType matches none of the constants,
                        // for example when it is null.
                        var pwdType: String? = "set"
                        when (mPwdType) {
                            SET_PWD -> pwdType = "set"
                            FORGET_PWD -> pwdType = "forget"
                            RESET_PWD -> pwdType = "reset"
                            INPUT_PWD -> pwdType = EventNames.EVENT_LOGIN
                            BIND_PHONE -> pwdType = "bind"
                        }
                        EventNames.trackEventWithParam("inputPassword", "intent", pwdType)
                        tracked = true
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        view!!.findViewById<TextView>(ViewIds.nextStepTv)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // isPwdValid is null until the first edit, so tapping before typing matches no
                // branch and does nothing. Only the encrypted text is passed on to nextStep.
                if (isPwdValid === AccountStringUtils.ReturnType.OK) {
                    val aesContent = AccountStringUtils.encrypt(view!!.findViewById<EditText>(ViewIds.passwordEt)?.text.toString())

                    nextStep(aesContent)
                } else if (isPwdValid === AccountStringUtils.ReturnType.LENGTH_SHORT) {
                    ToastUtils.show("\u5bc6\u7801\u592a\u77ed\u4e86")
                } else if (isPwdValid === AccountStringUtils.ReturnType.CONTAINS_ILLEGAL) {
                    ToastUtils.show("\u5bc6\u7801\u542b\u6709\u7279\u6b8a\u5b57\u7b26")
                }
            }
        })
        view!!.findViewById<TextView>(ViewIds.forgetPasswordTv)?.setOnClickListener(View.OnClickListener {
            forgetPassword()
        })
    }

    /**
     * Written by the password watcher and read by the next-step listener.
     */
    private var isPwdValid: AccountStringUtils.ReturnType? = null

    /**
     * Without a network it shows network_error and skips the presenter. RESET_PWD sends the
     * literal "reset" where the other types send phoneNum, and INPUT_PWD sends no SMS token.
     */
    private fun nextStep(passwordAes: String) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show(R.string.network_error)
            return
        }
        when (mPwdType) {
            SET_PWD -> mPresenter?.register(phoneNum, smsCodeToken, passwordAes)
            RESET_PWD -> mPresenter?.resetPassword("reset", smsCodeToken, passwordAes)
            FORGET_PWD -> mPresenter?.forgetPassword(phoneNum, smsCodeToken, passwordAes)
            INPUT_PWD -> mPresenter?.login(phoneNum, passwordAes)
            BIND_PHONE -> mPresenter?.bindPhone(phoneNum, smsCodeToken, passwordAes)
        }


    }


    override fun setPresenter(presenter: LoginPwdContract.Presenter) {
        mPresenter = presenter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideSoftInput()
    }


    /**
     * Opens the verify-code screen in GOTO_FORGET_PWD mode through startWithPop.
     */
    private fun forgetPassword() {
        hideSoftInput()
        val fragment = LoginVerifyCodeFragment.newInstance(LoginVerifyCodeFragment.GOTO_FORGET_PWD)
        startWithPop(fragment)
    }

    /**
     * Both success paths close the login screen, going back to BindThirdFragment
     * in the screen that opened it.
     */
    override fun resetPasswordSuccess() {
        hideSoftInput()
        _mActivity?.finish()
    }

    override fun bindPhoneSuccess() {
        hideSoftInput()
        _mActivity?.finish()
    }

    /**
     * hideSoftInput runs before super.onDestroy, as it does in onDestroyView, so the keyboard is
     * dismissed on each teardown path.
     */
    override fun onDestroy() {
        hideSoftInput()
        super.onDestroy()
    }

    /**
     * The close button calls this, so it hides the keyboard and then ends the whole host activity,
     * not just this fragment. It does nothing if _mActivity is null.
     */
    override fun finish() {
        hideSoftInput()
        _mActivity?.finish()
    }
}
