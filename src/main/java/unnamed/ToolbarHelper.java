/*
 * Wraps the toolbar, the centred title and the app bar found by id in a BaseToolbarActivity or
 * BaseToolbarFragment. It offers null-tolerant setters for titles, colours, menu items and the app
 * bar shadow. The activity path wires menu clicks to the activity and an optional navigation
 * listener, and turns the app bar shadow on. The fragment path only collects type-checked views.
 * Views not found stay null, and most setters then do nothing.
 */
package unnamed;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.common.activity.BaseToolbarActivity;
import com.talvetra.molive.kuso.common.fragment.BaseToolbarFragment;
import com.talvetra.molive.kuso.common.view.toolbar.CompatAppbarLayout;

/**
 * Toolbar助手类，简化操作
 */
public class ToolbarHelper {

    private Toolbar toolbar;
    private TextView titleView;
    private View appBarView;

    private ToolbarHelper() {
    }

    public static ToolbarHelper fromActivity(BaseToolbarActivity baseToolbarActivity,
                                             View.OnClickListener l) {
        ToolbarHelper toolbarHelper = new ToolbarHelper();
        final View appBarView = baseToolbarActivity.findViewById(R.id.appbar_id);
        final View toolBarView = baseToolbarActivity.findViewById(R.id.toolbar_id);
        final TextView titleTv = (TextView) baseToolbarActivity.findViewById(R.id.middle_title);

        if (toolBarView != null) {
            // Cast without a type check, so the toolbar_id view in an activity must be a Toolbar.
            Toolbar toolbar = (Toolbar) toolBarView;
            // The activity itself receives menu item clicks.
            toolbar.setOnMenuItemClickListener(baseToolbarActivity);
            if (l != null)
                toolbar.setNavigationOnClickListener(l);
            toolbarHelper.toolbar = toolbar;
            // Assigned before enableAppBar so the shadow call can see the app bar.
            toolbarHelper.appBarView = appBarView;
            toolbarHelper.enableAppBar();
        }
        if (titleTv != null)
            toolbarHelper.titleView = titleTv;

        if (appBarView != null)
            toolbarHelper.appBarView = appBarView;

        return toolbarHelper;
    }

    public static ToolbarHelper fromFragment(BaseToolbarFragment baseToolbarFragment) {
        ToolbarHelper toolbarHelper = new ToolbarHelper();
        final View appBarView = baseToolbarFragment.findViewById(R.id.appbar_id);
        final View toolBarView = baseToolbarFragment.findViewById(R.id.toolbar_id);
        final TextView titleTv = (TextView) baseToolbarFragment.findViewById(R.id.middle_title);

        // Only a CompatAppbarLayout is kept here; no listeners are attached and the shadow is left
        // as the layout sets it.
        if (appBarView != null && appBarView instanceof CompatAppbarLayout)
            toolbarHelper.appBarView = appBarView;

        if (toolBarView != null && toolBarView instanceof Toolbar)
            toolbarHelper.toolbar = (Toolbar) toolBarView;

        if (titleTv != null)
            toolbarHelper.titleView = titleTv;

        return toolbarHelper;
    }

    private void enableAppBar() {
        setAppBarEnabled(true);
    }

    /**
     * Needs a toolbar, because unlike the title setters it has no null check; a res of 0 or less
     * removes the icon.
     */
    public void setNavigationIconRes(@DrawableRes int res) {
        if (res <= 0)
            toolbar.setNavigationIcon(null);
        else
            toolbar.setNavigationIcon(res);
    }

    public void setNavigationOnClickListener(View.OnClickListener l) {
        // Also needs a toolbar; a null listener leaves the current one in place.
        if (l != null)
            toolbar.setNavigationOnClickListener(l);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setTitle(CharSequence title) {
        if (toolbar != null)
            toolbar.setTitle(title);
    }

    public void setMiddleTitle(CharSequence title) {
        if (titleView != null) {
            // Made visible on every call before the text is set.
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setTitleRes(@StringRes int title) {
        if (toolbar != null)
            toolbar.setTitle(title);
    }

    public void setMiddleTitleColor(@ColorInt int color) {
        if (titleView != null)
            titleView.setTextColor(color);
    }

    public MenuItem addMenuItem(int itemId, final CharSequence title, @DrawableRes int iconRes, MenuItem.OnMenuItemClickListener listener) {
        if (toolbar != null) {
            Menu menu = toolbar.getMenu();
            // Each call adds a new item even if itemId is already used; an icon is set only when
            // iconRes is above 0, and every item shows as an action.
            MenuItem item = menu.add(0, itemId == 0 ? 0 : itemId, 0, title);
            if (listener != null)
                item.setOnMenuItemClickListener(listener);
            if (iconRes > 0)
                item.setIcon(iconRes);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return item;
        } else {
            // Without a toolbar nothing is added and callers get null.
            return null;
        }

    }


    public void setToolbarBackground(int color) {
        // Prefers the app bar when one was found and falls back to the toolbar.
        if (appBarView != null)
            appBarView.setBackgroundColor(color);
        else if (toolbar != null)
            toolbar.setBackgroundColor(color);
    }

    public void setAppBarEnabled(boolean enabled) {
        // Only a CompatAppbarLayout reacts; enabled toggles its shadow.
        if (appBarView != null)
            if (appBarView instanceof CompatAppbarLayout)
                ((CompatAppbarLayout) appBarView).setShowShadow(enabled);
    }
}
