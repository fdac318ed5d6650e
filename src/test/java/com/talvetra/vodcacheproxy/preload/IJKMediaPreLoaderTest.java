package com.talvetra.vodcacheproxy.preload;

import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;
import com.talvetra.mmutil.app.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import standin.proxy.ShadowProxyPreload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProxyPreload.class)
public class IJKMediaPreLoaderTest {
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> completed = new CopyOnWriteArrayList<>();
    private volatile CountDownLatch gate = new CountDownLatch(0);
    private IJKMediaPreLoader loader;
    private final IJKMediaPreLoader.OnPreloadTaskCompleteListner listener = new IJKMediaPreLoader.OnPreloadTaskCompleteListner() {
        @Override
        public void onTaskComplete(String url, long fileSize) {
            completed.add(Uri.parse(url).getPath());
        }

        @Override
        public void onTaskError(String url, long size) {
        }
    };

    @Before
    public void setUp() throws IOException {
        // An origin that serves 400 KB for any path once the gate is open.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            try {
                gate.await();
                exchange.sendResponseHeaders(200, 400 * 1024);
                OutputStream out = exchange.getResponseBody();
                out.write(new byte[400 * 1024]);
                out.close();
            } catch (IOException | InterruptedException e) {
                exchange.close();
            }
        });
        server.start();
        AppContext.init(RuntimeEnvironment.getApplication());
        loader = IJKMediaPreLoader.getInstance(RuntimeEnvironment.getApplication());
        loader.initCommPara(true, 300);
        loader.setPreloadMethodProxy(true);
        loader.addOnPreloadTaskCompleteListner(listener);
    }

    @After
    public void tearDown() {
        loader.cancelAllLoad();
        loader.removeOnPreloadTaskCompleteListner(listener);
        gate.countDown();
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v/" + name + ".mp4";
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idleMain(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void preloadsAListTwoAtATime() throws Exception {
        gate = new CountDownLatch(1);
        loader.preloadVideo(Arrays.asList(url("a1"), url("a2"), url("a3"), url("a4")));
        waitFor(() -> requests.size() == 2);
        // Paused tasks keep their slots, so the pending ones stay queued.
        loader.pausePreLoad();
        idleMain(600);
        gate.countDown();
        assertEquals(Arrays.asList("/v/a1.mp4", "/v/a2.mp4"), sorted(requests));

        loader.cancelLoad(Uri.parse(url("a2")));
        loader.resumePreload();
        waitFor(() -> completed.contains("/v/a1.mp4"));
        idleMain(600);
        waitFor(() -> completed.size() == 3);
        assertEquals(Arrays.asList("/v/a1.mp4", "/v/a3.mp4", "/v/a4.mp4"), sorted(completed));
        assertEquals(300 * 1024, loader.isCache(Uri.parse(url("a1"))));
        assertEquals(0, loader.isCache(Uri.parse(url("a2"))));

        // A cached url starts no task.
        loader.preloadVideo(Arrays.asList(url("a1"), url("a5")));
        waitFor(() -> completed.contains("/v/a5.mp4"));
        assertEquals(1, Collections.frequency(requests, "/v/a1.mp4"));
    }

    @Test
    public void sysSettingConfigReachesTheProxy() throws Exception {
        loader.preloadVideo(Collections.singletonList(url("c1")));
        waitFor(() -> completed.contains("/v/c1.mp4"));
        // As MainActivity hands over playerSetting: base64 JSON.
        String playerSetting = Base64.encodeToString("{\"cache_max_limit_size\":0,\"use_proxy_log\":1}".getBytes(), 0);
        loader.setProxyConfig(new String(Base64.decode(playerSetting, 0)));
        loader.clean();
        assertEquals(0, loader.isCache(Uri.parse(url("c1"))));
        loader.setProxyConfig("{\"cache_max_limit_size\":1024}");
    }

    @Test
    public void proxyUriKeepsThePlayUrl() {
        Uri real = Uri.parse("http://cdn.example/v/b.mp4");
        assertEquals(real, loader.getProxyUri(real, "cdn.example"));
    }

    @Test
    public void isCacheRefusesOtherSchemes() {
        assertEquals(-1, loader.isCache(Uri.parse("file:///sdcard/a.mp4")));
        assertEquals(-1, loader.isCache(Uri.parse("/sdcard/a.mp4")));
    }

    private static List<String> sorted(List<String> list) {
        String[] copy = list.toArray(new String[0]);
        Arrays.sort(copy);
        return Arrays.asList(copy);
    }
}
