package com.talvetra.molive.kuso.gui.notification.ui;

import static com.talvetra.molive.kuso.JobTestSupport.call;
import static com.talvetra.molive.kuso.JobTestSupport.launcher;
import static com.talvetra.molive.kuso.JobTestSupport.login;
import static com.talvetra.molive.kuso.JobTestSupport.newUser;
import static com.talvetra.molive.kuso.JobTestSupport.standIns;
import static com.talvetra.molive.kuso.JobTestSupport.startApp;
import static com.talvetra.molive.kuso.JobTestSupport.waitFor;
import static com.talvetra.molive.kuso.JobTestSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talvetra.molive.kuso.R;
import com.talvetra.molive.kuso.gui.main.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Servers;
import standin.proxy.ShadowProxyPreload;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class NotificationActivityTest {
    private Servers servers;
    @Rule
    public final TestRule standIns = standIns(started -> servers = started);
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    /** Starts the screen the last one asked for, as the system does. */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        started.add(c);
        return c.get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list's first row below any header, once it is laid out with the given text. */
    private static View row(View list, int textId, String text) throws Exception {
        RecyclerView r = list.findViewById(R.id.recycleView);
        View[] found = {null};
        waitFor(() -> {
            r.measure(0, 0);
            r.layout(0, 0, 1080, 1920);
            for (int i = 0; i < r.getChildCount(); i++) {
                TextView t = r.getChildAt(i).findViewById(textId);
                if (t != null && text.equals(t.getText().toString())) found[0] = r.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private int unread(String[] user, String kind) throws Exception {
        return call(servers, "/api/action/getCount", "token", user[1], "type", "17").getAsJsonObject(kind).get("count").getAsInt();
    }

    @Test
    public void countsListsReplyAndReadCursorsFromTheProfile() throws Exception {
        String[] me = newUser(servers), fan = newUser(servers);
        call(servers, "/api/profile/update", "token", fan[1], "nickname", "A Fan");
        String opus = call(servers, "/api/opus/add", "token", me[1], "srcUri", "/files/a.mp4", "name", "mine").get("opusId").getAsString();
        call(servers, "/api/action/like", "token", fan[1], "opusid", opus);
        call(servers, "/api/action/follow", "token", fan[1], "toUid", me[0]);
        String cmnt = call(servers, "/api/action/comment", "token", fan[1], "opusid", opus, "content", "nice one").get("cmntId").getAsString();
        login(me);

        ActivityController<MainActivity> main = startApp(launcher());
        started.add(main);
        main.get().findViewById(R.id.profileTab).performClick();
        View profile = main.get().findViewById(R.id.appBarLayout).getRootView();
        waitFor(() -> "4".equals(text(profile, R.id.notificationNum))); // like, fan, comment and the welcome notice
        profile.findViewById(R.id.notificationOrBack).performClick();
        NotificationActivity notes = next(main.get(), NotificationActivity.class);

        View top = notes.findViewById(R.id.likeTitleBarNotification).getRootView();
        assertEquals("1", text(top, R.id.likeNum));
        assertEquals("1", text(top, R.id.fansNum));
        assertEquals("1", text(top, R.id.sysNum));
        View list = notes.findViewById(R.id.replyRecycleView);
        View comment = row(list, R.id.replyContentReplyItem, "nice one");
        assertEquals(View.GONE, notes.findViewById(R.id.emptyView).getVisibility());
        comment.findViewById(R.id.replyItemContainer).performClick();
        waitFor(() -> unread(me, "COMMENT") == 0);

        // the comment's thread: tap the fan's comment, type the reply, send it
        Dialog thread = ShadowDialog.getLatestDialog();
        row(thread.findViewById(R.id.recycle), R.id.replyContentReplyItem, "nice one").findViewById(R.id.replyItemContainer).performClick();
        ((EditText) thread.findViewById(R.id.editTextReply)).setText("thanks");
        thread.findViewById(R.id.sendReply).performClick();
        waitToast("评论成功！");
        JsonObject reply = call(servers, "/api/action/getcommentList", "token", me[1], "opusid", opus).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("thanks", reply.get("content").getAsString());
        assertEquals(cmnt, reply.get("pcmntId").getAsString());
        thread.dismiss();

        top.findViewById(R.id.likeTitleBarNotification).performClick();
        row(next(notes, LikeNotificationActivity.class).findViewById(R.id.recycle), R.id.nameLikeItem, "A Fan");
        top.findViewById(R.id.fansTitleBarNotification).performClick();
        TextView followBack = row(next(notes, FansNotificationActivity.class).findViewById(R.id.recycle), R.id.nameFansItem, "A Fan")
                .findViewById(R.id.fansFollowSelect);
        assertEquals("关注", followBack.getText().toString());
        followBack.performClick();
        waitFor(() -> call(servers, "/api/profile/get", "token", me[1], "uid", fan[0]).get("relation").getAsInt() == 3);
        assertEquals("互相关注", followBack.getText().toString());
        top.findViewById(R.id.systemTitleBarNotification).performClick();
        SystemNotificationActivity system = next(notes, SystemNotificationActivity.class);
        RecyclerView systemList = system.findViewById(R.id.recycleView);
        waitFor(() -> systemList.getAdapter().getItemCount() == 1);
        waitFor(() -> unread(me, "LOVE") + unread(me, "FOLLOW") + unread(me, "SYSTEM") == 0);
    }

    @Test
    public void noCommentsShowTheEmptyView() throws Exception {
        login(newUser(servers));
        ActivityController<NotificationActivity> c = Robolectric.buildActivity(NotificationActivity.class).setup();
        started.add(c);
        waitFor(() -> c.get().findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
    }
}
