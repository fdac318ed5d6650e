package com.talvetra.molive.kuso.gui.topic.ui;

import static com.talvetra.molive.kuso.JobTestSupport.get;
import static com.talvetra.molive.kuso.JobTestSupport.launch;
import static com.talvetra.molive.kuso.JobTestSupport.login;
import static com.talvetra.molive.kuso.JobTestSupport.next;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static com.talvetra.molive.kuso.gui.search.ui.CommonSearchActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.talvetra.molive.kuso.JobTestSupport.MediaStoreProvider;
import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.videopublish.ui.LocalVideoPublishActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

import standin.Servers;
import standin.ShadowServiceBinding;
import standin.proxy.ShadowProxyPreload;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProxyPreload.class, ShadowServiceBinding.class})
public class TopicActivityTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.clear();
        MediaStoreProvider.add("_id", 1, "mime_type", "image/png", "_data", "/sdcard/DCIM/t.png", "_size", 3000, "width", 400, "height", 300, "media_type", 1);
    }

    /** The topic screen as a user opens it: the centre button's album, one picture, the publish screen's topic. */
    static Activity openTopics() throws Exception {
        Activity publish = LocalVideoPublishActivityTest.pick(launch(), 0);
        publish.findViewById(R.id.topic).performClick();
        return next(publish, TopicActivity.class);
    }

    static RecyclerView search(Activity topics, String keyword) throws Exception {
        EditText box = topics.findViewById(R.id.searchTopicEdit);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = topics.findViewById(R.id.recycleViewTopic);
        waitFor(() -> texts(list).contains(keyword));
        return list;
    }

    @Test
    public void recommendedTopicIsChosenAndNewOneCreated() throws Exception {
        login(servers.api, "13900002402");
        Activity topics = openTopics();
        RecyclerView list = topics.findViewById(R.id.recycleViewTopic);
        waitFor(() -> texts(list).contains("配音挑战"));
        list.getChildAt(0).findViewById(R.id.topicContainer).performClick();
        assertTrue(topics.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(topics).getResultCode());
        assertEquals("2001", shadowOf(topics).getResultIntent().getStringExtra(TopicActivity.TOPIC_ID_KEY_TYPE));

        Activity create = openTopics();
        search(create, "夜雨").getChildAt(0).performClick();
        waitFor(() -> create.findViewById(R.id.createTopicBtn) != null);
        ((EditText) create.findViewById(R.id.descTopic)).setText("雨夜的故事");
        create.findViewById(R.id.createTopicBtn).performClick();
        waitFor(create::isFinishing);
        String made = get(servers.api, "/api/topic/searchTopicByName?keyword=" + URLEncoder.encode("夜雨", "UTF-8"));
        assertTrue(made, made.contains("\"topicName\":\"夜雨\"") && made.contains("雨夜的故事"));
        assertEquals("夜雨", shadowOf(create).getResultIntent().getStringExtra(TopicActivity.TOPIC_NAME_KEY_TYPE));
    }

    @Test
    public void existingTopicNameOffersNoCreateRow() throws Exception {
        login(servers.api, "13900002403");
        Activity topics = openTopics();
        RecyclerView list = search(topics, "方言配音");
        assertFalse(texts(list), texts(list).contains(topics.getString(R.string.topic_no_create_hint)));
    }
}
