package com.talvetra.molive.kuso.gui.edit.ui;

import static com.talvetra.molive.kuso.JobTestSupport.assertVolumeDownLowersTheVolume;
import static com.talvetra.molive.kuso.JobTestSupport.centre;
import static com.talvetra.molive.kuso.JobTestSupport.get;
import static com.talvetra.molive.kuso.JobTestSupport.launch;
import static com.talvetra.molive.kuso.JobTestSupport.login;
import static com.talvetra.molive.kuso.JobTestSupport.next;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static com.talvetra.molive.kuso.gui.choosevideo.ui.VideoResourceActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.api.SeedFiles.mp4;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.talvetra.molive.kuso.gui.edit.view.FramePreviewProgressBar;

import com.talvetra.molive.kuso.JobTestSupport.MediaStoreProvider;
import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.foundation.eventcenter.event.VideoPauseEvent;
import com.talvetra.molive.kuso.foundation.eventcenter.eventdispatcher.NotifyDispatcher;
import com.talvetra.molive.kuso.gui.choosevideo.ui.VideoResourceActivity;
import com.talvetra.molive.kuso.gui.edit.music.ui.MusicLocalListActivity;
import com.talvetra.molive.kuso.gui.videopublish.ui.VideoPublishActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Servers;
import standin.ShadowServiceBinding;
import standin.proxy.ShadowProxyPreload;
import unnamed.AppSession;
import unnamed.FileDownloadCache;
import unnamed.FileUtils;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProxyPreload.class, ShadowServiceBinding.class})
public class VideoEditActivityTest {
    private static final short ORIGIN = 1000, VOICE = 8000, SONG = 5000, MUSIC = 6000, CLAP = 3000;
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);

    @Before
    public void setUp() throws Exception {
        File[] audio = new File(FileUtils.getAudioDir()).listFiles();
        for (int i = 0; audio != null && i < audio.length; i++) audio[i].delete(); // the recorded tracks and effects of an earlier test
    }

    private static byte[] pcm(int samples, short value) {
        ByteBuffer b = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) b.putShort(value);
        return b.array();
    }

    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The original "1001" served by the stand-in: a 2 s video whose sound is a steady tone. */
    private String serveOriginal() throws Exception {
        String url = servers.api.putFile("seed-1001.mp4", mp4(600000, 720, 1280)); // the seeded 15 s would end before the voice: the clock has run ~20 s here
        String local = new FileDownloadCache(new File(FileUtils.getVideoDir())).getCacheFile(url).getPath();
        sound(local, 2000, ORIGIN);
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 720, 1280);
        video.setLong(MediaFormat.KEY_DURATION, 2000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(local), video, new byte[]{9, 9, 9, 9});
        DataSource source = DataSource.toDataSource(local);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        return local;
    }

    /** A steady tone of the given length as the media extractor and player read the file. */
    private static void sound(String local, int ms, short value) {
        MediaFormat audio = MediaFormat.createAudioFormat("audio/raw", 44100, 1);
        audio.setLong(MediaFormat.KEY_DURATION, ms * 1000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(local), audio, pcm(ms * 441 / 10, value));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** From the launcher: the centre button's dubbing choice, the original "1001" selected, then edit. */
    private static AppCompatActivity openEditor(Activity main) throws Exception {
        Activity picker = centre(main, R.id.selectVoice, VideoResourceActivity.class);
        View pages = picker.findViewById(R.id.viewPager);
        waitFor(() -> row(pages, "雨夜对白") != null);
        row(pages, "雨夜对白").findViewById(R.id.playContainer).performClick();
        picker.findViewById(R.id.startEdit).performClick();
        return next(picker, VideoEditActivity.class);
    }

    private static boolean loaded(Fragment f) throws Exception {
        return (Boolean) field(f, "isLoadFinish");
    }

    private static boolean effectsApplied(Fragment f) throws Exception {
        for (Object track : (List<?>) field(field(f, "audioExtrackPCM"), "mArrTracks")) {
            Thread t = (Thread) field(track, "effectThread");
            if (t != null && t.isAlive()) return false;
        }
        return true;
    }

    /** Samples of the voice as the robot effect gives it: many levels, none the plain voice's. */
    private static void assertRobotVoice(byte[] mix) {
        ByteBuffer b = ByteBuffer.wrap(mix).order(ByteOrder.LITTLE_ENDIAN);
        Set<Short> levels = new HashSet<>();
        int plain = 0;
        while (b.remaining() >= 2) {
            short s = b.getShort();
            if (s == VOICE) plain++;
            if (Math.abs(s) > ORIGIN) levels.add(s);
        }
        assertEquals(0, plain);
        assertTrue("levels " + levels.size(), levels.size() > 100);
    }

    @Test
    public void voiceIsRecordedOverTheOriginalWithAnEffectPreviewedAndSaved() throws Exception {
        login(servers.api, "13900002601");
        serveOriginal();
        // the microphone hears a steady voice, in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(
                        ByteBuffer.wrap(pcm(size / 2, VOICE)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer());
                try {
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        // an "AAC encoder" that passes the PCM through, so the saved mix can be read back
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));

        Activity main = launch();
        AppCompatActivity edit = openEditor(main);
        Fragment fragment = edit.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        waitFor(() -> loaded(fragment));

        edit.findViewById(R.id.record).performClick();
        File audioDir = new File(FileUtils.getAudioDir());
        waitFor(() -> {
            File[] files = audioDir.listFiles();
            return files != null && files.length == 1 && files[0].length() > 44 + 88200 * 3 / 4;
        });
        edit.findViewById(R.id.record).performClick();
        waitFor(() -> loaded(fragment));

        LinearLayout tracks = edit.findViewById(R.id.audioTrackContainer);
        assertEquals(1, tracks.getChildCount());
        ((AudioTrackView) tracks.getChildAt(0)).getLeftIcon().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgTvJqr).performClick();
        waitFor(() -> effectsApplied(fragment));

        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
            synchronized (heard) {
                heard.write(data, 0, data.length);
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        edit.findViewById(R.id.playBtn).performClick();
        waitFor(() -> heard.size() >= 20 * 2048);
        edit.findViewById(R.id.exoTextureLayout).performClick();
        ShadowAudioTrack.removeAudioDataListener(speaker);
        synchronized (heard) {
            assertRobotVoice(java.util.Arrays.copyOf(heard.toByteArray(), 20 * 2048));
        }
        // a pause sent to the open editor stops its preview
        View play = edit.findViewById(R.id.playBtn);
        play.performClick();
        waitFor(() -> play.getVisibility() == View.GONE);
        NotifyDispatcher.dispatch(new VideoPauseEvent());
        waitFor(() -> play.getVisibility() == View.VISIBLE);

        edit.findViewById(R.id.completeTv).performClick();
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent publish = shadowOf(edit).getNextStartedActivity();
        assertEquals(VideoPublishActivity.class.getName(), publish.getComponent().getClassName());
        byte[] saved = Files.readAllBytes(new File(publish.getStringExtra("path")).toPath());
        // the first 0.75 s are the voice (with the robot effect); the rest is the original's tone
        assertRobotVoice(java.util.Arrays.copyOf(saved, 30 * 2048));
        assertTrue(saved.length > 80 * 2048);

        // published with the editor open below: both close, the main screen shows its share view
        Activity publishing = Robolectric.buildActivity(VideoPublishActivity.class, publish).setup().get();
        ((EditText) publishing.findViewById(R.id.videoDesc)).setText("my voice");
        publishing.findViewById(R.id.uploadIcon).performClick();
        assertTrue(publishing.isFinishing() && edit.isFinishing());
        waitFor(() -> main.findViewById(R.id.shareView).getVisibility() == View.VISIBLE);
        assertTrue(get(servers.api, "/api/opus/getUserList?uid=" + AppSession.getUser().getUid()).contains("\"name\":\"my voice\""));
    }

    @Test
    public void musicAndASoundEffectAreMixedAtTheSetVolumeAndSaved() throws Exception {
        login(servers.api, "13900002602");
        serveOriginal();
        String music = servers.api.baseUrl() + "/files/seed-3001.mp3";
        sound(new FileDownloadCache(new File(FileUtils.getMusicDir())).getCacheFile(music).getPath(), 3000, SONG);
        // a song of the phone's own: a WAV in its music folder, listed by the media store
        byte[] tone = pcm(3 * 44100, MUSIC);
        File wav = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "rain.wav");
        wav.getParentFile().mkdirs();
        Files.write(wav.toPath(), ByteBuffer.allocate(44 + tone.length).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(36 + tone.length)
                .put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(tone.length).put(tone).array());
        sound(wav.getPath(), 3000, MUSIC);
        MediaStoreProvider.add("_id", 7L, "_display_name", "rain.wav", "_data", wav.getPath(), "duration", 3000, "_size", wav.length());
        String clap = servers.api.baseUrl() + "/files/seed-fx-clap.mp3";
        sound(new FileDownloadCache(new File(FileUtils.getAudioDir())).getCacheFile(clap).getPath(), 1000, CLAP);
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));

        AppCompatActivity edit = openEditor(launch());
        Fragment fragment = edit.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        waitFor(() -> loaded(fragment));
        assertVolumeDownLowersTheVolume(edit);
        FramePreviewProgressBar bar = edit.findViewById(R.id.framePreviewProgressBar);

        // the music picker: the stand-in's first song is fetched, then the phone's own is chosen, at about half volume
        bar.getChooseMusicBtn().performClick();
        Intent choose = shadowOf(edit).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(ChooseMusicActivity.class, choose).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.itemMusicLayout).performClick();
        waitFor(() -> field(picker, "mSelectedAudioPath") != null);
        picker.findViewById(R.id.localMusicTv).performClick();
        Activity local = next(picker, MusicLocalListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        TextView song = (TextView) ((RecyclerView) local.findViewById(R.id.recycleView)).getChildAt(0);
        assertEquals("rain.wav", song.getText().toString());
        song.performClick();
        assertTrue(local.isFinishing());
        assertEquals(wav.getPath(), field(picker, "mSelectedAudioPath"));
        SeekBar volume = picker.findViewById(R.id.musicVolumeSeekBar);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, volume.getWidth() / 2f, volume.getHeight() / 2f, 0));
        }
        float v = volume.getProgress() / 100f;
        assertTrue("volume " + v, v > 0.2f && v < 0.8f);
        picker.findViewById(R.id.backBtn).performClick();
        shadowOf(edit).receiveResult(choose, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        waitFor(() -> loaded(fragment));

        // the sound effect dialog: the stand-in's first effect, kept when the dialog closes
        bar.getChooseAudioEffectBtn().performClick();
        android.app.Dialog effects = ShadowDialog.getLatestDialog();
        waitFor(() -> effects.findViewById(R.id.iconIv) != null);
        View item = effects.findViewById(R.id.iconIv);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        waitFor(() -> field(effects, "mAudioPath") != null);
        effects.findViewById(R.id.closeTv).performClick();
        waitFor(() -> loaded(fragment));

        edit.findViewById(R.id.completeTv).performClick();
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        ByteBuffer saved = ByteBuffer.wrap(Files.readAllBytes(new File(shadowOf(edit).getNextStartedActivity().getStringExtra("path")).toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        short m = (short) (MUSIC * v), withClap = (short) (m + CLAP - m * CLAP / 32767);
        int clapped = 0, musicOnly = 0, origin = 0;
        while (saved.remaining() >= 2) {
            short s = saved.getShort();
            if (s == withClap) clapped++;
            else if (s == m) musicOnly++;
            else if (s == ORIGIN) origin++;
        }
        // about a second of the music with the clap, then the music alone: no original tone left
        assertTrue(clapped + " " + musicOnly, clapped > 40 * 1024 && musicOnly > 40 * 1024);
        assertEquals(0, origin);
    }
}
