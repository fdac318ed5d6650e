package com.talvetra.molive.kuso.gui.choosevideo.ui;

import static com.talvetra.molive.kuso.JobTestSupport.centre;
import static com.talvetra.molive.kuso.JobTestSupport.get;
import static com.talvetra.molive.kuso.JobTestSupport.launch;
import static com.talvetra.molive.kuso.JobTestSupport.login;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.api.bean.User;
import com.talvetra.molive.kuso.gui.edit.ui.VideoEditActivity;
import com.talvetra.molive.kuso.gui.search.ui.SearchVideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.Servers;
import standin.ShadowServiceBinding;
import standin.proxy.ShadowProxyPreload;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProxyPreload.class, ShadowServiceBinding.class})
public class VideoResourceActivityTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);

    /** The list row (a child of a RecyclerView) that shows the given title, or null. */
    public static View row(View v, String title) {
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.titleSelectItem);
                if (t != null && title.equals(t.getText().toString())) return list.getChildAt(i);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = row(((ViewGroup) v).getChildAt(i), title);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Starts the screen through the app's own starter, called from a running screen. */
    public static <T extends Activity> T open(Class<T> type, java.util.function.Consumer<Activity> starter) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(from);
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Turns the picker to a page and waits for the reload that the page change starts to land in that page's list and its rows. */
    private static void turn(ViewPager pages, View list, int page) throws Exception {
        if (pages.getCurrentItem() == page) return;
        Object before = ReflectionHelpers.getField(list, "mListModel");
        pages.setCurrentItem(page);
        waitFor(() -> ReflectionHelpers.getField(list, "mListModel") != before && !list.isLayoutRequested());
    }

    @Test
    public void categoriesCollectPreviewAndEdit() throws Exception {
        User me = login(servers.api, "13900002201");
        Activity picker = centre(launch(), R.id.selectVoice, VideoResourceActivity.class);
        ViewPager pages = picker.findViewById(R.id.viewPager);
        waitFor(() -> row(pages, "雨夜对白") != null);
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals("收藏", pages.getAdapter().getPageTitle(3));
        // each seeded category lists its own originals, their covers loaded from the stand-in
        List<View> lists = ReflectionHelpers.getField(picker, "mRecycleViews");
        String[] only = {"雨夜对白", "小猫找鱼", "厨房大比拼"};
        for (int i = 0; i < 3; i++) {
            View list = lists.get(i), row[] = {null};
            turn(pages, list, i);
            String title = only[i];
            waitFor(() -> (row[0] = row(list, title)) != null && ((ImageView) row[0].findViewById(R.id.backgroundSelectItem)).getDrawable() != null);
        }
        View first = lists.get(0);
        turn(pages, first, 0);

        row(first, "雨夜对白").findViewById(R.id.collectFrameSelectItem).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        String collects = "/api/opus/getUserOriginalClip?token=" + me.getToken();
        assertTrue(get(servers.api, collects).contains("雨夜对白"));
        turn(pages, lists.get(3), 3);
        waitFor(() -> row(lists.get(3), "雨夜对白") != null);

        turn(pages, first, 0);
        row(first, "雨夜对白").findViewById(R.id.collectFrameSelectItem).performClick();
        waitFor(() -> !get(servers.api, collects).contains("雨夜对白"));

        assertEquals(View.GONE, picker.findViewById(R.id.startEdit).getVisibility());
        row(first, "雨夜对白").findViewById(R.id.playContainer).performClick();
        assertTrue(row(first, "雨夜对白").findViewById(R.id.playContainer).isSelected());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.startEdit).getVisibility());
        picker.findViewById(R.id.startEdit).performClick();
        Intent edit = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1001", edit.getStringExtra("originalId"));

        row(first, "雨夜对白").findViewById(R.id.moreFrameSelectItem).performClick();
        assertEquals("1001", shadowOf(picker).getNextStartedActivity().getStringExtra("originalId"));
        picker.findViewById(R.id.searchEdit).performClick();
        Activity search = Robolectric.buildActivity(SearchVideoActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        android.widget.EditText box = search.findViewById(R.id.searchEdit);
        box.setText("小猫");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> row(search.getWindow().getDecorView(), "小猫找鱼") != null);
        row(search.getWindow().getDecorView(), "小猫找鱼").findViewById(R.id.playContainer).performClick();
        search.findViewById(R.id.startEdit).performClick();
        assertEquals("1002", shadowOf(search).getNextStartedActivity().getStringExtra("originalId"));
    }
}
