package com.talvetra.molive.impb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.talvetra.mmutil.app.AppContext;
import com.talvetra.molive.impb.eventdispatcher.IMStatusWarnDispatcher;
import com.talvetra.molive.impb.eventdispatcher.IMStatusWarnEvent;
import com.talvetra.molive.kuso.foundation.eventcenter.eventpb.PbFeedNoticeEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import de.greenrobot.event.EventBus;
import standin.im.ImStandIn;

@RunWith(RobolectricTestRunner.class)
public class ImSessionTest {

    public static class Events {
        final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

        public void onEvent(PbFeedNoticeEvent event) {
            received.add(event);
        }

        public void onEvent(IMStatusWarnEvent event) {
            received.add(event);
        }

        <T> T next(Class<T> type, Predicate<T> match) throws InterruptedException {
            for (Object o; (o = received.poll(20, TimeUnit.SECONDS)) != null; ) {
                if (type.isInstance(o) && match.test(type.cast(o))) return type.cast(o);
            }
            throw new AssertionError("no " + type.getSimpleName());
        }
    }

    private final ImStandIn server = new ImStandIn();
    private final Events events = new Events();
    private ServiceController<ImTestService> service;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        app.getSharedPreferences("SP_ACCOUNT_ID", 0).edit().putString("SP_ACCOUNT_ID", "1001").commit();
        server.addUser("1001", "token-1001");
        ImTestService.port = server.start();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(events);
        service.destroy();
        server.stop();
    }

    private ImTestService bind(String token) {
        ImTestService.token = token;
        service = Robolectric.buildService(ImTestService.class).create();
        service.bind();
        return service.get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void pushedFeedNoticeReachesTheBusAfterLogin() throws Exception {
        ImTestService im = bind("token-1001");
        await(im::isAuthenticated);

        server.pushFeedNotice("1001", "msg-7", 1700000000L);

        PbFeedNoticeEvent event = events.next(PbFeedNoticeEvent.class, e -> true);
        assertEquals("msg-7", event.getMsgId());
        assertEquals(1700000000L, event.getServerTime());
    }

    @Test
    public void refusedLoginFailsAuthAndDoesNotRetry() throws Exception {
        ImTestService im = bind("wrong-token");

        events.next(IMStatusWarnEvent.class, e -> e.type == IMStatusWarnDispatcher.TYPE_WARN_AUTH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Thread.sleep(1000);
        assertEquals(1, server.handshakes());
        assertFalse(im.isAuthenticated());
    }

    @Test
    public void droppedConnectionLogsInAgain() throws Exception {
        ImTestService im = bind("token-1001");
        await(im::isAuthenticated);

        server.drop("1001");
        await(() -> !im.isAuthenticated());

        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return im.isAuthenticated();
        });
        assertEquals(2, server.handshakes());
    }
}
