package com.talvetra.molive.kuso.gui.search.ui;

import static com.talvetra.molive.kuso.JobTestSupport.get;
import static com.talvetra.molive.kuso.JobTestSupport.launch;
import static com.talvetra.molive.kuso.JobTestSupport.login;
import static com.talvetra.molive.kuso.JobTestSupport.next;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.api.bean.User;
import com.talvetra.molive.kuso.gui.choosevideo.ui.VideoResourceActivityTest;
import com.talvetra.molive.kuso.gui.feed.ui.FeedActivity;
import com.talvetra.molive.kuso.gui.profile.ui.OtherProfileActivity;
import com.talvetra.molive.kuso.gui.videooriginal.ui.VideoOriginalActivity;
import com.talvetra.molive.kuso.gui.videotopic.ui.VideoTopicActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

import standin.Servers;
import standin.ShadowServiceBinding;
import standin.proxy.ShadowProxyPreload;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProxyPreload.class, ShadowServiceBinding.class})
public class CommonSearchActivityTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);

    static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    /** All texts under a view, joined. */
    public static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** A user named 雨夜阿明 with a topic 雨夜故事 and an opus on original 1001 in it. */
    public static User seed(Servers s, String phone) throws Exception {
        User me = login(s.api, phone);
        String t = "token=" + me.getToken();
        get(s.api, "/api/profile/update?" + t + "&nickname=" + URLEncoder.encode("雨夜阿明", "UTF-8"));
        String topic = get(s.api, "/api/topic/addTopic?" + t + "&topicName=" + URLEncoder.encode("雨夜故事", "UTF-8"));
        String topicId = topic.replaceAll(".*\"topicId\":\"(\\d+)\".*", "$1");
        get(s.api, "/api/opus/add?" + t + "&srcUri=/files/x.mp4&originalId=1001&w=720&h=1280&topicId=" + topicId
                + "&name=" + URLEncoder.encode("雨夜配音秀", "UTF-8"));
        return me;
    }

    /** Starts the app and taps the home screen's search icon. */
    public static Activity searchFromHome() throws Exception {
        Activity main = launch();
        main.findViewById(R.id.homeSearch).performClick();
        return next(main, CommonSearchActivity.class);
    }

    @Test
    public void hotWordsHistoryAndResultsOfEveryKind() throws Exception {
        seed(servers, "13900002101");
        Activity search = searchFromHome();
        RecyclerView hot = search.findViewById(R.id.recyclerView);
        waitFor(() -> hot.getAdapter().getItemCount() >= 2);
        String words = texts(hot);
        assertTrue(words, words.contains("雨夜对白") && words.contains("雨夜故事"));
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (texts(hot.getChildAt(i)).contains("雨夜对白")) hot.getChildAt(i).findViewById(R.id.container).performClick();
        }
        assertEquals("1001", shadowOf(search).getNextStartedActivity().getStringExtra("originalId"));

        EditText box = search.findViewById(R.id.searchUserEdit);
        box.setText("雨夜");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> text(search, R.id.userName).contains("雨夜阿明") && text(search, R.id.topicOne).contains("雨夜故事")
                && text(search, R.id.sourceNameOne).contains("雨夜对白"));
        android.support.v4.view.ViewPager pages = search.findViewById(R.id.viewPager);
        pages.setCurrentItem(4);
        waitFor(() -> texts(pages).contains("雨夜配音秀"));
        View opus = VideoResourceActivityTest.row(pages, "雨夜配音秀");
        opus.findViewById(R.id.itemContainer).performClick();
        assertEquals(FeedActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        pages.setCurrentItem(0);
        search.findViewById(R.id.userProfile).performClick();
        assertEquals(OtherProfileActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        search.findViewById(R.id.topicOne).performClick();
        Intent topic = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoTopicActivity.class.getName(), topic.getComponent().getClassName());
        search.findViewById(R.id.sourceOne).performClick();
        Intent original = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoOriginalActivity.class.getName(), original.getComponent().getClassName());
        assertEquals("1001", original.getStringExtra("originalId"));

        box.setText("夜"); // a word inside an earlier one leaves that one whole in the history
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity again = Robolectric.buildActivity(CommonSearchActivity.class).setup().get();
        waitFor(() -> texts(again.findViewById(R.id.historyContainer)).contains("夜|雨夜|"));
        waitFor(() -> texts(again.findViewById(R.id.recyclerView)).contains("雨夜|"));
    }

    @Test
    public void blankInputStaysAndUnmatchedKeywordShowsEmptyLists() throws Exception {
        Activity search = Robolectric.buildActivity(CommonSearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.searchUserEdit);
        box.setText("   ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.findViewById(R.id.recyclerView).isShown());
        assertTrue(!search.findViewById(R.id.viewPager).isShown());
        box.setText("无此内容");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> search.findViewById(R.id.userContainer).getVisibility() == View.GONE
                && search.findViewById(R.id.topicContainer).getVisibility() == View.GONE);
        android.support.v4.view.ViewPager pages = search.findViewById(R.id.viewPager);
        pages.setCurrentItem(1);
        waitFor(() -> texts(pages).contains("没有匹配的搜索结果"));
    }
}
