package com.talvetra.molive.kuso.gui.login;

import static com.talvetra.molive.kuso.JobTestSupport.launcher;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.startApp;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static com.talvetra.molive.kuso.gui.login.AccountJobs.click;
import static com.talvetra.molive.kuso.gui.login.AccountJobs.screen;
import static com.talvetra.molive.kuso.gui.login.AccountJobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.api.bean.User;
import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer;
import com.talvetra.molive.kuso.gui.login.ui.LoginActivity;
import com.talvetra.molive.kuso.gui.login.ui.LoginPhoneFragment;
import com.talvetra.molive.kuso.gui.login.ui.LoginPwdFragment;
import com.talvetra.molive.kuso.gui.login.ui.LoginVerifyCodeFragment;
import com.talvetra.molive.kuso.gui.login.view.VerificationCodeView;
import com.talvetra.molive.kuso.gui.main.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;
import standin.proxy.ShadowProxyPreload;
import unnamed.AppConfig;
import unnamed.AppSession;

/** The login screen: password login, sign-up, forgotten password, WeChat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class LoginJobsTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);
    private LoginActivity login;
    private ActivityController<MainActivity> app;

    @Before
    public void setUp() throws Exception {
        AccountJobs.restart();
    }

    @After
    public void tearDown() throws Exception {
        if (app != null) app.destroy();
        GlobalIJKPlayer.getInstance().release();
    }

    /** The login screen as the app opens it (LoginActivity.startSelf), at its phone step. */
    private View openLogin(String phone) {
        return openLogin(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), phone);
    }

    private View openLogin(Intent intent, String phone) {
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        View screen = screen(login, LoginPhoneFragment.class);
        type(screen, R.id.phoneNumEt, phone);
        return screen;
    }

    private View next(Class<? extends android.support.v4.app.Fragment> step) throws Exception {
        waitFor(() -> screen(login, step) != null);
        return screen(login, step);
    }

    private void enterCode(View screen, String code) {
        ((VerificationCodeView) screen.findViewById(R.id.verificationCodeView)).getEditText().setText(code);
    }

    @Test
    public void phoneAndPasswordLogInAndTheSessionSurvivesARestart() throws Exception {
        User user = AccountJobs.registered(servers.api, "13800138001", "secret1");
        app = startApp(launcher());
        app.get().findViewById(R.id.profileTab).performClick();
        click(openLogin(shadowOf(app.get()).getNextStartedActivity(), "13800138001"), R.id.nextStepTv);
        View pwd = next(LoginPwdFragment.class);
        type(pwd, R.id.passwordEt, "secret1");
        click(pwd, R.id.nextStepTv);
        waitFor(login::isFinishing);
        assertTrue(app.get().findViewById(R.id.profileTabIcon).isSelected());

        String token = AppSession.getToken();
        assertEquals(user.getUid(), AppSession.getUser().getUid());
        assertTrue(servers.api.isToken(user.getUid(), token));
        AccountJobs.restart();
        assertEquals(token, AppSession.getToken());
        assertEquals(user.getUid(), AppConfig.getInstance().accountManager.getAccountId());
    }

    @Test
    public void aNewPhoneSignsUpWithTheSmsCode() throws Exception {
        click(openLogin("13900139002"), R.id.nextStepTv);
        View code = next(LoginVerifyCodeFragment.class);
        waitFor(() -> servers.api.smsCode("13900139002") != null);
        enterCode(code, servers.api.smsCode("13900139002"));
        View pwd = next(LoginPwdFragment.class);
        assertEquals(login.getString(R.string.login_set_pwd_title), ((TextView) pwd.findViewById(R.id.titleTv)).getText().toString());
        type(pwd, R.id.passwordEt, "newpass2");
        click(pwd, R.id.nextStepTv);
        waitFor(login::isFinishing);

        User me = AppSession.getUser();
        assertEquals("用户9002", me.getNickname());
        assertTrue(servers.api.isToken(me.getUid(), me.getToken()));
    }

    @Test
    public void aForgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
        User user = AccountJobs.registered(servers.api, "13700137003", "oldpass3");
        click(openLogin("13700137003"), R.id.nextStepTv);
        click(next(LoginPwdFragment.class), R.id.forgetPasswordTv);
        View code = next(LoginVerifyCodeFragment.class);
        waitFor(() -> servers.api.smsCode("13700137003") != null);
        enterCode(code, servers.api.smsCode("13700137003"));
        View pwd = next(LoginPwdFragment.class);
        type(pwd, R.id.passwordEt, "newpass3");
        click(pwd, R.id.nextStepTv);
        waitFor(login::isFinishing);

        assertEquals(user.getUid(), AppSession.getUser().getUid());
        assertTrue(servers.api.isToken(user.getUid(), AppSession.getToken()));
    }

    @Test
    public void weChatSignsInWithTheCodeItsAppReturns() throws Exception {
        AccountJobs.installWeChat();
        View phone = openLogin("");
        click(phone, R.id.wxLogin);
        AccountJobs.answerWeChat("wx-code-4");
        waitFor(login::isFinishing);

        User me = AppSession.getUser();
        assertTrue(me.getNickname().startsWith("微信用户"));
        assertTrue(servers.api.isToken(me.getUid(), me.getToken()));
    }

    @Test
    public void weiboSignsInAsTheDevicesAccount() throws Exception {
        click(openLogin(""), R.id.sinaLogin);
        waitFor(login::isFinishing);

        User me = AppSession.getUser();
        assertTrue(me.getNickname().startsWith("微博用户"));
        assertTrue(servers.api.isToken(me.getUid(), me.getToken()));
    }

    @Test
    public void wrongInputIsRefused() throws Exception {
        View phone = openLogin("1390013");
        assertFalse(phone.findViewById(R.id.nextStepTv).isClickable());
        type(phone, R.id.phoneNumEt, "");
        assertEquals(View.GONE, phone.findViewById(R.id.nextStepTv).getVisibility());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.wxLogin).getVisibility());

        AccountJobs.registered(servers.api, "13600136005", "secret5");
        click(openLogin("13600136005"), R.id.nextStepTv);
        View pwd = next(LoginPwdFragment.class);
        type(pwd, R.id.passwordEt, "wrong55");
        click(pwd, R.id.nextStepTv);
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(AppSession.isLoggedIn());

        click(openLogin("13500135005"), R.id.nextStepTv);
        View code = next(LoginVerifyCodeFragment.class);
        waitFor(() -> servers.api.smsCode("13500135005") != null);
        enterCode(code, "000000".equals(servers.api.smsCode("13500135005")) ? "111111" : "000000");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(screen(login, LoginVerifyCodeFragment.class));
        assertNull(screen(login, LoginPwdFragment.class));
    }
}
