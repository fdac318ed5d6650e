package com.talvetra.molive.kuso.gui.profile.ui;

import static com.talvetra.molive.kuso.JobTestSupport.call;
import static com.talvetra.molive.kuso.JobTestSupport.launcher;
import static com.talvetra.molive.kuso.JobTestSupport.login;
import static com.talvetra.molive.kuso.JobTestSupport.newUser;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.startApp;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import standin.proxy.ShadowProxyPreload;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class ProfileFragmentTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() throws Exception {
        if (main != null) main.destroy();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void myProfileShowsUserCountsVideosAndLikes() throws Exception {
        String[] me = newUser(servers), fan = newUser(servers);
        call(servers, "/api/profile/update", "token", me[1], "nickname", "Profile Owner", "sign", "hello sign");
        call(servers, "/api/action/follow", "token", fan[1], "toUid", me[0]);
        String mine = call(servers, "/api/opus/add", "token", me[1], "srcUri", "/files/a.mp4", "name", "mine").get("opusId").getAsString();
        call(servers, "/api/opus/add", "token", me[1], "srcUri", "/files/c.mp4", "name", "mine too");
        String theirs = call(servers, "/api/opus/add", "token", fan[1], "srcUri", "/files/b.mp4", "name", "theirs").get("opusId").getAsString();
        call(servers, "/api/action/like", "token", fan[1], "opusid", mine);
        call(servers, "/api/action/like", "token", me[1], "opusid", theirs);
        login(me);

        main = startApp(launcher());
        MainActivity activity = main.get();
        activity.findViewById(R.id.profileTab).performClick();
        View root = activity.findViewById(R.id.appBarLayout).getRootView();
        waitFor(() -> text(root, R.id.nickNameMyProfile).equals("Profile Owner"));

        assertEquals("hello sign", text(root, R.id.signTextMyProfile));
        assertEquals(activity.getString(R.string.notification_fans_title) + " 1", text(root, R.id.fansNum));
        assertEquals(activity.getString(R.string.my_info_like_content) + " 1", text(root, R.id.likeNum));
        // my videos (page 0) and liked videos (page 1) load their lists
        ViewGroup pages = root.findViewById(R.id.viewPager);
        waitFor(() -> count(pages, 0) == 2 && count(pages, 1) == 1);
    }

    private static int count(ViewGroup pages, int page) {
        // the pager adds its pages in order: the own videos, then the liked ones
        RecyclerView list = pages.getChildCount() > page ? pages.getChildAt(page).findViewById(R.id.profileRecycle) : null;
        return list == null ? -1 : list.getAdapter().getItemCount();
    }
}
