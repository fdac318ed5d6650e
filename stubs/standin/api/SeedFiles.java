// Stands in for the API backend's file host: the files that its seed names under /files/, made when it starts.
package standin.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Each file in its plainest working form, taking the size and length the seed gives beside its address. */
public final class SeedFiles {

    /** Writes into dir every "/files/.." address found in the seed element; holder is the object that names it. */
    static void write(JsonElement e, JsonObject holder, File dir) throws IOException {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) write(m.getValue(), e.getAsJsonObject(), dir);
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) write(item, holder, dir);
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith("/files/")) {
            String name = e.getAsString().substring(7);
            Files.write(new File(dir, name).toPath(), make(name, holder));
        }
    }

    private static int num(JsonObject holder, String key, int otherwise) {
        return holder != null && holder.has(key) ? holder.get(key).getAsInt() : otherwise;
    }

    private static byte[] make(String name, JsonObject holder) throws IOException {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        switch (ext) {
            case "mp4":
                return mp4(num(holder, "duration", 1000), num(holder, "w", 320), num(holder, "h", 240));
            case "png":
            case "jpg":
                // a solid placeholder in a colour of its own, a cover in its video's shape
                BufferedImage img = new BufferedImage(num(holder, "w", 512) / 8, num(holder, "h", 512) / 8, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB((name.hashCode() * 0x9E3779B9 >>> 24) / 256f, 0.6f, 0.75f);
                for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
                ImageIO.write(img, ext, out);
                return out.toByteArray();
            case "mp3":
                // one second of silence: MPEG-1 Layer III frames, 32 kbit/s, 44.1 kHz, mono, with empty side info
                for (int i = 0; i < 39; i++) out.write(ByteBuffer.allocate(104).putInt(0xFFFB10C0).array());
                return out.toByteArray();
            default:
                // the update package: a placeholder ZIP
                try (ZipOutputStream zip = new ZipOutputStream(out)) {
                    zip.putNextEntry(new ZipEntry("README"));
                    zip.write("placeholder update package of the API stand-in\n".getBytes(StandardCharsets.UTF_8));
                }
                return out.toByteArray();
        }
    }

    /** A minimal MP4 as a player reads it: ftyp, moov with mvhd (ms long) and trak/tkhd (w x h), an empty mdat. */
    public static byte[] mp4(int ms, int w, int h) throws IOException {
        ByteBuffer mvhd = ByteBuffer.allocate(100).putInt(12, 1000).putInt(16, ms);
        ByteBuffer tkhd = ByteBuffer.allocate(84).putInt(0, 3).putInt(76, w << 16).putInt(80, h << 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(box("ftyp", "isom\0\0\0\0isom".getBytes(StandardCharsets.ISO_8859_1)));
        out.write(box("moov", box("mvhd", mvhd.array()), box("trak", box("tkhd", tkhd.array()))));
        out.write(box("mdat", new byte[16]));
        return out.toByteArray();
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) body.write(p);
        return ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size()).put(type.getBytes(StandardCharsets.ISO_8859_1)).put(body.toByteArray()).array();
    }
}
