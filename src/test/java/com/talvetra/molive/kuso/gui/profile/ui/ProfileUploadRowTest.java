package com.talvetra.molive.kuso.gui.profile.ui;

import static com.talvetra.molive.kuso.JobTestSupport.call;
import static com.talvetra.molive.kuso.JobTestSupport.launcher;
import static com.talvetra.molive.kuso.JobTestSupport.login;
import static com.talvetra.molive.kuso.JobTestSupport.newUser;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.startApp;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static standin.api.SeedFiles.mp4;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.api.bean.OriginalData;
import com.talvetra.molive.kuso.gui.main.ui.MainActivity;
import com.talvetra.molive.kuso.gui.videopublish.upload.UploadVideoManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.Servers;
import standin.proxy.ShadowProxyPreload;
import unnamed.AppSession;
import unnamed.UploadConfig;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class ProfileUploadRowTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() throws Exception {
        if (main != null) main.destroy();
    }

    /** The upload row at the head of my videos once it shows the given button, else null. */
    private static View row(RecyclerView list, int button) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View first = list.getChildCount() > 0 ? list.getChildAt(0) : null;
        return first != null && first.findViewById(button) != null && first.findViewById(button).getVisibility() == View.VISIBLE ? first : null;
    }

    /** Publishes a clip as the publish screen hands it over. */
    private static void publish(File clip, String name) {
        OriginalData original = new OriginalData();
        original.setW(320);
        original.setH(240);
        UploadVideoManager.getInstance().uploadWithShare(null, "video", original, AppSession.getToken(), name, clip.getPath(), "", false);
    }

    @Test
    public void failedUploadShowsTheRowThatClosesAndRetries() throws Exception {
        String[] me = newUser(servers);
        login(me);
        main = startApp(launcher());
        main.get().findViewById(R.id.profileTab).performClick();
        View root = main.get().findViewById(R.id.appBarLayout).getRootView();
        waitFor(() -> ((TextView) root.findViewById(R.id.idTextMyProfile)).getText().toString().contains(me[0]));
        RecyclerView mine = ((ViewGroup) root.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.profileRecycle);
        File a = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.mp4");
        File b = new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.mp4");
        Files.write(a.toPath(), mp4(2000, 320, 240));
        Files.write(b.toPath(), mp4(3000, 320, 240));
        // The retried clip is over one upload block, so its upload fails at a block that is not the last.
        Files.write(b.toPath(), new byte[UploadConfig.blockSize], StandardOpenOption.APPEND);

        servers.api.down();
        publish(a, "first clip");
        waitFor(() -> row(mine, R.id.retryUpload) != null);
        row(mine, R.id.closeUpload).findViewById(R.id.closeUpload).performClick();
        waitFor(() -> row(mine, R.id.closeUpload) == null);

        publish(b, "second clip");
        waitFor(() -> row(mine, R.id.retryUpload) != null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.uploadFailIcon).getVisibility()); // the closed upload is no longer tracked
        servers.api.up();
        row(mine, R.id.retryUpload).findViewById(R.id.retryUpload).performClick();
        waitFor(() -> call(servers, "/api/opus/getUserList", "token", me[1], "uid", me[0]).getAsJsonArray("list").size() == 1);
        JsonArray list = call(servers, "/api/opus/getUserList", "token", me[1], "uid", me[0]).getAsJsonArray("list");
        assertEquals("second clip", list.get(0).getAsJsonObject().get("name").getAsString());
        waitFor(() -> row(mine, R.id.sqareProcess) == null);
    }
}
