package com.talvetra.molive.kuso.gui.profile.ui;

import static com.talvetra.molive.kuso.JobTestSupport.call;
import static com.talvetra.molive.kuso.JobTestSupport.launcher;
import static com.talvetra.molive.kuso.JobTestSupport.login;
import static com.talvetra.molive.kuso.JobTestSupport.newUser;
import static com.talvetra.molive.kuso.JobTestSupport.next;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.startApp;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
public class FollowListsTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() throws Exception {
        if (main != null) main.destroy();
    }

    private int relation(String[] me, String[] other) throws Exception {
        return call(servers, "/api/profile/get", "token", me[1], "uid", other[0]).get("relation").getAsInt();
    }

    /** The list's row that shows the nickname. */
    private static View row(Activity a, String name) throws Exception {
        RecyclerView list = a.findViewById(R.id.recycleView);
        View[] found = {null};
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView nickname = list.getChildAt(i).findViewById(R.id.nameFollowItem);
                if (nickname != null && name.equals(nickname.getText().toString())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static TextView button(Activity a, String name) throws Exception {
        return row(a, name).findViewById(R.id.fansFollowSelect);
    }

    private static boolean reads(TextView button, String label) {
        return label.equals(button.getText().toString());
    }

    @Test
    public void fansAndFollowListsShowAndFollowFromARow() throws Exception {
        String[] me = newUser(servers), fan = newUser(servers), idol = newUser(servers);
        call(servers, "/api/profile/update", "token", fan[1], "nickname", "A Fan");
        call(servers, "/api/profile/update", "token", idol[1], "nickname", "An Idol");
        call(servers, "/api/action/follow", "token", fan[1], "toUid", me[0]);
        call(servers, "/api/action/follow", "token", me[1], "toUid", idol[0]);
        login(me);
        main = startApp(launcher());
        main.get().findViewById(R.id.profileTab).performClick();
        View profile = main.get().findViewById(R.id.appBarLayout).getRootView();
        waitFor(() -> ((TextView) profile.findViewById(R.id.fansNum)).getText().toString().endsWith(" 1"));

        profile.findViewById(R.id.fansNum).performClick();
        Activity fans = next(main.get(), ProfileFansActivity.class);
        assertEquals("我的粉丝", ((TextView) fans.findViewById(R.id.titleText)).getText().toString());
        TextView fanButton = button(fans, "A Fan");
        assertEquals("关注", fanButton.getText().toString());
        fanButton.performClick();
        waitFor(() -> relation(me, fan) == 3 && reads(fanButton, "互相关注"));

        profile.findViewById(R.id.followNum).performClick();
        Activity follows = next(main.get(), ProfileFollowActivity.class);
        assertEquals("互相关注", button(follows, "A Fan").getText().toString());
        TextView idolButton = button(follows, "An Idol");
        assertEquals("已关注", idolButton.getText().toString());
        idolButton.performClick();
        waitFor(() -> relation(me, idol) == 0 && reads(idolButton, "关注"));
        idolButton.performClick();
        waitFor(() -> relation(me, idol) == 1 && reads(idolButton, "已关注"));

        // the fan's profile, opened from the row, shows the mutual follow and turns on a tap
        row(follows, "A Fan").findViewById(R.id.followContainer).performClick();
        Activity other = next(follows, OtherProfileActivity.class);
        TextView follow = other.findViewById(R.id.followSelect);
        waitFor(() -> reads(follow, "互相关注"));
        follow.performClick();
        waitFor(() -> relation(me, fan) == 2 && reads(follow, "关注"));
    }
}
