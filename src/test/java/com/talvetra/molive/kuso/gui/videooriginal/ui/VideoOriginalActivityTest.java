package com.talvetra.molive.kuso.gui.videooriginal.ui;

import static com.talvetra.molive.kuso.JobTestSupport.get;
import static com.talvetra.molive.kuso.JobTestSupport.launch;
import static com.talvetra.molive.kuso.JobTestSupport.next;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static com.talvetra.molive.kuso.gui.search.ui.CommonSearchActivityTest.seed;
import static com.talvetra.molive.kuso.gui.search.ui.CommonSearchActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.api.bean.User;
import com.talvetra.molive.kuso.gui.edit.ui.VideoEditActivity;
import com.talvetra.molive.kuso.gui.login.ui.LoginActivity;
import com.talvetra.molive.kuso.gui.videoplay.VideoPlayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.URL;

import standin.Servers;
import standin.ShadowServiceBinding;
import standin.proxy.ShadowProxyPreload;
import unnamed.AppSession;
import unnamed.FileDownloadCache;
import unnamed.FileUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProxyPreload.class, ShadowServiceBinding.class})
public class VideoOriginalActivityTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);

    /** From the app's start: the home feed's opus shows its original's disc; a tap opens the original's page. */
    private static Activity openFromFeed() throws Exception {
        Activity main = launch();
        waitFor(() -> main.findViewById(R.id.opusAnimator) != null && main.findViewById(R.id.opusAnimator).isShown());
        main.findViewById(R.id.opusAnimator).performClick();
        return next(main, VideoOriginalActivity.class);
    }

    @Test
    public void infoOpusCollectAndDub() throws Exception {
        User me = seed(servers, "13900002301");
        Activity page = openFromFeed();
        waitFor(() -> "雨夜对白".equals(((TextView) page.findViewById(R.id.originalTitle)).getText().toString()));
        assertEquals("1人使用·片库上传", ((TextView) page.findViewById(R.id.originalUploader)).getText().toString());
        waitFor(() -> texts(page.findViewById(R.id.videoListRecyclerView)).contains("雨夜配音秀"));

        String collects = "/api/opus/getUserOriginalClip?token=" + me.getToken();
        page.findViewById(R.id.likeSelectItem).performClick();
        waitFor(() -> get(servers.api, collects).contains("雨夜对白"));
        page.findViewById(R.id.likeSelectItem).performClick();
        waitFor(() -> !get(servers.api, collects).contains("雨夜对白"));

        page.findViewById(R.id.originalImage).performClick();
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(servers.api.baseUrl() + "/files/seed-1001.mp4", play.getStringExtra("srcUri"));
        page.findViewById(R.id.editVideo).performClick();
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1001", edit.getStringExtra("originalId"));
        // the editor downloads the stand-in's own seeded video of the original
        Robolectric.buildActivity(VideoEditActivity.class, edit).setup();
        String video = servers.api.baseUrl() + "/files/seed-1001.mp4";
        File local = new FileDownloadCache(new File(FileUtils.getVideoDir())).getCacheFile(video);
        long size = new URL(video).openConnection().getContentLengthLong();
        waitFor(() -> local.length() == size && size > 0);
    }

    @Test
    public void loggedOutCollectAndDubGoToLogin() throws Exception {
        seed(servers, "13900002302");
        AppSession.logout();
        Activity page = openFromFeed();
        waitFor(() -> "雨夜对白".equals(((TextView) page.findViewById(R.id.originalTitle)).getText().toString()));
        page.findViewById(R.id.likeSelectItem).performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertFalse(page.findViewById(R.id.likeSelectItem).isSelected());
        page.findViewById(R.id.editVideo).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
