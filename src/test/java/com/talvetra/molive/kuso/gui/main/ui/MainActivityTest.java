package com.talvetra.molive.kuso.gui.main.ui;

import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.talvetra.molive.kuso.JobTestSupport;
import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.login.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Servers;
import standin.ShadowServiceBinding;
import standin.Start;
import standin.proxy.ShadowProxyPreload;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProxyPreload.class, ShadowServiceBinding.class})
public class MainActivityTest {
    private Servers servers;

    @Before
    public void setUp() throws Exception {
        servers = Servers.start();
        // a device has its ANDROID_ID (the app's device id comes from it); Robolectric's has none
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f6c2a9e8b17d054");
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    private static Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
    }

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
    public void aLoggedInUserIsConnectedToTheImServerAtStart() throws Exception {
        JobTestSupport.login(servers.api, "13900000022");
        launch();

        waitFor(() -> servers.im.handshakes() == 1);
    }
}
