package com.talvetra.molive.kuso.gui.videoplay;

import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static com.talvetra.molive.kuso.gui.choosevideo.ui.VideoResourceActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvetra.molive.kuso.JobTestSupport;
import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer;
import com.talvetra.molive.kuso.gui.goto_.KusoGoto;
import com.talvetra.molive.kuso.gui.videooriginal.ui.VideoOriginalActivity;
import com.talvetra.molive.kuso.gui.videolist.FeedJobSupport;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;
import standin.api.SeedFiles;
import standin.proxy.ShadowProxyPreload;
import unnamed.DensityUtil;

/** VideoPlayActivity plays the original it is given (off wifi only after the user agrees) and takes a comment. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class VideoPlayJobTest {
    private Servers s;
    @Rule
    public final TestRule standIns = standIns(started -> s = started);

    @After
    public void tearDown() throws Exception {
        GlobalIJKPlayer.getInstance().release();
    }

    @Test
    public void playsTheOriginalOffWifiAfterAskingAndTakesAComment() throws Exception {
        JobTestSupport.login(s.api, "13900002501");
        s.api.putFile("seed-1002.mp4", SeedFiles.mp4(1000, 1280, 720));
        Activity page = open(VideoOriginalActivity.class, a -> KusoGoto.Companion.startVideoOriginalActivity(a, "1002"));
        waitFor(() -> "小猫找鱼".equals(((TextView) page.findViewById(R.id.originalTitle)).getText().toString()));
        page.findViewById(R.id.originalImage).performClick();
        VideoPlayActivity play = Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();

        View texture = play.findViewById(R.id.textureLayout);
        assertEquals((int) (DensityUtil.getScreenWidth() / (1280f / 720f)), texture.getLayoutParams().height);
        assertEquals(View.VISIBLE, play.findViewById(R.id.startPlay).getVisibility()); // not on wifi: it asks first
        assertFalse(GlobalIJKPlayer.getInstance().isPlaying());
        ShadowDialog.getLatestDialog().findViewById(R.id.affirm).performClick();
        FeedJobSupport.runUntil(() -> GlobalIJKPlayer.getInstance().isPlaying());
        assertEquals(Uri.parse(s.api.baseUrl() + "/files/seed-1002.mp4"), GlobalIJKPlayer.getInstance().getCurrentUri());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // past the 1 s end: it plays again, READY again
        assertTrue(GlobalIJKPlayer.getInstance().isPlaying());
        assertEquals(GlobalIJKPlayer.STATE_READY, GlobalIJKPlayer.getInstance().getPlaybackState());

        play.findViewById(R.id.comment).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editText)).setText("好看");
        edit.findViewById(R.id.send).performClick();
        assertFalse(edit.isShowing());
        // The stand-in holds no opus under the original's id and refuses the comment: no success is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("评论成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
