package com.talvetra.molive.kuso.gui.profile.ui;

import static com.talvetra.molive.kuso.JobTestSupport.call;
import static com.talvetra.molive.kuso.JobTestSupport.login;
import static com.talvetra.molive.kuso.JobTestSupport.newUser;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvetra.molive.kuso.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Servers;
import standin.proxy.ShadowProxyPreload;
import unnamed.AppSession;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class FollowListsTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);

    /** The list screen as the profile's counts open it, for the logged-in user. */
    private static Activity open(Class<? extends Activity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra(FollowRecycleView.Companion.getBUNDLE_FOLLOW_USER(), AppSession.getUser());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View row(Activity a) throws Exception {
        RecyclerView list = a.findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    @Test
    public void fansAndFollowListsShowAndFollowFromARow() throws Exception {
        String[] me = newUser(servers), fan = newUser(servers);
        call(servers, "/api/profile/update", "token", fan[1], "nickname", "A Fan");
        call(servers, "/api/action/follow", "token", fan[1], "toUid", me[0]);
        login(me);

        Activity fans = open(ProfileFansActivity.class);
        assertEquals("我的粉丝", ((TextView) fans.findViewById(R.id.titleText)).getText().toString());
        View row = row(fans);
        assertEquals("A Fan", ((TextView) row.findViewById(R.id.nameFollowItem)).getText().toString());
        TextView button = row.findViewById(R.id.fansFollowSelect);
        button.performClick();
        waitFor(() -> call(servers, "/api/profile/get", "token", me[1], "uid", fan[0]).get("relation").getAsInt() == 3
                && fans.getString(R.string.my_info_each_follow).equals(button.getText().toString()));

        Activity follows = open(ProfileFollowActivity.class);
        assertEquals("A Fan", ((TextView) row(follows).findViewById(R.id.nameFollowItem)).getText().toString());
    }
}
