/*
 * Static view and display helpers. Screen metrics, resources and the input method manager come
 * from the context that AppContext holds. Action bar height, keyboard hiding and text highlighting
 * use the context or activity passed in.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.talvetra.mmutil.app.AppContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewUtil {

    public static Float cachedFloatA;
    public static Float cachedFloatB;


    /**
     * 获取 ActionBar 的高度：如果没有ActionBar的情况，
     * 则会走 if (actionBarHeight <= 0) 的逻辑
     */
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv,
                true)) {
            // complexToDimensionPixelSize converts the theme dimension into pixels for the current
            // density.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    context.getResources().getDisplayMetrics());
        }
        // Falls back to 52dp when the theme has no action bar size or it resolves to 0. At density
        // 3.0 that is (int)(156 + 0.5) = 156.
        if (actionBarHeight <= 0) {
            // 如果获取失败则自定义一个
            actionBarHeight = (int) (context.getResources().getDisplayMetrics().density * 52 + 0.5f);
        }
        return actionBarHeight;
    }

    public static int getScreenHeight() {
        DisplayMetrics outMetrics = getDisplayMetrics();
        return outMetrics.heightPixels;
    }

    public static int getDimensionPixelSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public static Resources getResources() {
        return AppContext.getContext().getResources();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    public static void hideKeyboard(Activity context) {
        InputMethodManager imm = (InputMethodManager) AppContext.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // The focused view supplies the window token; with no focused view nothing is hidden.
        View view = context.getCurrentFocus();

        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * startFix widens each span to the left and endFix to the right. The regex "#\\w+" on "hi
     * #tag" matches 3 to 7, and startFix 1 gives 2 to 7. Start minus startFix must stay at or
     * above 0, and end plus endFix within the content length, or setSpan throws.
     */
    public static SpannableString highlightText(Context context, String content, String regex, String highlightColor, int startFix, int endFix) {
        
        SpannableString ss = new SpannableString(content);

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            // highlightColor is parsed again for every match, and a malformed color throws
            // IllegalArgumentException.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)),
                    matcher.start() - startFix,
                    matcher.end() + endFix,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

}
