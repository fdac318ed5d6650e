package com.talvetra.referee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talvetra.mmutil.app.AppContext;
import com.talvetra.referee.imj.ImjRefereeProcessor;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.referee.RefereeStandIn;

@RunWith(RobolectricTestRunner.class)
public class RefereeServiceTest {

    private final RefereeStandIn server = new RefereeStandIn();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        System.setProperty("kuso.host", "127.0.0.1:" + server.start());
        RefereeService.getInstance().init(app, 14, new MRefereeConfigs());
    }

    @After
    public void tearDown() {
        System.clearProperty("kuso.host");
        server.stop();
    }

    @Test
    public void fetchedConfigGivesHostsInTurn() throws Exception {
        server.put(14, "video.cdn.example", "cdn-a.example", "cdn-b.example");
        BlockingQueue<Boolean> result = new LinkedBlockingQueue<>();
        assertTrue(RefereeService.getInstance().updateRefereeFromProcessor(true, new OnRefereeUpdateListener() {
            @Override
            public void onSuccess() {
                result.add(true);
            }

            @Override
            public void onFailed() {
                result.add(false);
            }
        }));
        assertTrue(result.poll(10, TimeUnit.SECONDS));

        String url = "http://video.cdn.example/v/1.mp4";
        assertEquals("cdn-a.example", RefereeService.getInstance().getUseableHost(url));
        RefereeService.getInstance().triggerSwitch(url);
        assertEquals("cdn-b.example", RefereeService.getInstance().getUseableHost(url));
    }

    @Test
    public void bannedAddressIsSkipped() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try (ServerSocket banned = new ServerSocket(0, 5, loopback); ServerSocket open = new ServerSocket(0, 5, loopback)) {
            IPBanner.setTestMode(true);
            IPBanner.setBannedIMPorts(new ArrayList<>(Collections.singletonList(banned.getLocalPort())));
            ImjRefereeProcessor processor = new ImjRefereeProcessor("127.0.0.1", open.getLocalPort());
            processor.setImjPorts(new int[]{open.getLocalPort()});
            processor.replaceApAddress("127.0.0.1:" + banned.getLocalPort(), null);
            BlockingQueue<String> found = new LinkedBlockingQueue<>();
            processor.setImjIpUpdateListener((host, port) -> found.add(host + ":" + port));

            for (int i = 0; i < processor.getMaxFailedCount(); i++) {
                processor.onConnectFailed("127.0.0.1", open.getLocalPort());
            }
            assertEquals("127.0.0.1:" + open.getLocalPort(), found.poll(10, TimeUnit.SECONDS));
        } finally {
            IPBanner.clearAll();
            IPBanner.setTestMode(false);
        }
    }
}
