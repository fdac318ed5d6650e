/*
 * Applies a PopupWindow's content, size, background, focus, animation and host-window dimming for
 * CustomPopup. Params holds the Builder's choices, and applyTo pushes them in a fixed order,
 * content first. applyTo throws when neither a view nor a layout id was given. contentView keeps
 * the view actually shown, which CustomPopup measures and hands to its listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

class PopupController {
    private Context context;
    private PopupWindow popupWindow;
    private Window window;
    View contentView;

    private int layoutResId;
    private View customView;


    PopupController(Context context, PopupWindow popupWindow) {
        this.context = context;
        this.popupWindow = popupWindow;
    }

    public void setLayoutResId(int resId) {
        this.customView = null;
        this.layoutResId = resId;
        applyContentView();
    }

    public void setContentView(View customView) {
        this.customView = customView;
        this.layoutResId = 0;
        applyContentView();
    }

    /**
     * A layout id wins over a custom view; if neither is set, the previous contentView is set
     * again.
     */
    private void applyContentView() {
        if (layoutResId != 0) {
            contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        } else if (customView != null) {
            contentView = customView;
        }
        popupWindow.setContentView(contentView);
    }

    private void applySize(int width, int height) {
        // If either size is 0, both become WRAP_CONTENT, so a size of 300 by 0 ignores the 300.
        if (width == 0 || height == 0) {
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
        }
    }

    void setWindowAlpha(float alpha) {
        // The context must be an Activity, or this cast throws ClassCastException; an alpha below
        // 1 makes the whole activity window translucent.
        window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    private void setAnimationStyle(int animStyle) {
        popupWindow.setAnimationStyle(animStyle);
    }

    private void applyBackground(boolean focus) {
        // Every popup gets a transparent background; one flag drives both outside-touch and focus.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(focus);
        popupWindow.setFocusable(focus);
    }

    static class Params {
        public Context context;
        public View contentView;
        public int layoutId;
        public int width;
        public int height;
        public float alpha;
        public boolean hasAlpha;
        /**
         * Defaults to true, so popups are focusable and close on outside touches unless
         * setFocusable(false) is used.
         */
        public boolean focusable = true;
        public int animStyle;
        public boolean hasAnimStyle;

        public Params(Context context) {
            this.context = context;
        }

        public void applyTo(PopupController controller) {
            if (contentView != null) {
                controller.setContentView(contentView);
            } else if (layoutId != 0) {
                controller.setLayoutResId(layoutId);
            } else {
                throw new IllegalArgumentException("PopupView's contentView is null");
            }
            controller.applySize(width, height);
            controller.applyBackground(focusable);
            if (hasAlpha) {
                // The dimming happens here, during build, not when the popup is shown.
                controller.setWindowAlpha(alpha);
            }
            if (hasAnimStyle) {
                controller.setAnimationStyle(animStyle);
            }
        }
    }
}
