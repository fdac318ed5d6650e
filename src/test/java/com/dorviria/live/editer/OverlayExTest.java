package com.dorviria.live.editer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // no native graphics runtime needed (Arm Linux has none)
public class OverlayExTest {

    // one 320x480 NV12 frame is exactly the extractor read size OverlayEx uses
    private static final int W = 320, H = 480, FRAME = W * H * 3 / 2;

    /** Pass-through codecs and a three-frame grey video; returns the video. */
    private static File video(File dir) throws Exception {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.enc").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", W, H))
                        .setColorFormats(new int[]{21}).build()).build());
        // "codecs" that pass raw frames through; the decoder reports its row stride like a device does
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(FRAME, FRAME,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(ByteBuffer in, ByteBuffer out) { out.put(in); }
                    public void onConfigured(MediaFormat f, Surface s, MediaCrypto c, int flags) {
                        f.setInteger("stride", W);
                        f.setInteger("slice-height", H);
                    }
                }));
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(FRAME, FRAME, (in, out) -> out.put(in)));

        File video = new File(dir, "in.mp4");
        new FileOutputStream(video).close();
        byte[] frame = new byte[FRAME];
        Arrays.fill(frame, 0, W * H, (byte) 50);
        Arrays.fill(frame, W * H, FRAME, (byte) 128);
        byte[] frames = new byte[FRAME * 3];
        for (int i = 0; i < 3; i++) {
            System.arraycopy(frame, 0, frames, i * FRAME, FRAME);
        }
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", W, H);
        format.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, frames);
        return video;
    }

    @Test
    public void blendsOpaqueLogoIntoLumaAndChromaOfEncodedFrames() throws Exception {
        File dir = Files.createTempDirectory("overlay").toFile();
        File video = video(dir);
        Bitmap logo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        File image = new File(dir, "logo.png");
        FileOutputStream png = new FileOutputStream(image);
        logo.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();

        CountDownLatch finished = new CountDownLatch(1);
        File out = new File(dir, "out.mp4");
        OverlayEx overlay = new OverlayEx(new IOverlayEx() {
            public void onOverlayProgress(int progress) { }
            public void onOverlayFinish() { finished.countDown(); }
            public void onOverlayError(OverlayExType type, String msg) { }
        });
        overlay.initOverlayEx(video.getPath(), image.getPath(), out.getPath(), 20, 40, 16, 16);
        assertTrue(overlay.start());
        assertTrue(finished.await(20, TimeUnit.SECONDS));

        byte[] written = Files.readAllBytes(out.toPath());
        assertTrue(written.length >= 2 * FRAME);
        int last = written.length - FRAME;
        // red is Y 82, U 90, V 240; inside the logo at (20..35, 40..55) the frame takes it, elsewhere not
        assertEquals(82, written[last + 45 * W + 25] & 0xff);
        assertEquals(50, written[last + 45 * W + 36] & 0xff);
        assertEquals(50, written[last + 39 * W + 25] & 0xff);
        int uv = last + W * H + (22 * (W / 2) + 12) * 2;
        assertEquals(90, written[uv] & 0xff);
        assertEquals(240, written[uv + 1] & 0xff);
        assertEquals(128, written[uv + 16] & 0xff);
    }

    @Test
    public void aLogoThatCannotBeReadIsReportedAsAnErrorNotAsFinished() throws Exception {
        File dir = Files.createTempDirectory("overlay").toFile();
        File video = video(dir);
        File image = new File(dir, "logo.png");
        Files.write(image.toPath(), "not an image".getBytes());
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device: no bitmap from it

        CountDownLatch ended = new CountDownLatch(1);
        OverlayExType[] error = {null};
        OverlayEx overlay = new OverlayEx(new IOverlayEx() {
            public void onOverlayProgress(int progress) { }
            public void onOverlayFinish() { ended.countDown(); }
            public void onOverlayError(OverlayExType type, String msg) { error[0] = type; ended.countDown(); }
        });
        overlay.initOverlayEx(video.getPath(), image.getPath(), new File(dir, "out.mp4").getPath(), 20, 40, 16, 16);
        assertTrue(overlay.start());
        assertTrue(ended.await(20, TimeUnit.SECONDS));
        assertEquals(OverlayExType.OVERLAYEX_OPEN_IMAGE_ERROR, error[0]);
    }
}
