/*
 * Collects app and device facts through a static Context that setContext stores, and hands them to
 * the rest of the app. It reports the version name and code, a sanitized model name, the OS
 * release, the locale, the distribution channel and an MD5 of the device IMEI. getUserAgent joins
 * these into one string, builds it once and keeps it in a static field. The other helpers read
 * resources and screen size, write and read the clipboard, render a set of watermark PNG files
 * from a layout, and send a launcher badge count in a format picked by a manufacturer check. Many
 * getters catch failures and return fallback values instead of throwing.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetra.mmutil.log.Log4Android;
import com.talvetra.molive.kuso.AppConfigs;
import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.edit.player.performance.H265Utils;
import com.meituan.android.walle.WalleChannelReader;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppInfo {

    //////////////////////////////////////////////////////////////////////////////
    // Fields
    //////////////////////////////////////////////////////////////////////////////

    private static Context context = null;

    /**
     * Must run before any context-based getter. getString and getDisplayMetrics have no try block
     * and throw on a null context.
     */
    public static void setContext(Context context) {
        // Each later call replaces the context that every static getter in this class uses.
        AppInfo.context = context;
    }

    ////////////////////////////////////////////////////////////////////////////////
    //  UserAgent
    ////////////////////////////////////////////////////////////////////////////////

    private static String userAgent;

    /**
     * The string is built only once, so later changes to the locale, channel or device ID do not
     * show up. It looks like "Kuso/<name> Android/<code> (<model>; Android <release>; h265 true;
     * en_US; <channel>; <id>; release)".
     */
    public static String getUserAgent() {
        if (StringUtils3.isEmpty(userAgent)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("Kuso/");
            buffer.append(getAppVersionName());
            buffer.append(" ");
            buffer.append("Android/");
            buffer.append(getAppVersionCode());
            buffer.append(" ");
            buffer.append("(");
            buffer.append(getDeviceModel() + ";");
            buffer.append(" ");
            buffer.append("Android " + getOsVersion() + ";");
            buffer.append(" ");
            buffer.append("h265 " + H265Utils.isSupportH265() + ";");
            buffer.append(" ");
            buffer.append(getLanguage() + "_" + getCountry() + ";");
            buffer.append(" ");
            buffer.append(getChannel() + ";");
            buffer.append(" ");
            // getDeviceId gives "unknow" when no IMEI can be read, so this slot is never blank.
            buffer.append(getDeviceId() + ";");
            buffer.append(" ");
            buffer.append(AppConfigs.getInstance().isDevelopment() ? "debug" : "release");
            buffer.append(")");

            try {
                // The text is encoded with the platform default charset and decoded as UTF-8. If
                // that throws, the catch keeps the buffer text as it is.
                userAgent = new String(buffer.toString().getBytes(), "UTF-8");
            } catch (Exception e) {
                userAgent = buffer.toString();
            }
        }
        // This logs on every call, cache hits included.
        AppLogger.warn("UserAgent", "userAgent = " + userAgent);
        return userAgent;
    }

    ////////////////////////////////////////////////////////////////////////////////
    //  APP
    ////////////////////////////////////////////////////////////////////////////////

    public static String getAppVersionName() {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 16384);
            return packInfo.versionName;
        } catch (Throwable t) {
            // Throwable is caught, so a null context also gives an empty name instead of a crash.
            return "";
        }
    }

    public static int getAppVersionCode() {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 16384);
            return packInfo.versionCode;
        } catch (Exception e) {
            // Falls back to 1 when the context is null or the package lookup fails.
            return 1;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //  Device
    ////////////////////////////////////////////////////////////////////////////////

    public static String getDeviceModel() {
        try {
            String model = Build.MODEL;
            return sanitizeModel(model);
        } catch (Exception e) {
            return "";
        }
    }

    final private static String sanitizeModel(String model) {
        // Removes ampersands, all whitespace (tab, CR and LF included), characters in the listed
        // full-width, half-width and CJK punctuation ranges, and the curly-quote pairs. This keeps
        // the model as one unspaced token inside the user agent's semicolon list, so "SM G9500"
        // becomes "SMG9500".
        String str = "&|[\uff00-\uffef]|[\ufe30-\uffa0]|[\u3000-\u303f]|\u2018\u2019|\u201c\u201d|\\s*|\t|\r|\n";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(model);
        return m.replaceAll("");
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    ////////////////////////////////////////////////////////////////////////////////
    //  Channel
    ////////////////////////////////////////////////////////////////////////////////

    public static String getChannel() {
        try {
            // Returns an empty string on any exception, including one caused by a null context.
            return WalleChannelReader.getChannel(context);
        } catch (Exception e) {
            return "";
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //  Language
    ////////////////////////////////////////////////////////////////////////////////

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceId() {
        String imei = getImei();
        // The raw IMEI never leaves this method. Callers get only its 32-character lowercase MD5
        // hex or the literal "unknow".
        return TextUtils.isEmpty(imei) ? "unknow" : md5(imei);
    }

    public static String getImei() {
        // A value already stored in preferences wins, so the telephony service is queried only
        // until one non-empty IMEI has been saved.
        String imei = SharedPrefs.getValue("PUBLIC_PREFERENCE_KEY_IMEI", "");
        if (TextUtils.isEmpty(imei)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            } catch (Exception e) {
                // Without the permission or a context the call throws, and the preference value,
                // which is null or empty here, is returned.
                return imei;
            }
            try {
                if (!TextUtils.isEmpty(imei)) {
                    // Only non-empty values are saved, so a device that reports no IMEI is asked
                    // again on the next call.
                    SharedPrefs.putValue("PUBLIC_PREFERENCE_KEY_IMEI", imei);
                }
            } catch (Exception e) {
            }
        }
        return imei;
    }

    /**
     * The bytes come from the platform default charset. A null argument throws
     * NullPointerException, because only NoSuchAlgorithmException is caught.
     */
    public static String md5(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            StringBuffer md5 = new StringBuffer();
            byte[] result = md.digest();
            for (int i = 0; i < result.length; i++) {
                int value = result[i];
                // Java bytes are signed, so adding 256 maps -1 to 255. toHexString then gives "ff"
                // instead of a sign-extended "ffffffff".
                if (value < 0) {
                    value += 256;
                }
                // Values below 16 get a leading zero so each byte takes exactly two digits (10
                // becomes "0a"). The 16-byte digest therefore always gives 32 characters.
                if (value < 16) {
                    md5.append("0");
                }
                md5.append(Integer.toHexString(value));
            }
            return md5.toString();
        } catch (NoSuchAlgorithmException e) {

        }

        // Reached only when MD5 is not available.
        return "";
    }

    ////////////////////////////////////////////////////////////////////////////////
    //  Resource
    ////////////////////////////////////////////////////////////////////////////////

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The width is in pixels for the current configuration, so it changes with orientation.
     */
    public static int getScreenWidth() {
        DisplayMetrics dm = getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = getDisplayMetrics();
        return dm.heightPixels;
    }


    ////////////////////////////////////////////////////////////////////////////////
    //  Clipboard
    ////////////////////////////////////////////////////////////////////////////////
    @SuppressLint("NewApi")
    public static void copyToClipboard(CharSequence text) {
        try {
            // Below API 11 only the older text clipboard class exists. SuppressLint lets the newer
            // class compile against a low minimum SDK.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("", text));
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            }
        } catch (Throwable t) {

        }
    }

    @SuppressLint("NewApi")
    public static String getClipboardText() {
        String text = null;
        try {
            // Unlike copyToClipboard, this has no SDK version check.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = clipboard.getPrimaryClip();
                // A null primary clip (nothing copied) throws here, and the catch turns that into
                // a null result. Only the first item is read.
                ClipData.Item item = clip.getItemAt(0);
                if (item.getText() != null) {
                    text = item.getText().toString();
                }
            }
            return text;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Renders one PNG per drawable frame into <imageDir>/<uid>/water_file. The returned true does
     * not depend on whether saving worked.
     */
    public static boolean saveWaterMarkImages(Context context, String uid, int measuredWidth) {
        // There are 22 frames, at indexes 0 to 21, and each index also sets its file name.
        int[] iconReses = {
                R.drawable.geng_000,
                R.drawable.geng_001,
                R.drawable.geng_002,
                R.drawable.geng_003,
                R.drawable.geng_004,
                R.drawable.geng_005,
                R.drawable.geng_006,
                R.drawable.geng_007,
                R.drawable.geng_008,
                R.drawable.geng_009,
                R.drawable.geng_010,
                R.drawable.geng_011,
                R.drawable.geng_012,
                R.drawable.geng_013,
                R.drawable.geng_014,
                R.drawable.geng_015,
                R.drawable.geng_016,
                R.drawable.geng_017,
                R.drawable.geng_018,
                R.drawable.geng_019,
                R.drawable.geng_020,
                R.drawable.geng_021
        };
        for (int i = 0; i < iconReses.length; i++) {
            String path =
                    FileUtils.getImageDir() + "/" + uid + "/water_file";
            if (!new File(path).exists()) {
                new File(path).mkdirs();
            }
            // The index is zero-padded to two digits after "water_file_0": i = 3 gives
            // "water_file_003.png" and i = 12 gives "water_file_012.png".
            path = path + "/water_file_0" + (i >= 10 ? i + "" : "0" + i) + ".png";
            View downloadView = View.inflate(context, R.layout.layout_water,
                    null);
            TextView waterTv = (TextView) downloadView
                    .findViewById(R.id.waterTv);
            // With an empty uid the logged-in user's id is shown instead. The directory path above
            // still uses the uid that was passed in.
            if (TextUtils.isEmpty(uid) && AppSession.getUser() != null && !TextUtils.isEmpty(AppSession.getUser().getUid())) {
                waterTv.setText("Id: " + AppSession.getUser().getUid());
            } else {
                waterTv.setText("Id: " + uid);
            }
            ImageView waterIv = (ImageView) downloadView
                    .findViewById(R.id.waterIv);
            waterIv.setImageResource(iconReses[i]);
            // UNSPECIFIED lets the layout take its natural size. The view is never attached to a
            // window, so measure and layout must run by hand before it can be drawn.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            downloadView.measure(widthSpec, heightSpec);
            downloadView.layout(0, 0, downloadView.getMeasuredWidth(),
                    downloadView.getMeasuredHeight());
            // The drawing cache supplies the rendered bitmap of the laid-out view.
            downloadView.setDrawingCacheEnabled(true);
            // The target is a quarter of measuredWidth at a 1.46:1 aspect ratio. For example, 1080
            // gives 270 by 184 (184.93 truncated).
            int width = (int) (measuredWidth / 4f);
            int height = (int) (width / 1.46f);
            Bitmap bm;
            // Widths under 4 give 0, and 4 or 5 give width 1 and height 0. Both cases fall back to
            // an unscaled copy at the view's own size.
            if (width != 0 && height != 0) {
                Matrix matrix = new Matrix();
                // The x and y factors are separate, so the view is stretched to the target box
                // rather than keeping its own aspect ratio.
                float sx = ((float) width) / downloadView.getMeasuredWidth();
                float sy = ((float) height) / downloadView.getMeasuredHeight();
                matrix.postScale(sx, sy);
                bm = Bitmap.createBitmap(downloadView.getDrawingCache(), 0, 0,
                        downloadView.getMeasuredWidth(),
                        downloadView.getMeasuredHeight(), matrix, true);
            } else {
                bm = Bitmap.createBitmap(downloadView.getDrawingCache());
            }
            downloadView.setDrawingCacheEnabled(false);
            //save
            BitmapSaver.saveBitmap(bm, path);
        }
        return true;
    }

    /**
     * 华为手机
     */
    public static boolean isHuawei() {
        // A case-insensitive substring test on Build.MANUFACTURER. The three checks below use the
        // same pattern.
        if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * vivo
     */
    public static boolean isVivo() {
        if (Build.MANUFACTURER.toLowerCase().contains("vivo")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSamsung() {
        return Build.MANUFACTURER.toLowerCase().contains("samsung");
    }

    public static boolean isSmartisan() {
        return Build.MANUFACTURER.toLowerCase().contains("smartisan");
    }

    /**
     * Only the first matching manufacturer branch runs, in the order shown, and any other
     * manufacturer gets nothing. Each branch sends the package name, the launcher activity class
     * and the count in that launcher's own format.
     */
    public static void setBadgeNumber(Context context, int number) {
        try {
            if (isHuawei()) {
                Bundle extra = new Bundle();
                extra.putString("package", context.getPackageName());
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity. The exception that follows is caught and logged below.
                extra.putString("class", context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
                extra.putInt("badgenumber", number);
                // This branch uses a content provider call; the others send broadcasts.
                context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
            } else if (isVivo()) {
                Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
                intent.putExtra("packageName", context.getPackageName());
                intent.putExtra("className", context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
                intent.putExtra("notificationNum", number);
                context.sendBroadcast(intent);
            } else if (isSamsung()) {
                String launcherClassName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", number);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", launcherClassName);
                context.sendBroadcast(intent);
            } else if (isSmartisan()) {
                Intent intent = new Intent("com.smartisanos.launcher.new_message");
                intent.putExtra("extra_packagename", context.getApplicationInfo().packageName);//所要设置角标的包名
                // This branch names the activity with a fixed class name instead of resolving the
                // launch intent.
                intent.putExtra("extra_componentname", "com.talvetra.molive.kuso.gui.main.ui.MainActivity");//所要设置的类名
                intent.putExtra("extra_message_count", number);//Message_count是角标上的数字
                context.sendBroadcast(intent);
            }
        } catch (Exception e) {
            // Any failure is logged and not rethrown.
            Log4Android.getInstance().e(e);
        }
    }
}
