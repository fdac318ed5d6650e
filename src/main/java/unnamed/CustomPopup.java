/*
 * Builds a PopupWindow whose setup is collected by the nested Builder into PopupController.Params
 * and applied to a PopupController owned by the popup. build() creates the popup and lets Params
 * apply content, size, background, dimming and animation. It then hands a layout-inflated view to
 * an optional ChildViewListener and measures the content, so getWidth and getHeight report its
 * natural size. Dismissing restores the host window's full opacity.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹窗工具类
 */
public class CustomPopup extends PopupWindow {
    final PopupController controller;

    @Override
    public int getWidth() {
        // Returns the size measured in build(), not the width given to PopupWindow, so a caller
        // can compute offsets before showing.
        return controller.contentView.getMeasuredWidth();
    }

    @Override
    public int getHeight() {
        return controller.contentView.getMeasuredHeight();
    }

    private CustomPopup(Context context) {
        controller = new PopupController(context, this);
    }

    public interface ChildViewListener {
        void getChildView(View view, int layoutResId);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Undoes any dimming from setAlpha; it runs on every dismiss, even when no alpha was set.
        controller.setWindowAlpha(1.0f);
    }

    public static class Builder {
        private final PopupController.Params params;
        private ChildViewListener listener;

        public Builder(Context context) {
            params = new PopupController.Params(context);
        }

        public Builder setLayoutId(int layoutResId) {
            params.contentView = null;
            params.layoutId = layoutResId;
            return this;
        }

        public Builder setChildViewListener(ChildViewListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A width or height of 0 makes both dimensions WRAP_CONTENT.
         */
        public Builder setSize(int width, int height) {
            params.width = width;
            params.height = height;
            return this;
        }

        public Builder setAlpha(float alpha) {
            params.hasAlpha = true;
            params.alpha = alpha;
            return this;
        }

        public Builder setFocusable(boolean focus) {
            params.focusable = focus;
            return this;
        }

        public Builder setAnimationStyle(int style) {
            params.hasAnimStyle = true;
            params.animStyle = style;
            return this;
        }

        public CustomPopup build() {
            CustomPopup popup = new CustomPopup(params.context);
            params.applyTo(popup.controller);
            if (listener != null && params.layoutId != 0) {
                // Only called for content inflated from a resource id, so the listener can find
                // and bind child views knowing which layout they came from.
                listener.getChildView(popup.controller.contentView, params.layoutId);
            }
            measureView(popup.controller.contentView);
            return popup;
        }
    }

    private static void measureView(View contentView) {
        contentView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }
}
