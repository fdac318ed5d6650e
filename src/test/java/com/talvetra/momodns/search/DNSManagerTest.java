package com.talvetra.momodns.search;

import com.talvetra.mmutil.HostSetting;
import com.talvetra.mmutil.app.AppContext;
import com.talvetra.momodns.datalayer.DomainInfo;
import com.talvetra.momodns.datalayer.ILocalHostConfig;
import com.talvetra.momodns.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.dns.DnsStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DNSManagerTest {
    private final Map<String, List<String>> table = new ConcurrentHashMap<>();
    private DnsStandIn dns;
    private DNSManager manager;

    @Before
    public void setUp() throws Exception {
        dns = new DnsStandIn(table, 300);
        System.setProperty(HostSetting.PROPERTY, dns.address());
        AppContext.init(RuntimeEnvironment.getApplication());
        Utils.init(RuntimeEnvironment.getApplication());
        DNSManager.destory();
        manager = DNSManager.getInstance();
        manager.clearCache();
    }

    @After
    public void tearDown() {
        dns.stop();
        System.clearProperty(HostSetting.PROPERTY);
    }

    @Test
    public void resolvesThroughHttpDnsAndServesTheCachedAnswer() throws Exception {
        table.put("api.talvetra.com", Arrays.asList("127.0.0.21", "127.0.0.22"));
        // Nothing cached yet: the raw host is used while the service is asked in the background.
        assertEquals("api.talvetra.com", manager.getHost("api.talvetra.com"));
        DomainInfo answer = waitForCache("api.talvetra.com");
        assertTrue(table.get("api.talvetra.com").containsAll(Arrays.asList(answer.getBackIps())));
        assertEquals(answer.getBackIps()[0], manager.getHost("api.talvetra.com"));
        assertEquals(1, dns.resolveCount());
    }

    @Test
    public void cachedAnswerIsKeptUntilItExpiresThenLookedUpAgain() throws Exception {
        String host = "live-api.talvetra.com";
        table.put(host, Collections.singletonList("127.0.0.31"));
        manager.getHost(host);
        waitForCache(host);
        assertEquals("127.0.0.31", manager.getHost(host));
        Thread.sleep(300);
        assertEquals(1, dns.resolveCount());

        table.put(host, Collections.singletonList("127.0.0.32"));
        manager.getTestCacheHost(host).setExpireTime(0);
        // The expired answer is still served while the new one is fetched.
        assertEquals("127.0.0.31", manager.getHost(host));
        long end = System.currentTimeMillis() + 10000;
        while (!"127.0.0.32".equals(manager.getHost(host)) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("127.0.0.32", manager.getHost(host));
        assertEquals(2, dns.resolveCount());
    }

    @Test
    public void serviceWithoutAnAddressFallsBackToCheckingTheHostItself() throws Exception {
        assertEquals("www.talvetra.com", manager.getHost("www.talvetra.com"));
        DomainInfo answer = waitForCache("www.talvetra.com");
        assertArrayEquals(new String[]{"www.talvetra.com"}, answer.getBackIps());
        assertEquals(1, dns.resolveCount());
    }

    @Test
    public void hostFailingPastTheLimitGetsItsLocalBackupAddress() throws Exception {
        for (int i = 0; i < 8; i++) {
            manager.onHostFailed("m.talvetra.com");
        }
        assertEquals(ILocalHostConfig.mTemps[0], manager.getHost("m.talvetra.com"));
        // Let the recheck it started finish on the stand-in; its answer lands on the local entry.
        long end = System.currentTimeMillis() + 10000;
        while (manager.getTestLocalHost("m.talvetra.com").getTtl() != 100 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    private DomainInfo waitForCache(String host) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (manager.getTestCacheHost(host) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        DomainInfo info = manager.getTestCacheHost(host);
        assertTrue("no answer cached for " + host, info != null);
        return info;
    }
}
