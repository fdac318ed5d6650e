package com.talvetra.molive.kuso.gui.setting.ui;

import static com.talvetra.molive.kuso.JobTestSupport.run;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static com.talvetra.molive.kuso.gui.login.AccountJobs.click;
import static com.talvetra.molive.kuso.gui.login.AccountJobs.screen;
import static com.talvetra.molive.kuso.gui.login.AccountJobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.api.bean.ThirdPartyProfiles;
import com.talvetra.molive.kuso.api.bean.User;
import com.talvetra.molive.kuso.api.request.GetThirdPartyProfilesRequest;
import com.talvetra.molive.kuso.api.request.UserLoginRequest;
import com.talvetra.molive.kuso.api.request.WeiboLoginRequest;
import com.talvetra.molive.kuso.gui.login.AccountJobs;
import com.talvetra.molive.kuso.gui.login.ui.LoginActivity;
import com.talvetra.molive.kuso.gui.login.ui.LoginPhoneFragment;
import com.talvetra.molive.kuso.gui.login.ui.LoginPwdFragment;
import com.talvetra.molive.kuso.gui.login.ui.LoginVerifyCodeFragment;
import com.talvetra.molive.kuso.gui.login.view.VerificationCodeView;
import com.talvetra.molive.kuso.util.AccountStringUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Servers;
import standin.proxy.ShadowProxyPreload;

/** Settings, account security: reset password, bind phone, bind WeChat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class AccountSecurityJobsTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);
    private View security;

    @Before
    public void setUp() throws Exception {
        AccountJobs.restart();
    }

    /** Settings, then its account security row; waits for the bound accounts to show. */
    private void openSecurity() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.accountSecurityCenter).performClick();
        AccountSecurityActivity a = Robolectric.buildActivity(AccountSecurityActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        waitFor(() -> (security = screen(a, BindThirdFragment.class)) != null
                && ((TextView) security.findViewById(R.id.changePwdTv)).getText().length() > 0);
    }

    /** The login screen the row opened: the phone (when it asks), the code sent to it, a password; until it closes. */
    private void passCodeAndSetPassword(boolean asksPhone, String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf((Activity) security.getContext()).getNextStartedActivity()).setup().get();
        if (asksPhone) {
            View phoneStep = screen(login, LoginPhoneFragment.class);
            type(phoneStep, R.id.phoneNumEt, phone);
            click(phoneStep, R.id.nextStepTv);
        }
        waitFor(() -> screen(login, LoginVerifyCodeFragment.class) != null && servers.api.smsCode(phone) != null);
        ((VerificationCodeView) screen(login, LoginVerifyCodeFragment.class).findViewById(R.id.verificationCodeView))
                .getEditText().setText(servers.api.smsCode(phone));
        waitFor(() -> screen(login, LoginPwdFragment.class) != null);
        View pwd = screen(login, LoginPwdFragment.class);
        type(pwd, R.id.passwordEt, password);
        click(pwd, R.id.nextStepTv);
        waitFor(login::isFinishing);
    }

    @Test
    public void aPhoneUserResetsThePassword() throws Exception {
        User user = AccountJobs.keep(AccountJobs.registered(servers.api, "13800138006", "oldpass6"));
        openSecurity();
        assertEquals("修改密码", ((TextView) security.findViewById(R.id.changePwdTv)).getText().toString());
        click(security, R.id.changePwd);
        passCodeAndSetPassword(false, "13800138006", "newpass6");

        assertEquals(user.getUid(), run(new UserLoginRequest("13800138006", AccountStringUtils.encrypt("newpass6"))).getUid());
    }

    @Test
    public void aWeiboUserBindsAPhone() throws Exception {
        AccountJobs.keep(run(new WeiboLoginRequest("weibo-token-6")));
        openSecurity();
        assertEquals("绑定手机", ((TextView) security.findViewById(R.id.changePwdTv)).getText().toString());
        click(security, R.id.changePwd);
        passCodeAndSetPassword(true, "13900139006", "phonepw6");

        ThirdPartyProfiles third = run(new GetThirdPartyProfilesRequest());
        assertTrue(third.getPHONE().getBind());
        assertEquals("13900139006", third.getPHONE().getPhoneNum());
    }

    @Test
    public void aPhoneUserBindsWeChat() throws Exception {
        User user = AccountJobs.keep(AccountJobs.registered(servers.api, "13700137007", "secret7"));
        AccountJobs.installWeChat();
        openSecurity();
        click(security, R.id.bindWx);
        AccountJobs.answerWeChat("wx-code-7");
        waitFor(() -> user.getNickname().equals(((TextView) security.findViewById(R.id.bindWxTip)).getText().toString()));

        assertTrue(run(new GetThirdPartyProfilesRequest()).getWEIXIN().getBind());
    }
}
