package unnamed;

import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * String helpers: emptiness and the MD5 hex hash.
 */
public class StringUtils3 {

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static String hash(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
