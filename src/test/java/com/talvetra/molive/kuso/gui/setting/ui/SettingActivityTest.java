package com.talvetra.molive.kuso.gui.setting.ui;

import static com.talvetra.molive.kuso.JobTestSupport.call;
import static com.talvetra.molive.kuso.JobTestSupport.launcher;
import static com.talvetra.molive.kuso.JobTestSupport.login;
import static com.talvetra.molive.kuso.JobTestSupport.newUser;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.startApp;
import static com.talvetra.molive.kuso.JobTestSupport.waitToast;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.main.ui.MainActivity;
import com.talvetra.molive.kuso.gui.webview.SimpleWebViewActivity;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

import standin.Servers;
import standin.proxy.ShadowProxyPreload;
import unnamed.FileUtils;
import unnamed.PreferenceHelper;
import unnamed.SettingsCache;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class SettingActivityTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);

    private String[] me;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        login(me = newUser(servers));
    }

    @After
    public void tearDown() throws Exception {
        if (main != null) main.destroy();
    }

    /** Clicks the view and starts the screen the app asks for. */
    private static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName(), false,
                from.getClassLoader()).asSubclass(Activity.class), next).setup().get();
    }

    /** The settings as a user reaches them: the app's start, the profile tab, its settings icon. */
    private Activity settings() throws Exception {
        main = startApp(launcher());
        main.get().findViewById(R.id.profileTab).performClick();
        waitFor(() -> !TextUtils.isEmpty(SettingsCache.Companion.getSysSetting().getGuildH5()));
        return open(main.get(), R.id.rlySet);
    }

    private static String web(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra(SimpleWebViewActivity.Companion.getKEY_INTENT_URL());
    }

    @Test
    public void cacheClearsPagesOpenAndEnvironmentSwitches() throws Exception {
        File cached = new File(FileUtils.getAppDir(), "cached.bin");
        try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
            f.setLength(1572864);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity a = settings();
        TextView size = a.findViewById(R.id.cacheSize);
        assertEquals("1.5M", size.getText().toString());

        a.findViewById(R.id.clearCache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dilaog_button3).performClick();
        assertEquals("0.0M", size.getText().toString());
        waitToast("已清除全部缓存");
        waitFor(() -> !cached.exists());

        a.findViewById(R.id.privacy).performClick();
        assertTrue(web(a).endsWith("/index/privacy"));
        a.findViewById(R.id.guildH5).performClick();
        assertEquals(servers.api.baseUrl() + "/index/guide", web(a));

        for (int i = 0; i < 8; i++) a.findViewById(R.id.titleTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.changeOnline).performClick();
        waitToast("当前环境已经为线上环境");
        ShadowDialog.getLatestDialog().findViewById(R.id.changeTest).performClick();
        assertTrue(PreferenceHelper.open("app_preference").getBoolean("is_develop_environment", false));
    }

    @Test
    public void notificationSwitchesLoadAndSaveAndBlockListUnblocks() throws Exception {
        String[] other = newUser(servers);
        call(servers, "/api/profile/update", "token", other[1], "nickname", "Blocked One");
        call(servers, "/api/action/addBlacklist", "token", me[1], "toUid", other[0]);
        call(servers, "/api/setting/updateUserSetting", "token", me[1], "comment", "0");
        Activity a = settings();

        Activity n = open(a, R.id.notificationSetting);
        Switch comment = n.findViewById(R.id.commentSwitch), follow = n.findViewById(R.id.followSwitch);
        waitFor(() -> !comment.isChecked() && follow.isChecked());
        follow.performClick();
        waitFor(() -> call(servers, "/api/setting/getUserSetting", "token", me[1]).get("follow").getAsInt() == 0);

        Activity b = open(a, R.id.blockSetting);
        RecyclerView list = b.findViewById(R.id.recycle).findViewById(R.id.recycleView);
        waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Blocked One", ((TextView) row.findViewById(R.id.nameFollowItem)).getText().toString());
        row.findViewById(R.id.fansFollowSelect).performClick();
        waitToast("取消拉黑成功");
        assertEquals(0, call(servers, "/api/profile/get", "token", me[1], "uid", other[0]).get("relation").getAsInt());
    }
}
