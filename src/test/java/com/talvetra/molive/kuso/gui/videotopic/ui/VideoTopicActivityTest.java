package com.talvetra.molive.kuso.gui.videotopic.ui;

import static com.talvetra.molive.kuso.JobTestSupport.get;
import static com.talvetra.molive.kuso.JobTestSupport.next;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static com.talvetra.molive.kuso.gui.search.ui.CommonSearchActivityTest.searchFromHome;
import static com.talvetra.molive.kuso.gui.search.ui.CommonSearchActivityTest.seed;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.api.bean.User;
import com.talvetra.molive.kuso.gui.choosevideo.ui.VideoResourceActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Servers;
import standin.ShadowServiceBinding;
import standin.proxy.ShadowProxyPreload;
import unnamed.SettingsCache;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProxyPreload.class, ShadowServiceBinding.class})
public class VideoTopicActivityTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);

    @After
    public void tearDown() throws Exception {
        SettingsCache.Companion.setTopicData(null);
    }

    static String first(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":\"(\\w+)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** The description of the first opus the topic's list shows. */
    static String firstOpus(Activity page) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        return list.getChildCount() == 0 ? "" : ((TextView) list.getChildAt(0).findViewById(R.id.des)).getText().toString();
    }

    @Test
    public void infoHotAndNewOrderAndJoin() throws Exception {
        User me = seed(servers, "13900002401");
        String t = "token=" + me.getToken();
        String topicId = first(get(servers.api, "/api/topic/searchTopicByName?keyword=" + URLEncoder.encode("雨夜故事", "UTF-8")), "topicId");
        get(servers.api, "/api/opus/add?" + t + "&srcUri=/files/y.mp4&originalId=1002&w=720&h=1280&topicId=" + topicId + "&name=newer");
        get(servers.api, "/api/action/like?" + t + "&opusid=" + first(get(servers.api, "/api/opus/searchOpusList?keyword=" + URLEncoder.encode("雨夜配音秀", "UTF-8")), "opusId"));

        Activity search = searchFromHome();
        EditText box = search.findViewById(R.id.searchUserEdit);
        box.setText("雨夜故事");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> search.findViewById(R.id.topicOne).isShown());
        search.findViewById(R.id.topicOne).performClick();
        Activity page = next(search, VideoTopicActivity.class);
        waitFor(() -> "#雨夜故事".equals(((TextView) page.findViewById(R.id.topicNameTv)).getText().toString()));
        assertEquals("1人参与", ((TextView) page.findViewById(R.id.usedUserTv)).getText().toString());
        waitFor(() -> firstOpus(page).contains("雨夜配音秀"));

        page.findViewById(R.id.orderTv).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.timeTv).performClick();
        assertEquals("按发布时间", ((TextView) page.findViewById(R.id.orderTv)).getText().toString());
        waitFor(() -> firstOpus(page).contains("newer"));

        page.findViewById(R.id.joinTopicTv).performClick();
        assertEquals(topicId, SettingsCache.Companion.getTopicData().getTopicId());
        waitFor(() -> page.findViewById(R.id.selectVoice).isClickable());
        page.findViewById(R.id.selectVoice).performClick();
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(VideoResourceActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
