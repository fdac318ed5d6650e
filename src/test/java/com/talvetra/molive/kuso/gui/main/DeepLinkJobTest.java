package com.talvetra.molive.kuso.gui.main;

import static com.talvetra.molive.kuso.JobTestSupport.assertVolumeDownLowersTheVolume;
import static com.talvetra.molive.kuso.JobTestSupport.launcher;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.startApp;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer;
import com.talvetra.molive.kuso.gui.feed.model.FeedExtrasModel;
import com.talvetra.molive.kuso.gui.feed.ui.FeedActivity;
import com.talvetra.molive.kuso.gui.main.ui.MainActivity;
import com.talvetra.molive.kuso.gui.maintab.view.BottomTabView;
import com.talvetra.molive.kuso.JobTestSupport;
import com.talvetra.molive.kuso.gui.profile.ui.OtherProfileActivity;
import com.talvetra.molive.kuso.gui.videolist.FeedJobSupport;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Servers;
import standin.proxy.ShadowProxyPreload;
import unnamed.SettingsCache;

/**
 * The app's deep links open their screens, FeedActivity shows the linked opus, double back exits; both screens keep
 * their fragment when made again and take the volume keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class DeepLinkJobTest {
    private Servers s;
    @Rule
    public final TestRule standIns = standIns(started -> s = started);

    @After
    public void tearDown() throws Exception {
        GlobalIJKPlayer.getInstance().release();
    }

    private Intent open(String link) {
        FeedJobSupport.onWifi();
        MainActivity main = startApp(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).get();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        String[] author = JobTestSupport.newUser(s);
        String opusId = FeedJobSupport.publish(s, author[1], "linked", 1);

        Intent user = open("kuso://jump/user?uid=" + author[0]);
        assertEquals(OtherProfileActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(author[0], user.getStringExtra("PROFILE_USER_ID"));

        Intent comment = open("kuso://jump/comment?opusId=" + opusId);
        assertEquals(FeedActivity.class.getName(), comment.getComponent().getClassName());

        Intent video = open("kuso://jump/video_detail?opusId=" + opusId);
        ActivityController<FeedActivity> controller = Robolectric.buildActivity(FeedActivity.class, video).setup();
        FeedActivity feed = controller.get();
        RecyclerView list = feed.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.des)).getText().toString().contains("linked0"));
        assertVolumeDownLowersTheVolume(feed);

        // turned (the screen is made again), it still hands its list back when closed
        FeedActivity turned = controller.recreate().get();
        waitFor(() -> ((RecyclerView) turned.findViewById(R.id.recyclerView)).getChildCount() > 0);
        turned.finish();
        FeedExtrasModel back = (FeedExtrasModel) shadowOf(turned).getResultIntent().getSerializableExtra(FeedActivity.START_RESULT_ACTIVITY_MODEL);
        assertEquals(1, back.getList().size());
    }

    @Test
    public void doubleBackExits() {
        FeedJobSupport.onWifi();
        MainActivity main = startApp(launcher()).get();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void turnedHomeClosesTheCentrePopupOnBackAndTakesTheVolumeKeys() throws Exception {
        FeedJobSupport.onWifi();
        MainActivity main = startApp(launcher()).recreate().get();
        JobTestSupport.login(JobTestSupport.newUser(s));
        waitFor(() -> SettingsCache.Companion.getSysSetting() != null);
        main.findViewById(R.id.chooseOpus).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BottomTabView tabs = main.findViewById(R.id.bottomTabView);
        assertTrue(tabs.isAnimationShowing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(tabs.isAnimationShowing());
        assertVolumeDownLowersTheVolume(main);
    }
}
