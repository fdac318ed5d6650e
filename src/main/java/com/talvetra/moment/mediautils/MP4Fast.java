package com.talvetra.moment.mediautils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites an MP4 so its moov box comes before mdat ("fast start"), moving the chunk offsets
 * (stco/co64) by the size of moov. A file whose moov is already first, or that cannot be parsed
 * as MP4 boxes, is copied unchanged.
 */
public class MP4Fast {
    private static final MP4Fast sInstance = new MP4Fast();

    public static MP4Fast getInstance() {
        return sInstance;
    }

    public boolean mp4Fast(String src, String dst) {
        try {
            RandomAccessFile in = new RandomAccessFile(src, "r");
            try {
                List<long[]> boxes = new ArrayList<>();   // type, offset, size
                long moovIndex = -1;
                long mdatIndex = -1;
                long pos = 0;
                long length = in.length();
                while (pos + 8 <= length) {
                    in.seek(pos);
                    long size = in.readInt() & 0xffffffffL;
                    int type = in.readInt();
                    if (size == 1) {
                        size = in.readLong();
                    } else if (size == 0) {
                        size = length - pos;
                    }
                    if (size < 8 || pos + size > length) {
                        boxes = null;
                        break;
                    }
                    if (type == fourcc("moov")) moovIndex = boxes.size();
                    if (type == fourcc("mdat") && mdatIndex < 0) mdatIndex = boxes.size();
                    boxes.add(new long[]{type, pos, size});
                    pos += size;
                }
                FileOutputStream out = new FileOutputStream(dst);
                try {
                    if (boxes == null || moovIndex < 0 || mdatIndex < 0 || moovIndex < mdatIndex) {
                        copy(in, out, 0, length);
                        return true;
                    }
                    long[] moov = boxes.get((int) moovIndex);
                    byte[] moovData = new byte[(int) moov[2]];
                    in.seek(moov[1]);
                    in.readFully(moovData);
                    patchOffsets(ByteBuffer.wrap(moovData), 0, moovData.length, moov[2]);
                    for (int i = 0; i < boxes.size(); i++) {
                        if (i == mdatIndex) {
                            out.write(moovData);
                        }
                        if (i != moovIndex) {
                            copy(in, out, boxes.get(i)[1], boxes.get(i)[2]);
                        }
                    }
                    return true;
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            new File(dst).delete();
            return false;
        }
    }

    private static void patchOffsets(ByteBuffer buf, int start, int end, long shift) {
        int pos = start;
        while (pos + 8 <= end) {
            int size = buf.getInt(pos);
            int type = buf.getInt(pos + 4);
            if (size < 8 || pos + size > end) {
                return;
            }
            if (type == fourcc("moov") || type == fourcc("trak") || type == fourcc("mdia")
                    || type == fourcc("minf") || type == fourcc("stbl")) {
                patchOffsets(buf, pos + 8, pos + size, shift);
            } else if (type == fourcc("stco")) {
                int count = buf.getInt(pos + 12);
                for (int i = 0; i < count; i++) {
                    int at = pos + 16 + i * 4;
                    buf.putInt(at, (int) ((buf.getInt(at) & 0xffffffffL) + shift));
                }
            } else if (type == fourcc("co64")) {
                int count = buf.getInt(pos + 12);
                for (int i = 0; i < count; i++) {
                    int at = pos + 16 + i * 8;
                    buf.putLong(at, buf.getLong(at) + shift);
                }
            }
            pos += size;
        }
    }

    private static void copy(RandomAccessFile in, FileOutputStream out, long offset, long size) throws IOException {
        byte[] buf = new byte[64 * 1024];
        in.seek(offset);
        while (size > 0) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, size));
            if (n <= 0) {
                break;
            }
            out.write(buf, 0, n);
            size -= n;
        }
    }

    private static int fourcc(String s) {
        return (s.charAt(0) << 24) | (s.charAt(1) << 16) | (s.charAt(2) << 8) | s.charAt(3);
    }
}
