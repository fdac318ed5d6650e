package com.dorviria.live.editer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioExtrackPCMTest {

    private static byte[] pcm(int samples, short value) {
        ByteBuffer b = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            b.putShort(value);
        }
        return b.array();
    }

    private static File wav(File dir, String name, int samples, short value) throws IOException {
        byte[] data = pcm(samples, value);
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data.length);
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(h.array());
        out.write(data);
        out.close();
        return f;
    }

    static class Listener implements IAudioExtrackListener {
        CountDownLatch loaded;
        final CountDownLatch finished = new CountDownLatch(1);
        volatile String result;

        public void onLoadComplete(String url) { loaded.countDown(); }
        public void onLoadError(String msg) { }
        public void onComposite(int nProcess) { }
        public void onCompositeFinish(String url) { result = url; finished.countDown(); }
        public void onCompositeError(String msg) { }
        public void onSefEffectFinish(int iTrackId, int iEffectId) { }
        public void onSetEffecError(String msg) { }
    }

    @Test
    public void savesMixOfVoiceTrackAtItsVolumeOverOriginSkippingMutedTrack() throws Exception {
        // an "AAC encoder" that passes the PCM through, so the mix can be read back from the file
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192,
                (in, out) -> out.put(in)));
        File dir = Files.createTempDirectory("mix").toFile();
        File video = new File(dir, "video.mp4");
        new FileOutputStream(video).close();
        MediaFormat audio = MediaFormat.createAudioFormat("audio/raw", 44100, 1);
        audio.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), audio, pcm(44100, (short) 1000));
        MediaFormat vformat = MediaFormat.createVideoFormat("video/avc", 16, 16);
        vformat.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), vformat, new byte[]{9, 9, 9, 9});

        AudioExtrackPCM extrack = new AudioExtrackPCM();
        Listener listener = new Listener();
        extrack.setExtrackListener(listener);
        listener.loaded = new CountDownLatch(1);
        extrack.setVideoUrl(video.getPath());
        assertTrue(listener.loaded.await(10, TimeUnit.SECONDS));

        listener.loaded = new CountDownLatch(1);
        extrack.addAudioTrack(1, AudioExtrackPCM.TRACKTYPE.TRACK_RECORD);
        extrack.addAudioFragment(1, 0, false);
        extrack.addFragmentPcm(1, 0, 0, wav(dir, "voice.wav", 22050, (short) 8000).getPath(), false, 0, 0);
        assertTrue(listener.loaded.await(10, TimeUnit.SECONDS));
        extrack.setFragmentVolume(1, 0, 0.5f);

        listener.loaded = new CountDownLatch(1);
        extrack.addAudioTrack(2, AudioExtrackPCM.TRACKTYPE.TRACK_RECORD);
        extrack.addAudioFragment(2, 0, false);
        extrack.addFragmentPcm(2, 0, 0, wav(dir, "muted.wav", 44100, (short) 3000).getPath(), false, 0, 0);
        assertTrue(listener.loaded.await(10, TimeUnit.SECONDS));
        extrack.muteTrack(2, true);

        File out = new File(dir, "out.mp4");
        extrack.saveFile(out.getPath());
        assertTrue(listener.finished.await(20, TimeUnit.SECONDS));
        extrack.release();

        assertEquals(out.getPath(), listener.result);
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int voice = 0, origin = 0, other = 0;
        while (file.remaining() >= 2) {
            short s = file.getShort();
            if (s == 4000) voice++; else if (s == 1000) origin++; else other++;
        }
        // 21 whole blocks of the voice at half volume, then 22 blocks of the origin; the muted
        // track is never heard.
        assertEquals(21 * 1024, voice);
        assertEquals(22 * 1024, origin);
    }
}
