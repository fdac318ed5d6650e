package com.talvetra.molive.kuso.gui.videopublish.ui;

import static com.talvetra.molive.kuso.JobTestSupport.get;
import static com.talvetra.molive.kuso.JobTestSupport.login;
import static com.talvetra.molive.kuso.JobTestSupport.run;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talvetra.molive.kuso.JobTestSupport.MediaStoreProvider;
import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.api.bean.User;
import com.talvetra.molive.kuso.api.request.GetTopicByIdRequest;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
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

import standin.Servers;
import standin.proxy.ShadowProxyPreload;
import unnamed.GlideImageEngine;
import unnamed.ImageResizeOption;
import unnamed.Matisse;
import unnamed.SettingsCache;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class LocalVideoPublishActivityTest {
    private Servers servers;

    @Before
    public void setUp() throws Exception {
        servers = Servers.start();
        MediaStoreProvider.clear();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    private static String file(String name, int size) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 13 + name.length());
        Files.write(f.toPath(), bytes);
        return f.getPath();
    }

    /** Opens the album picker as the centre button's "local" option does and picks the items at these places. */
    static Activity pick(int... positions) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Matisse.from(from).choose(MimeType.ofAll(), true).countable(true).maxSelectable(9)
                .addFilter(new ImageResizeOption(100, 100, 10 * 1024 * 1024)).imageEngine(new GlideImageEngine()).start();
        Activity picker = Robolectric.buildActivity(MatisseActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(0);
        for (int p : positions) grid.performItemClick(null, p, grid.getItemIdAtPosition(p));
        if (!picker.isFinishing()) root.getChildAt(1).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(LocalVideoPublishActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LocalVideoPublishActivity.class, next).setup().get();
    }

    @Test
    public void pickedImagesAreUploadedAndPublished() throws Exception {
        User me = login(servers.api, "13900002801");
        String a = file("a.png", 3000), b = file("b.png", 4000);
        MediaStoreProvider.add("_id", 1, "mime_type", "image/png", "_data", a, "_size", 3000, "width", 400, "height", 300, "media_type", 1);
        MediaStoreProvider.add("_id", 2, "mime_type", "image/png", "_data", b, "_size", 4000, "width", 200, "height", 500, "media_type", 1);
        Activity publish = pick(0, 1);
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
        // joined from the topic page, which keeps the topic for the publish screen
        SettingsCache.Companion.setTopicData(run(new GetTopicByIdRequest("2001")));
        Activity local = pick(0);
        Intent next = shadowOf(local).getNextStartedActivity();
        Activity publish = Robolectric.buildActivity(VideoPublishActivity.class, next).setup().get();
        waitFor(() -> "加载成功".equals(ShadowToast.getTextOfLatestToast()));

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
    }
}
