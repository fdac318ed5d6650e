package unnamed;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap to a file as PNG.
 */
public class BitmapSaver {

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            AppLogger.error("BitmapSaver", "save fail", e);
            return false;
        } finally {
            FileUtils.StreamUtils.closeQuietly(out);
        }
    }
}
