/*
 * Detects a vendor build from build.prop and toggles its dark status-bar flag by reflection.
 * isMiui caches its answer in miuiCheckCache for the process. It also stores a positive answer in
 * the app_preference store, so later launches skip reading build.prop. setDarkStatusBar only acts
 * when isMiui is true on API 21 or later. It looks up the flag constant and the setExtraFlags
 * method by name.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.view.Window;

import com.talvetra.mmutil.BaseDeviceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

public class MiuiUtils extends BaseDeviceUtils {

    /**
     * Three states: -1 not yet checked, 0 no, 1 yes.
     */
    private static int miuiCheckCache = -1;
    private static int darkModeCache = -1;

    public static String primaryValue;
    public static String secondaryValue;

    public static boolean isMiui() {
        if (miuiCheckCache != -1) {
            return miuiCheckCache == 1;
        }

        // Only a positive result is stored, so a device found negative reads build.prop again on
        // each process start.
        if (PreferenceHelper.open("app_preference").hasKey("is_mi_ui")) {
            miuiCheckCache = 1;
            return true;
        }

        Properties properties = new Properties();
        // An unreadable build.prop counts as a negative answer, cached for this process only.
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            miuiCheckCache = 0;
            return false;
        }
        // Any one of the three keys being present is enough.
        boolean val = properties.getProperty("ro.miui.ui.version.code", null) != null
                || properties.getProperty("ro.miui.ui.version.name", null) != null
                || properties.getProperty("ro.miui.internal.storage", null) != null;
        if (val) {
            PreferenceHelper.open("app_preference").put("is_mi_ui", true);
            miuiCheckCache = 1;
        } else {
            miuiCheckCache = 0;
        }
        return miuiCheckCache == 1;
    }


    /**
     *
     * @param activity
     *            需要设置的activity
     * @param dark
     *            是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     *
     */
    public static boolean setDarkStatusBar(Activity activity, boolean dark) {
        if (!isMiui() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The flag is always the second argument; the first is the flag when dark is true and
            // 0 when it is false.
            extraFlagField.invoke(activity.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            // Any reflection failure, such as a missing class, field or method, returns false.
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
