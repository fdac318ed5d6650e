package com.talvetra.molive.kuso.gui.choosevideo.ui;

import static com.talvetra.molive.kuso.JobTestSupport.login;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static com.talvetra.molive.kuso.gui.choosevideo.ui.VideoResourceActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.chooselocalvideo.ui.ChooseLocalVideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Servers;
import standin.proxy.ShadowProxyPreload;

/** The older pickers: nothing in the app starts them, so they are opened directly. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class SelectVideoActivityTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);

    /** The category cell of the header that shows the name. */
    static View category(View v, String name) {
        if (v instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) v).getChildCount(); i++) {
                View cell = ((RecyclerView) v).getChildAt(i);
                TextView c = cell.findViewById(R.id.textChooseItem);
                if (c != null && name.equals(c.getText().toString())) return cell;
            }
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View r = category(((android.view.ViewGroup) v).getChildAt(i), name);
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void selectPickerListsCategoriesAndOpensEditor() throws Exception {
        login(servers.api, "13900002202");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity picker = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
        View root = picker.getWindow().getDecorView();
        waitFor(() -> row(root, "雨夜对白") != null && category(root, "动画") != null);
        category(root, "动画").performClick();
        waitFor(() -> row(root, "小猫找鱼") != null);
        row(root, "小猫找鱼").findViewById(R.id.playContainer).performClick();
        Intent edit = shadowOf(picker).getNextStartedActivity();
        assertEquals("1002", edit.getStringExtra("originalId"));

        Activity older = Robolectric.buildActivity(ChooseVideoActivity.class).setup().get();
        assertEquals(2, ((ViewPager) older.findViewById(R.id.pagerSelectActivity)).getAdapter().getCount());
        older.findViewById(R.id.chooseLocalVideo).performClick();
        assertEquals(ChooseLocalVideoActivity.class.getName(), shadowOf(older).getNextStartedActivity().getComponent().getClassName());
    }
}
