package com.talvetra.molive.impb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvetra.im.client.AbsConnection;
import com.talvetra.mmutil.app.AppContext;
import com.talvetra.molive.impb.bean.ProtocolType;
import com.talvetra.molive.impb.packethandler.PBKickMsgHandler;
import com.talvetra.molive.kuso.foundation.eventcenter.event.LogoutEvent;
import com.talvetra.molive.kuso.foundation.eventcenter.event.LogoutType;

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

import de.greenrobot.event.EventBus;
import standin.im.ImStandIn;

/** Needs the Kotlin LogoutEvent, so it runs in the whole-tree build. */
@RunWith(RobolectricTestRunner.class)
public class ImKickTest {

    public static class KickService extends ImTestService {
        @Override
        protected AbsConnection initConnection() {
            super.initConnection();
            mImjConnection.registerActionHandler(ProtocolType.getProtocolType('\b'), new PBKickMsgHandler(mImjManager));
            return mImjConnection;
        }
    }

    public static class Logouts {
        final BlockingQueue<LogoutEvent> received = new LinkedBlockingQueue<>();

        public void onEvent(LogoutEvent event) {
            received.add(event);
        }
    }

    @Test
    public void kickLogsOutAndStopsRelogin() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("SP_ACCOUNT_ID", 0).edit().putString("SP_ACCOUNT_ID", "1001").commit();
        ImStandIn server = new ImStandIn();
        server.addUser("1001", "token-1001");
        ImTestService.port = server.start();
        ImTestService.token = "token-1001";
        Logouts logouts = new Logouts();
        EventBus.getDefault().register(logouts);
        ServiceController<KickService> service = Robolectric.buildService(KickService.class).create();
        service.bind();
        for (int i = 0; i < 200 && !service.get().isAuthenticated(); i++) Thread.sleep(50);

        server.kick("1001");
        assertEquals(LogoutType.KICK, logouts.received.poll(20, TimeUnit.SECONDS).getLogoutType());
        server.drop("1001");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        Thread.sleep(1000);
        assertEquals(1, server.handshakes());

        EventBus.getDefault().unregister(logouts);
        service.destroy();
        server.stop();
    }
}
