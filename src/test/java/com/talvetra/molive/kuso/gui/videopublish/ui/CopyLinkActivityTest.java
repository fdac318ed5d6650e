package com.talvetra.molive.kuso.gui.videopublish.ui;

import static com.talvetra.molive.kuso.JobTestSupport.centre;
import static com.talvetra.molive.kuso.JobTestSupport.get;
import static com.talvetra.molive.kuso.JobTestSupport.launch;
import static com.talvetra.molive.kuso.JobTestSupport.login;
import static com.talvetra.molive.kuso.JobTestSupport.next;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.api.bean.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;
import standin.ShadowServiceBinding;
import standin.proxy.ShadowProxyPreload;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowProxyPreload.class, ShadowServiceBinding.class})
public class CopyLinkActivityTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);

    private Activity openCopyLink(String clip) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", clip));
        return centre(launch(), R.id.selectCopyLink, CopyLinkActivity.class);
    }

    @Test
    public void copiedLinkIsPastedFetchedAndItsImagesPublished() throws Exception {
        User me = login(servers.api, "13900001829");
        String img = servers.api.putFile("cl1.png", new byte[]{1, 2, 3});
        String page = servers.api.putFile("weibo_cl.html", ("<p>post</p><img src=\"" + img + "\" width=\"40\" height=\"30\">"
                + "<img src=\"" + img + "?2\" width=\"20\" height=\"10\">").getBytes("UTF-8"));
        Activity copy = openCopyLink(page);

        copy.findViewById(R.id.copyLink).performClick();
        assertEquals(page, ((EditText) copy.findViewById(R.id.linkEditText)).getText().toString());
        copy.findViewById(R.id.uploadIcon).performClick();
        waitFor(copy::isFinishing);
        Activity publish = next(copy, CopyLinkPublishActivity.class);
        android.support.v7.widget.RecyclerView grid = publish.findViewById(R.id.recycleView);
        assertEquals(2, grid.getAdapter().getItemCount());

        ((EditText) publish.findViewById(R.id.videoDesc)).setText("two pictures");
        publish.findViewById(R.id.uploadIcon).performClick();
        waitFor(() -> get(servers.api, "/api/opus/getUserList?uid=" + me.getUid()).contains("two pictures"));
        String opus = get(servers.api, "/api/opus/getUserList?uid=" + me.getUid());
        assertTrue(opus, opus.contains("\"sourceUrl\":\"" + page + "\"") && opus.contains("\"imageWidth\":40"));
        waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void linkWithoutWeiboIsNotOfferedAndPageWithoutImagesFails() throws Exception {
        login(servers.api, "13900001830");
        Activity copy = openCopyLink("http://127.0.0.1/other");
        assertEquals("查看微博详情->点击右上角更多->选择复制链接", ((TextView) copy.findViewById(R.id.copyLink)).getText().toString());
        copy.findViewById(R.id.uploadIcon).performClick();
        waitFor(() -> "请输入链接地址".equals(ShadowToast.getTextOfLatestToast()));

        String empty = servers.api.putFile("weibo_empty.html", "<p>no pictures</p>".getBytes("UTF-8"));
        ((EditText) copy.findViewById(R.id.linkEditText)).setText(empty); // a typed link is sent
        copy.findViewById(R.id.uploadIcon).performClick();
        waitFor(() -> "抓取失败".equals(ShadowToast.getTextOfLatestToast()));

        copy = openCopyLink(empty);
        copy.findViewById(R.id.uploadIcon).performClick();
        waitFor(() -> "抓取失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!copy.isFinishing());
    }
}
