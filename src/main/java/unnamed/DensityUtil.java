package unnamed;

/**
 * dp to pixels and the screen size, from the app's display metrics.
 */
public class DensityUtil {

    public static int dp2px(float dp) {
        return (int) (dp * AppInfo.getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return AppInfo.getScreenWidth();
    }

    public static int getScreenHeight() {
        return AppInfo.getScreenHeight();
    }
}
