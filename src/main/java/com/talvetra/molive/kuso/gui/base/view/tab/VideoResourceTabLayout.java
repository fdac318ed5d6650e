/*
 * Extends TabLayout so that each tab shows a custom view inflated from tablayout_item, with its
 * title in tab_text and an indicator image in tab_indicator. setTitle and setTitleText rebuild all
 * tabs from a list. The selection listener that every constructor installs recolors the text and
 * shows or clears the indicator. Clicks on a tab's custom view are reported by position to the
 * listener given through setOnTabClickListener.
 */
package com.talvetra.molive.kuso.gui.base.view.tab;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.choosevideo.model.ChooseTypeListModel;

import java.util.ArrayList;

public class VideoResourceTabLayout extends TabLayout {

    private TabClickListener mTabClickListener;

    public VideoResourceTabLayout(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Styling works through the custom view, so a tab without one is skipped.
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                if (tab != null && tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.tab_text)).setTextColor(getContext().getResources().getColor(R.color.text_ffffff));
                    ((ImageView) tab.getCustomView().findViewById(R.id.tab_indicator)).setBackgroundResource(R.drawable.switch_checked_shape_gradient_f441b1_fd6400);
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
                // Background resource 0 removes the indicator drawable.
                if (tab != null && tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.tab_text)).setTextColor(getContext().getResources().getColor(R.color.text_99ffffff));
                    ((ImageView) tab.getCustomView().findViewById(R.id.tab_indicator)).setBackgroundResource(0);
                }
            }

            @Override
            public void onTabReselected(Tab tab) {

            }
        });
    }

    /**
     * Receives the zero-based position of the tab whose custom view was clicked.
     */
    public interface TabClickListener {
        void tabClick(int index);
    }

    public VideoResourceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoResourceTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Removes every existing tab first, so repeated calls replace the tabs rather than append;
     * expects a non-null list and adds tabs in list order.
     */
    public void setTitle(ArrayList<ChooseTypeListModel.ChooseTypeModel> types) {
        removeAllTabs();
        for (int i = 0; i < types.size(); i++) {
            ChooseTypeListModel.ChooseTypeModel typeModel = types.get(i);
            Tab tab = newTab();
            tab.setCustomView(R.layout.tablayout_item);
            if (tab.getCustomView() != null) {
                ((TextView) tab.getCustomView().findViewById(R.id.tab_text)).setText(typeModel.getName());
                // The position is stored on the view's tag under the tab_text id and read back in
                // onClick, so the handler needs no captured loop variable.
                tab.getCustomView().setTag(R.id.tab_text, i);

                tab.getCustomView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        // The click goes to the GrowingIO agent before the listener; with no
                        // listener set, the click does nothing more here.
                        VdsAgent.onClick(this, v);
                        if (mTabClickListener != null) {
                            mTabClickListener.tabClick((Integer) v.getTag(R.id.tab_text));
                        }
                    }
                });
            }
            addTab(tab);
        }
    }

    /**
     * Same rebuild as setTitle, but from plain title strings.
     */
    public void setTitleText(ArrayList<String> texts) {
        removeAllTabs();
        for (int i = 0; i < texts.size(); i++) {
            String title = texts.get(i);
            Tab tab = newTab();
            tab.setCustomView(R.layout.tablayout_item);
            if (tab.getCustomView() != null) {
                ((TextView) tab.getCustomView().findViewById(R.id.tab_text)).setText(title);
                tab.getCustomView().setTag(R.id.tab_text, i);

                tab.getCustomView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (mTabClickListener != null) {
                            mTabClickListener.tabClick((Integer) v.getTag(R.id.tab_text));
                        }
                    }
                });
            }
            addTab(tab);
        }
    }

    /**
     * Can be set before or after the tabs are built, since the click handlers read the field only
     * when a click happens.
     */
    public void setOnTabClickListener(TabClickListener listener) {
        mTabClickListener = listener;
    }
}
