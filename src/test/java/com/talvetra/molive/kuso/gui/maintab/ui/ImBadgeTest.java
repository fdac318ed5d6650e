package com.talvetra.molive.kuso.gui.maintab.ui;

import static com.talvetra.molive.kuso.JobTestSupport.call;
import static com.talvetra.molive.kuso.JobTestSupport.launcher;
import static com.talvetra.molive.kuso.JobTestSupport.login;
import static com.talvetra.molive.kuso.JobTestSupport.newUser;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.startApp;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;

import android.widget.TextView;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.main.ui.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.Servers;
import standin.ShadowServiceBinding;
import standin.proxy.ShadowProxyPreload;
import unnamed.AppSession;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProxyPreload.class, ShadowServiceBinding.class})
public class ImBadgeTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() throws Exception {
        if (main != null) main.destroy();
        AppSession.logout();
    }

    @Test
    public void aFeedNoticePushedByTheImServerUpdatesTheProfileTabBadge() throws Exception {
        String[] me = newUser(servers), fan = newUser(servers);
        login(me);
        main = startApp(launcher());
        TextView badge = main.get().findViewById(R.id.profileNotificationNum);
        waitFor(() -> "1".equals(badge.getText().toString())); // the welcome message

        call(servers, "/api/action/follow", "token", fan[1], "toUid", me[0]);
        waitFor(() -> {
            try {
                servers.im.pushFeedNotice(me[0], "notice-1", System.currentTimeMillis() / 1000);
                return true;
            } catch (NullPointerException notOnlineYet) {
                return false;
            }
        });
        waitFor(() -> "2".equals(badge.getText().toString()));
    }
}
