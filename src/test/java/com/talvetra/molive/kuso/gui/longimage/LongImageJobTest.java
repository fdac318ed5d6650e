package com.talvetra.molive.kuso.gui.longimage;

import static com.talvetra.molive.kuso.JobTestSupport.call;
import static com.talvetra.molive.kuso.JobTestSupport.launcher;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.startApp;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.talvetra.molive.kuso.JobTestSupport;
import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.videolist.FeedJobSupport;
import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer;
import com.talvetra.molive.kuso.gui.main.ui.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;

import standin.Servers;
import standin.proxy.ShadowProxyPreload;

/** An image post's nine-grid opens LongImageActivity, which pages the post's images from the one tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class LongImageJobTest {
    private Servers s;
    @Rule
    public final TestRule standIns = standIns(started -> s = started);

    @After
    public void tearDown() throws Exception {
        GlobalIJKPlayer.getInstance().release();
    }

    @Test
    public void nineGridTapPagesThePostImages() throws Exception {
        String[] author = JobTestSupport.newUser(s);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String a = s.api.putFile("a.png", png.toByteArray()), b = s.api.putFile("b.png", png.toByteArray());
        call(s, "/api/opus/add", "token", author[1], "name", "pics", "mode", "1",
                "images", "[{\"img\":\"" + a + "\",\"w\":8,\"h\":8},{\"img\":\"" + b + "\",\"w\":8,\"h\":8}]");
        FeedJobSupport.onWifi();
        MainActivity main = startApp(launcher()).get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        ViewGroup grid = list.getChildAt(0).findViewById(R.id.nineGridLayout);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).performClick();

        LongImageActivity pages = Robolectric.buildActivity(LongImageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) ((ViewGroup) pages.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        assertTrue(pages.isFinishing());
    }
}
