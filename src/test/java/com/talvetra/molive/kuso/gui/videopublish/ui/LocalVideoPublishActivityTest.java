package com.talvetra.molive.kuso.gui.videopublish.ui;

import static com.talvetra.molive.kuso.JobTestSupport.centre;
import static com.talvetra.molive.kuso.JobTestSupport.get;
import static com.talvetra.molive.kuso.JobTestSupport.launch;
import static com.talvetra.molive.kuso.JobTestSupport.login;
import static com.talvetra.molive.kuso.JobTestSupport.next;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static com.talvetra.molive.kuso.gui.search.ui.CommonSearchActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talvetra.molive.kuso.JobTestSupport.MediaStoreProvider;
import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.api.bean.User;
import com.talvetra.molive.kuso.api.bean.VideoItemModel;
import com.talvetra.molive.kuso.gui.base.adapter.BaseRecyclerAdapter;
import com.talvetra.molive.kuso.gui.topic.ui.TopicActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.Servers;
import standin.ShadowServiceBinding;
import standin.proxy.ShadowProxyPreload;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProxyPreload.class, ShadowServiceBinding.class})
public class LocalVideoPublishActivityTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.clear();
    }

    private static String file(String name, int size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 13 + name.length());
        Files.write(f.toPath(), bytes);
        return f.getPath();
    }

    /** From the launched app's centre button, picks in the album grid the items at these places. */
    public static Activity pick(Activity main, int... positions) throws Exception {
        Activity picker = centre(main, R.id.selectLocal, MatisseActivity.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(0);
        for (int p : positions) grid.performItemClick(null, p, grid.getItemIdAtPosition(p));
        if (!picker.isFinishing()) root.getChildAt(1).performClick();
        return next(picker, LocalVideoPublishActivity.class);
    }

    @Test
    public void pickedImagesAreUploadedAndPublished() throws Exception {
        User me = login(servers.api, "13900002801");
        String a = file("a.png", 3000), b = file("b.png", 4000);
        MediaStoreProvider.add("_id", 1, "mime_type", "image/png", "_data", a, "_size", 3000, "width", 400, "height", 300, "media_type", 1);
        MediaStoreProvider.add("_id", 2, "mime_type", "image/png", "_data", b, "_size", 4000, "width", 200, "height", 500, "media_type", 1);
        Activity publish = pick(launch(), 0, 1);
        RecyclerView grid = publish.findViewById(R.id.recycleView);
        assertEquals(3, grid.getAdapter().getItemCount());

        ((EditText) publish.findViewById(R.id.videoDesc)).setText("two from the album");
        publish.findViewById(R.id.uploadIcon).performClick();
        waitFor(publish::isFinishing);
        String opus = get(servers.api, "/api/opus/getUserList?uid=" + me.getUid());
        assertTrue(opus, opus.contains("two from the album") && opus.contains("\"imageWidth\":400") && opus.contains("\"imageHeight\":500"));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedVideoIsReencodedUploadedInBlocksAndPublished() throws Exception {
        User me = login(servers.api, "13900002701");
        String path = file("clip.mp4", 1500 * 1024);
        MediaStoreProvider.add("_id", 7, "mime_type", "video/mp4", "_data", path, "_size", 1500 * 1024, "width", 320, "height", 240,
                "duration", 4000, "media_type", 3);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 4000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[16]);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        Activity main = launch();
        main.findViewById(R.id.profileTab).performClick();
        Activity publish = next(pick(main, 0), VideoPublishActivity.class);
        waitFor(() -> "加载成功".equals(ShadowToast.getTextOfLatestToast()));

        publish.findViewById(R.id.topic).performClick();
        Intent toTopics = shadowOf(publish).getNextStartedActivity();
        Activity topics = Robolectric.buildActivity(TopicActivity.class, toTopics).setup().get();
        RecyclerView list = topics.findViewById(R.id.recycleViewTopic);
        waitFor(() -> texts(list).contains("配音挑战"));
        list.getChildAt(0).findViewById(R.id.topicContainer).performClick();
        shadowOf(publish).receiveResult(toTopics, Activity.RESULT_OK, shadowOf(topics).getResultIntent());
        ((EditText) publish.findViewById(R.id.videoDesc)).setText("my clip");
        publish.findViewById(R.id.switchSave).performClick();
        assertEquals("配音挑战", ((TextView) publish.findViewById(R.id.topic)).getText().toString());
        publish.findViewById(R.id.uploadIcon).performClick();
        assertTrue(publish.isFinishing());
        waitFor(() -> "作品发布成功".equals(ShadowToast.getTextOfLatestToast()));
        String opus = get(servers.api, "/api/opus/getUserList?uid=" + me.getUid());
        assertTrue(opus, opus.contains("\"name\":\"my clip\"") && opus.contains("\"w\":320") && opus.contains("配音挑战"));
        String srcUri = opus.replaceAll(".*\"srcUri\":\"([^\"]*)\".*", "$1");
        assertEquals(1500 * 1024, new java.net.URL(srcUri).openConnection().getContentLengthLong());
        waitFor(() -> main.findViewById(R.id.shareView).getVisibility() == View.VISIBLE);
        RecyclerView mine = ((ViewGroup) main.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.profileRecycle);
        List<VideoItemModel> items = ((BaseRecyclerAdapter<VideoItemModel>) mine.getAdapter()).getItems();
        waitFor(() -> items.size() == 1 && items.get(0).isUploadItem() == 0 && "my clip".equals(items.get(0).getName()));
    }
}
