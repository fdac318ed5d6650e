package com.talvetra.moment.mediautils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

public class MP4FastTest {

    @Test
    public void movesMoovBeforeMdatAndShiftsChunkOffsetsByItsSize() throws Exception {
        ByteBuffer src = ByteBuffer.allocate(60);
        src.putInt(16).put("ftyp".getBytes()).put("isom".getBytes()).putInt(0);
        src.putInt(16).put("mdat".getBytes()).putLong(0x0102030405060708L);
        // moov holding an stco with one chunk at the mdat payload (byte 24)
        src.putInt(28).put("moov".getBytes()).putInt(20).put("stco".getBytes()).putInt(0).putInt(1).putInt(24);
        File dir = Files.createTempDirectory("fast").toFile();
        File in = new File(dir, "in.mp4"), out = new File(dir, "out.mp4");
        Files.write(in.toPath(), src.array());

        assertTrue(MP4Fast.getInstance().mp4Fast(in.getPath(), out.getPath()));

        ByteBuffer dst = ByteBuffer.wrap(Files.readAllBytes(out.toPath()));
        assertEquals(60, dst.limit());
        assertEquals("moov", new String(dst.array(), 20, 4));
        int chunk = dst.getInt(16 + 24);
        assertEquals(24 + 28, chunk);
        assertEquals(0x0102030405060708L, dst.getLong(chunk));
    }
}
