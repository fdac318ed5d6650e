/*
 * Interpolates ARGB colors channel by channel by way of "#aarrggbb" hex strings.
 */
package unnamed;

import android.graphics.Color;

public class ColorUtil {

    /**
     * A progress of 0 gives fromColor, 1 gives toColor, and values in between blend linearly.
     */
    public static int blendColor(int fromColor, int toColor, float progress) {
        // always eight hex digits, so colors with a small alpha still parse below
        String hexFromColor = String.format("#%08x", fromColor);
        String hexToColor = String.format("#%08x", toColor);
        String hexColor = blendHexColor(hexFromColor, hexToColor, progress);

        return Color.parseColor(hexColor);
    }

    /**
     * Expects "#" followed by exactly eight hex digits, alpha first. Each channel is truncated
     * toward zero: blending #ff000000 to #ff0000ff at 0.5 gives blue (int) 127.5 = 127, so
     * "#ff00007f".
     */
    public static String blendHexColor(String hexFromColor, String hexToColor, float progress) {
        int fromA = Integer.parseInt(hexFromColor.substring(1, 3), 16);
        int fromR = Integer.parseInt(hexFromColor.substring(3, 5), 16);
        int fromG = Integer.parseInt(hexFromColor.substring(5, 7), 16);
        int fromB = Integer.parseInt(hexFromColor.substring(7), 16);
        int toA = Integer.parseInt(hexToColor.substring(1, 3), 16);
        int toR = Integer.parseInt(hexToColor.substring(3, 5), 16);
        int toG = Integer.parseInt(hexToColor.substring(5, 7), 16);
        int toB = Integer.parseInt(hexToColor.substring(7), 16);
        int a = (int) (fromA + (toA - fromA) * progress);
        int r = (int) (fromR + (toR - fromR) * progress);
        int g = (int) (fromG + (toG - fromG) * progress);
        int b = (int) (fromB + (toB - fromB) * progress);
        return "#" + toHex(a) + toHex(r) + toHex(g) + toHex(b);
    }

    /*
 * 十进制转换十六进制
 */
    public static String toHex(int a) {
        // For progress between 0 and 1 every channel stays within 0 to 255, so after padding this
        // always returns two digits.
        String s = Integer.toHexString(a);
        if (s.length() == 1) {
            s = "0" + s;
        }
        return s;
    }
}
