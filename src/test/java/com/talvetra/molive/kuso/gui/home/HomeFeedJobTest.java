package com.talvetra.molive.kuso.gui.home;

import static com.talvetra.molive.kuso.JobTestSupport.launcher;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.startApp;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter;
import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer;
import com.talvetra.molive.kuso.gui.main.ui.MainActivity;
import com.talvetra.molive.kuso.JobTestSupport;
import com.talvetra.molive.kuso.gui.videolist.FeedJobSupport;
import com.talvetra.molive.kuso.gui.videolist.ui.VideoLineProgress;

import com.talvetra.vodcacheproxy.preload.IJKMediaPreLoader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import standin.Servers;
import standin.proxy.ShadowProxyPreload;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class HomeFeedJobTest {
    private Servers s;
    @Rule
    public final TestRule standIns = standIns(started -> s = started);

    @After
    public void tearDown() throws Exception {
        GlobalIJKPlayer.getInstance().release();
    }

    /** The feed lists the opus, plays the top one with progress and a counted view, pages on scroll, refreshes on pull. */
    @Test
    public void homeFeedPlaysPagesAndRefreshes() throws Exception {
        String[] author = JobTestSupport.newUser(s);
        String newest = FeedJobSupport.publish(s, author[1], "clip", 32);
        FeedJobSupport.onWifi();
        MainActivity main = startApp(launcher()).get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() >= 30 && list.getChildCount() > 0);
        TextView nickname = list.getChildAt(0).findViewById(R.id.nickname);
        assertTrue(nickname.getText().toString().startsWith("用户"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> GlobalIJKPlayer.getInstance().isPlaying());
        waitFor(() -> JobTestSupport.call(s, "/api/opus/get", "opusid", newest).get("playNum").getAsInt() == 1);
        IJKMediaPreLoader preloader = IJKMediaPreLoader.getInstance(main);
        FeedJobSupport.runUntil(() -> preloader.isCache(Uri.parse(s.api.baseUrl() + "/files/clip30.mp4")) > 0);
        VideoLineProgress progress = list.getChildAt(0).findViewById(R.id.videoLineProgress);
        FeedJobSupport.runUntil(() -> progress.getProgress() > 0);

        // a tap on the playing video pauses it and shows the play button; a second tap resumes it
        View video = list.getChildAt(0).findViewById(R.id.exoTextureLayout), play = list.getChildAt(0).findViewById(R.id.playBtn);
        tap(video);
        waitFor(() -> !GlobalIJKPlayer.getInstance().isPlaying() && play.getVisibility() == View.VISIBLE);
        tap(video);
        waitFor(() -> GlobalIJKPlayer.getInstance().isPlaying() && play.getVisibility() == View.GONE);

        list.smoothScrollToPosition(list.getLayoutManager().getItemCount() - 1);
        FeedJobSupport.runUntil(() -> countRows(list) == 32);

        FeedJobSupport.publish(s, author[1], "fresh", 1);
        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor(() -> countRows(list) == 30 && !refresh.isRefreshing());
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.des)).getText().toString().contains("fresh0"));
    }

    /** One tap, confirmed as single once the double-tap time has passed. */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static int countRows(RecyclerView list) {
        return ((BaseRecyclerAdapter<?>) list.getAdapter()).getItems().size();
    }
}
