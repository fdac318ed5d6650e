package com.talvetra.momoenc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talvetra.momoenc.config.DefaultEnConfig;
import com.talvetra.momoenc.exception.EmptyEncKeyException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.enc.EncStandIn;

@RunWith(RobolectricTestRunner.class)
public class ApiSecurityTest {

    private final EncStandIn server = new EncStandIn();
    private String url;

    @Before
    public void setUp() throws Exception {
        int port = server.start();
        System.setProperty("kuso.host", "127.0.0.1:" + port);
        url = "http://127.0.0.1:" + port + "/api/profile/get";
        EncManager.init(RuntimeEnvironment.getApplication(), new DefaultEnConfig());
        APIKeyholder.getInstance().clear();
        APIExchangeHelper.resetHistorySet();
        APIExchangeHelper.resetExchangeFallback();
        APIEncConfigs.reset();
    }

    @After
    public void tearDown() {
        System.clearProperty("kuso.host");
        server.stop();
    }

    @Test
    public void exchangesKeyThenEncryptsRequestAndDecryptsAnswer() throws Exception {
        try {
            new ApiSecurity(url, 0);
            fail("the first request has no key yet");
        } catch (EmptyEncKeyException expected) {
        }
        ApiSecurity security = new ApiSecurity(url, 0);
        security.setData(params(), new HashMap<String, String>());
        security.encode();
        assertFalse(security.getFormData().containsKey("uid"));

        RequestResult result = post(security.getFormData(), security.getHeaderData());
        assertEquals(0, result.mzipc);
        JSONObject answer = new JSONObject(security.decode(result));
        assertEquals("10001", answer.getJSONObject("data").getString("uid"));
        assertEquals(result.token, APIKeyholder.getInstance().getToken("127.0.0.1"));
    }

    @Test
    public void failedExchangesFallBackToPlainRequests() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("kuso.host", "127.0.0.1:" + closed.getLocalPort());
        closed.close();
        for (int i = 1; i <= 4; i++) {
            assertFalse(APIExchangeHelper.isExchangeFallback());
            try {
                new ApiSecurity(url, 0);
                fail("exchange " + i + " cannot succeed");
            } catch (EmptyEncKeyException expected) {
            }
        }
        assertTrue(APIExchangeHelper.isExchangeFallback());

        ApiSecurity security = new ApiSecurity(url, 0);
        security.setData(params(), new HashMap<String, String>());
        security.encode();
        assertEquals("10001", security.getFormData().get("uid"));
        assertTrue(security.getHeaderData().get("X-PTOKEN").endsWith("45703a7b"));
    }

    private static Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", "10001");
        return params;
    }

    private RequestResult post(Map<String, String> form, Map<String, String> headers) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> param : form.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(param.getKey()).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        conn.setDoOutput(true);
        conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return new RequestResult(conn, out.toByteArray());
    }
}
