package com.talvetra.molive.kuso.gui.main.ui;

import static com.talvetra.molive.kuso.JobTestSupport.launch;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.talvetra.molive.kuso.JobTestSupport;
import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.api.bean.CheckAppUpdate;
import com.talvetra.molive.kuso.gui.login.ui.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Servers;
import standin.ShadowServiceBinding;
import standin.Start;
import standin.proxy.ShadowProxyPreload;
import unnamed.AppSession;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProxyPreload.class, ShadowServiceBinding.class})
public class MainActivityTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);

    @Test
    public void homeShowsTheServersOpusAndProfileAsksALoggedOutUserToLogIn() throws Exception {
        Start.publish(servers.api, "13900000021", "雨后的街道");
        Activity main = launch();

        waitFor(() -> main.findViewById(R.id.des) != null);
        assertEquals("雨后的街道", ((TextView) main.findViewById(R.id.des)).getText().toString());
        assertEquals("用户0021", ((TextView) main.findViewById(R.id.nickname)).getText().toString());

        main.findViewById(R.id.profileTab).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        AppSession.logout(); // an earlier test's user stays in memory: start logged out as a new process does
        MainActivity main = (MainActivity) launch();
        CheckAppUpdate update = new CheckAppUpdate();
        update.setVersion(999);
        update.setShow(true);
        update.setAppUrl(servers.api.baseUrl() + "/files/seed-app.apk");
        main.checkAppUpdateSuccess(update);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button3).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        // a file uri may not leave the app: the installer reads the app's own provider
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aLoggedInUserIsConnectedToTheImServerAtStart() throws Exception {
        JobTestSupport.login(servers.api, "13900000022");
        launch();

        waitFor(() -> servers.im.handshakes() == 1);
    }
}
