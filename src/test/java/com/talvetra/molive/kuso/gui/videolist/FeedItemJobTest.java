package com.talvetra.molive.kuso.gui.videolist;

import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.talvetra.molive.kuso.JobTestSupport;
import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.edit.player.GlobalIJKPlayer;
import com.talvetra.molive.kuso.gui.login.ui.LoginActivity;
import com.talvetra.molive.kuso.gui.main.ui.MainActivity;
import com.talvetra.molive.kuso.gui.webview.SimpleWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Servers;
import unnamed.AppSession;
import unnamed.FileDownloadCache;
import unnamed.FileUtils;
import standin.proxy.ShadowProxyPreload;

import static com.talvetra.molive.kuso.JobTestSupport.call;
import static com.talvetra.molive.kuso.JobTestSupport.launcher;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.startApp;

/** A logged-in viewer acts on an opus of the Home feed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class FeedItemJobTest {
    private Servers s;
    @Rule
    public final TestRule standIns = standIns(started -> s = started);
    private String[] author;
    private String opusId, viewerToken;
    private MainActivity main;
    private View row;

    @Before
    public void setUp() throws Exception {
        author = com.talvetra.molive.kuso.JobTestSupport.newUser(s);
        opusId = FeedJobSupport.publish(s, author[1], "dub", 1, "topicId", "2001", "originalId", "1001",
                "sourceType", "site", "sourceUrl", s.api.baseUrl() + "/index/guide");
        viewerToken = JobTestSupport.login(s.api, "13612340001").getToken();
        FeedJobSupport.onWifi();
        main = startApp(launcher()).get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        row = list.getChildAt(0);
    }

    @After
    public void tearDown() throws Exception {
        GlobalIJKPlayer.getInstance().release();
    }

    private boolean liked() throws Exception {
        return call(s, "/api/opus/get", "opusid", opusId, "token", viewerToken).get("isLike").getAsBoolean();
    }

    @Test
    public void likeUnlikeDoubleTapFollowAndOpen() throws Exception {
        TextView like = row.findViewById(R.id.likeTv);
        like.performClick();
        waitFor(this::liked);
        assertEquals("1", like.getText().toString());
        like.performClick();
        waitFor(() -> !liked());
        assertEquals("点赞", like.getText().toString());

        View video = row.findViewById(R.id.exoTextureLayout);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            video.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
            video.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100 + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        waitFor(this::liked);
        assertTrue(like.isSelected());

        View follow = row.findViewById(R.id.follow);
        follow.performClick();
        waitFor(() -> call(s, "/api/profile/get", "uid", author[0], "token", viewerToken).get("relation").getAsInt() == 1
                && follow.getVisibility() == View.GONE);

        row.findViewById(R.id.photo).performClick();
        assertEquals(author[0], next().getStringExtra("PROFILE_USER_ID"));
        TextView des = row.findViewById(R.id.des);
        ((Spanned) des.getText()).getSpans(2, 3, ClickableSpan.class)[0].onClick(des); // the topic in the description
        assertEquals("2001", next().getStringExtra("topicId"));
        row.findViewById(R.id.opusAnimator).performClick();
        assertEquals("1001", next().getStringExtra("originalId"));
        row.findViewById(R.id.linkFrom).performClick();
        Activity web = Robolectric.buildActivity(SimpleWebViewActivity.class, next()).setup().get(); // the web view
        assertEquals("site", ((TextView) web.findViewById(R.id.titleTv)).getText().toString());
        assertEquals(s.api.baseUrl() + "/index/guide", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void shareSheetCopiesSharesReportsAndDeletes() throws Exception {
        row.findViewById(R.id.shareTv).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        waitFor(() -> ReflectionHelpers.getField(sheet, "shareAddress") != null);
        sheet.findViewById(R.id.copy).performClick();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/share?opusid=" + opusId));
        waitFor(() -> "复制链接成功".equals(ShadowToast.getTextOfLatestToast()));

        row.findViewById(R.id.shareTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareToQQ).performClick();
        waitFor(() -> call(s, "/api/opus/get", "opusid", opusId).getAsJsonObject("sns").get("share").getAsInt() == 1);

        row.findViewById(R.id.shareTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report).performClick();
        assertTrue(next().getStringExtra("webview_url").contains(opusId));
    }

    @Test
    public void commentsListPostReplyLikeAndDelete() throws Exception {
        String first = call(s, "/api/action/comment", "token", author[1], "opusid", opusId, "content", "first!").get("cmntId").getAsString();
        call(s, "/api/action/likeCommen", "token", author[1], "cmtid", first);
        row.findViewById(R.id.commentTv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        waitFor(() -> replyRows(d.getWindow().getDecorView(), "first!").size() == 2); // the hot comment and the list's

        EditText edit = d.findViewById(R.id.editTextReply);
        edit.setText("nice one");
        d.findViewById(R.id.sendReply).performClick();
        waitFor(() -> replyRows(d.getWindow().getDecorView(), "nice one").size() == 1);
        assertEquals("1", ((TextView) row.findViewById(R.id.commentTv)).getText().toString());

        replyRows(d.getWindow().getDecorView(), "first!").get(1).performClick();
        edit.setText("a reply");
        d.findViewById(R.id.sendReply).performClick();
        waitFor(() -> replyRows(d.getWindow().getDecorView(), "a reply").size() == 1);
        JsonObject reply = call(s, "/api/action/getcommentList", "opusid", opusId).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(first, reply.get("pcmntId").getAsString());

        View likeFirst = replyRows(d.getWindow().getDecorView(), "first!").get(0).findViewById(R.id.likeComment);
        likeFirst.performClick();
        waitFor(() -> call(s, "/api/action/getComment", "cmtid", first, "token", viewerToken).get("isLike").getAsBoolean());
        likeFirst.performClick();
        waitFor(() -> !call(s, "/api/action/getComment", "cmtid", first, "token", viewerToken).get("isLike").getAsBoolean());

        replyRows(d.getWindow().getDecorView(), "a reply").get(0).performLongClick();
        TextView delete = d.findViewById(R.id.deleteReply);
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        waitFor(() -> replyRows(d.getWindow().getDecorView(), "a reply").isEmpty());
        assertEquals(2, call(s, "/api/action/getcommentList", "opusid", opusId).getAsJsonArray("list").size());
        assertEquals("1", ((TextView) row.findViewById(R.id.commentTv)).getText().toString());
    }

    @Test
    public void saveOwnVideoWithWatermarkThenDeleteIt() throws Exception {
        String own = FeedJobSupport.publish(s, viewerToken, "own", 1);
        String url = s.api.baseUrl() + "/files/own0.mp4";
        File local = new FileDownloadCache(new File(FileUtils.getVideoDir())).getCacheFile(url);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240); // as the device's extractor reads the download
        format.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(local.getPath()), format, new byte[]{1});
        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitFor(() -> !refresh.isRefreshing() && ((TextView) list.getChildAt(0).findViewById(R.id.des)).getText().toString().contains("own0"));
        View mine = list.getChildAt(0);

        mine.findViewById(R.id.shareTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        File saved = new File(FileUtils.getCameraDir(), local.getName());
        waitFor(() -> saved.exists() && !local.exists()); // the watermarked copy kept, the download dropped
        assertEquals("保存成功，请在系统相册中查看", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(main.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Uri.fromFile(saved).equals(i.getData())));

        mine.findViewById(R.id.shareTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dilaog_button3).performClick();
        waitFor(() -> call(s, "/api/opus/lists").getAsJsonArray("list").size() == 1
                && !((TextView) list.getChildAt(0).findViewById(R.id.des)).getText().toString().contains("own0"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    /** Logged out, a like asks for the login screen first and a comment the server refuses (401) leads there too. */
    @Test
    public void loggedOutLikeAndCommentGoToLogin() throws Exception {
        AppSession.logout();
        row.findViewById(R.id.likeTv).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(liked());

        row.findViewById(R.id.commentTv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editTextReply)).setText("who am i");
        d.findViewById(R.id.sendReply).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(0, call(s, "/api/action/getcommentList", "opusid", opusId).getAsJsonArray("list").size());
    }

    /** The comment rows (R.id.replyItemContainer) under root whose text is content. */
    private static List<View> replyRows(View root, String content) {
        List<View> out = new ArrayList<>();
        if (root.getId() == R.id.replyItemContainer) {
            TextView t = root.findViewById(R.id.replyContentReplyItem);
            if (content.equals(t.getText().toString())) out.add(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(replyRows(((ViewGroup) root).getChildAt(i), content));
        }
        return out;
    }
}
