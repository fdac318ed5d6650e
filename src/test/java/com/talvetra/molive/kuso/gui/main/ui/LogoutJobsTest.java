package com.talvetra.molive.kuso.gui.main.ui;

import static com.talvetra.molive.kuso.JobTestSupport.launcher;
import static com.talvetra.molive.kuso.JobTestSupport.run;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.startApp;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.talvetra.molive.im.service.TVSessionService;
import com.talvetra.molive.kuso.JobTestSupport;
import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.api.bean.User;
import com.talvetra.molive.kuso.api.request.UserLogoutRequest;
import com.talvetra.molive.kuso.gui.login.AccountJobs;
import com.talvetra.molive.kuso.gui.setting.ui.SettingActivity;
import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;
import standin.proxy.ShadowProxyPreload;
import unnamed.AppSession;

/** Logging out from settings, and the ways the app logs a user out by itself (a kick, a dead token). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class LogoutJobsTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);
    private ActivityController<MainActivity> app;
    private MainActivity main;
    private User user;

    @Before
    public void setUp() throws Exception {
        AccountJobs.restart();
        user = AccountJobs.keep(JobTestSupport.login(servers.api, "13800138008"));
    }

    @After
    public void tearDown() throws Exception {
        if (app != null) app.destroy();
        GlobalIJKPlayer.getInstance().release();
    }

    /** Logged out, told so by a toast, back on the Home tab, and still logged out after a restart. */
    private void assertLoggedOut(String toast) throws Exception {
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppSession.isLoggedIn());
        assertTrue(main.findViewById(R.id.homeTab).isSelected());
        AccountJobs.restart();
        assertFalse(AppSession.isLoggedIn());
    }

    @Test
    public void logOutFromSettings() throws Exception {
        main = (app = startApp(launcher())).get();
        main.findViewById(R.id.profileTab).performClick();
        main.findViewById(R.id.rlySet).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.logoutBtn).performClick();
        Button confirm = ShadowDialog.getLatestDialog().findViewById(R.id.dilaog_button3);
        assertEquals(settings.getString(R.string.dialog_btn_confim), confirm.getText().toString());
        confirm.performClick();

        assertTrue(settings.isFinishing());
        waitFor(() -> !servers.api.isToken(user.getUid(), user.getToken()));
        assertLoggedOut("退出登录成功");
    }

    @Test
    public void aKickFromTheImServerLogsOut() throws Exception {
        main = (app = startApp(launcher())).get();
        waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        ServiceController<TVSessionService> im = Robolectric.buildService(TVSessionService.class,
                new Intent(main, TVSessionService.class)).create().bind();
        waitFor(() -> im.get().isAuthenticated());
        servers.im.kick(user.getUid());

        assertLoggedOut("您的账号在别的手机登录");
        im.destroy();
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsOutAtStart() throws Exception {
        run(new UserLogoutRequest(user.getToken()));
        main = (app = startApp(launcher())).get();
        assertLoggedOut("登录已过期，请重新登录");
    }
}
