package com.talvetra.moment.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.talvetra.moment.config.MRecorderActions;
import com.talvetra.moment.mediautils.cmds.AudioEffects;
import com.talvetra.moment.mediautils.cmds.EffectModel;
import com.talvetra.moment.mediautils.cmds.VideoEffects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MomoProcessTest {

    @Test
    public void exportFromJsonCommandWritesOutputAndFinishes() throws Exception {
        File dir = Files.createTempDirectory("cut").toFile();
        File src = new File(dir, "src.mp4");
        byte[] content = new byte[200 * 1024];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        Files.write(src.toPath(), content);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 360);
        format.setLong(MediaFormat.KEY_DURATION, 4000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(src.getPath()), format, new byte[]{1});

        // as the publish screen builds it
        EffectModel model = new EffectModel();
        model.setMediaPath(src.getPath());
        model.setVideoEffects(new VideoEffects());
        model.setAudioEffects(new AudioEffects());
        String cmd = EffectModel.toEffectCmd(model);

        MomoProcess process = new MomoProcess();
        process.setOutMediaVideoInfo(640, 360, 20, 6291456, true);
        final CountDownLatch finished = new CountDownLatch(1);
        final float[] last = new float[1];
        process.setOnStatusListener(new MRecorderActions.OnProcessProgressListener() {
            public void onProcessProgress(float percent) { last[0] = percent; }
            public void onProcessFinished() { finished.countDown(); }
        });
        File out = new File(dir, "out.mp4");

        assertTrue(process.prepare(Robolectric.buildActivity(android.app.Activity.class).get(), cmd, out.getPath(), false));
        assertTrue(process.start());
        assertTrue(finished.await(10, TimeUnit.SECONDS));

        assertEquals(1.0f, last[0], 0f);
        assertArrayEquals(content, Files.readAllBytes(out.toPath()));
    }
}
