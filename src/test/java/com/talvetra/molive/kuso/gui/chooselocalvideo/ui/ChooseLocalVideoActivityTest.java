package com.talvetra.molive.kuso.gui.chooselocalvideo.ui;

import static com.talvetra.molive.kuso.JobTestSupport.centre;
import static com.talvetra.molive.kuso.JobTestSupport.launch;
import static com.talvetra.molive.kuso.JobTestSupport.login;
import static com.talvetra.molive.kuso.JobTestSupport.next;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;

import com.talvetra.molive.kuso.JobTestSupport.MediaStoreProvider;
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
import android.widget.TextView;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.chooselocalvideo.bean.Video;
import com.talvetra.molive.kuso.gui.choosevideo.ui.VideoResourceActivity;
import com.talvetra.molive.kuso.gui.edit.ui.VideoEditActivity;
import com.talvetra.molive.kuso.gui.videodraft.activity.VideoCutActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import standin.Servers;
import standin.ShadowServiceBinding;
import standin.proxy.ShadowProxyPreload;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProxyPreload.class, ShadowServiceBinding.class})
public class ChooseLocalVideoActivityTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);

    @Before
    public void setUp() throws Exception {
        login(servers.api, "139000025" + (int) (Math.random() * 90 + 10));
    }

    /** A short "MP4" in the store's directory, with the track and metadata the media framework reads from it. */
    static String addVideo(String dir, String name, long ms) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[4096];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
        Files.write(file.toPath(), bytes);
        String path = file.getPath();
        addVideoMetadata(path, ms);
        MediaStoreProvider.add("_id", path.hashCode(), "_data", path, "width", 320, "height", 240, "duration", ms,
                "bucket_id", dir, "bucket_display_name", dir, "date_added", 1, "_size", bytes.length, "mime_type", "video/mp4");
        return path;
    }

    static void addVideoMetadata(String path, long ms) {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, ms * 1000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[16]);
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
    }

    private Activity openPicker() throws Exception {
        Activity resources = centre(launch(), R.id.selectVoice, VideoResourceActivity.class);
        resources.findViewById(R.id.uploadWithLocal).performClick();
        return next(resources, ChooseLocalVideoActivity.class);
    }

    private static RecyclerView list(Activity activity) throws Exception {
        waitFor(() -> {
            RecyclerView r = activity.findViewById(R.id.recyclerView);
            if (r == null || r.getChildCount() == 0) return false;
            r.measure(0, 0);
            r.layout(0, 0, 1000, 2000);
            return true;
        });
        return activity.findViewById(R.id.recyclerView);
    }

    @Test
    public void videoPickedFromItsDirectoryIsCutAndOpensTheEditor() throws Exception {
        MediaStoreProvider.clear();
        addVideo("Movies", "trip.mp4", 5000);
        Activity picker = openPicker();

        RecyclerView dirs = list(picker);
        assertEquals("Movies", ((TextView) dirs.getChildAt(0).findViewById(R.id.videoDirectoryText)).getText().toString());
        dirs.getChildAt(0).performClick();
        RecyclerView videos = list(picker);
        assertEquals("00:05", ((TextView) videos.getChildAt(0).findViewById(R.id.duration)).getText().toString());
        videos.getChildAt(0).findViewById(R.id.videoThumbnail).performClick();

        Intent toCut = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(VideoCutActivity.class.getName(), toCut.getComponent().getClassName());
        Activity cut = Robolectric.buildActivity(VideoCutActivity.class, toCut).setup().get();
        cut.findViewById(R.id.cutConfirm).performClick();
        waitFor(cut::isFinishing);
        Intent result = shadowOf(cut).getResultIntent();
        assertTrue(result.getBooleanExtra("key_cut_video_result", false));
        Video cutVideo = (Video) result.getSerializableExtra("key_cut_video");
        assertTrue(new File(cutVideo.path).length() > 0);

        addVideoMetadata(cutVideo.path, 5000);
        shadowOf(picker).receiveResult(toCut, Activity.RESULT_OK, result);
        Intent toEdit = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), toEdit.getComponent().getClassName());
        assertEquals("-1", toEdit.getStringExtra("originalId"));
        Activity edit = Robolectric.buildActivity(VideoEditActivity.class, toEdit).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.playBtn).getVisibility());
    }

    @Test
    public void videosTooShortOrTooLongAreNotCut() throws Exception {
        MediaStoreProvider.clear();
        addVideo("Camera", "short.mp4", 2999);
        addVideo("Camera", "long.mp4", 601000);
        Activity picker = openPicker();
        RecyclerView videos = list(picker);
        String[] expected = {picker.getString(R.string.video_too_short_cant_cut), picker.getString(R.string.video_too_long_cant_cut)};
        for (int i = 0; i < 2; i++) {
            videos.getChildAt(i).findViewById(R.id.videoThumbnail).performClick();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(expected[i], dialog.toString() != null && hasText(dialog, expected[i]));
        }
        assertEquals(null, shadowOf(picker).getNextStartedActivity());
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
