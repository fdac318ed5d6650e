package com.talvetra.molive.kuso.gui.profile.ui;

import static com.talvetra.molive.kuso.JobTestSupport.call;
import static com.talvetra.molive.kuso.JobTestSupport.login;
import static com.talvetra.molive.kuso.JobTestSupport.newUser;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.waitToast;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.goto_.KusoGoto;
import com.talvetra.molive.kuso.gui.webview.SimpleWebViewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Servers;
import standin.proxy.ShadowProxyPreload;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class OtherProfileActivityTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);
    private String[] me, other;

    @Before
    public void setUp() throws Exception {
        me = newUser(servers);
        other = newUser(servers);
        login(me);
    }

    private int relation() throws Exception {
        return call(servers, "/api/profile/get", "token", me[1], "uid", other[0]).get("relation").getAsInt();
    }

    private Activity open() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        KusoGoto.Companion.startOtherProfileActivity(from, other[0]);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(OtherProfileActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) a.findViewById(R.id.nickNameMyProfile)).getText().length() > 0);
        return a;
    }

    /** Opens the more menu and confirms its block/unblock button. */
    private void blockButton(Activity a) throws Exception {
        a.findViewById(R.id.rlySet).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.block).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dilaog_button3).performClick();
    }

    @Test
    public void followsUnfollowsBlocksUnblocksAndReports() throws Exception {
        Activity a = open();
        TextView follow = a.findViewById(R.id.followSelect);
        assertEquals("关注", follow.getText().toString());

        follow.performClick();
        waitFor(() -> relationIs(1) && "已关注".equals(follow.getText().toString()));
        follow.performClick();
        waitFor(() -> relationIs(0) && "关注".equals(follow.getText().toString()));

        blockButton(a);
        waitFor(() -> relationIs(7));
        waitFor(() -> menuShows(a, R.string.dialog_btn_unblock));
        follow.performClick();
        waitToast(a.getString(R.string.already_block_user_text));
        ShadowDialog.getLatestDialog().findViewById(R.id.block).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dilaog_button3).performClick();
        waitFor(() -> relationIs(0));

        a.findViewById(R.id.rlySet).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(SimpleWebViewActivity.Companion.getKEY_INTENT_URL()).endsWith("/index/report?uid=" + me[0] + "&type=3&id=" + other[0]));
    }

    /** Opens the more menu (it shows the relation the profile last loaded) and tells whether its block button reads res. */
    private static boolean menuShows(Activity a, int res) {
        a.findViewById(R.id.rlySet).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        if (((TextView) menu.findViewById(R.id.block)).getText().toString().equals(a.getString(res))) return true;
        menu.dismiss();
        return false;
    }

    private boolean relationIs(int r) {
        try {
            return relation() == r;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
