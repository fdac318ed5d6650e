/*
 * Base for login-flow fragments: onCreate calls the subclass's initPresenter after super.onCreate,
 * and model reads the shared LoginModel from AppSession on every access.
 */
package com.talvetra.molive.kuso.gui.login.ui

import android.os.Bundle
import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment
import com.talvetra.molive.kuso.gui.login.model.LoginModel
import unnamed.AppSession

abstract class BaseLoginFragment : BaseToolbarFragment() {

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        initPresenter()
    }

    protected val model: LoginModel
        get() = AppSession.loginModel

    protected abstract fun initPresenter()

}
