// Stands in for the API server's encryption layer on loopback: key exchange, then encrypted requests.
package standin.enc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvetra.momo.util.jni.Coded;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * POST /api/enc/exchangeKey (ck, map_id, uid, version; header X-KV) recovers the client's secret
 * from its public key and keeps the AES key under X-KV. Any other POST with mzip is decrypted
 * with that key, its X-SIGN checked, and its parameters answered back in {"ec":0,"data":{..}},
 * gzipped and encrypted (X-MZIPC 0) with an X-PTOKEN; an unknown X-KV gets X-MZIPC 40042.
 * Without mzip the parameters are answered in plain text.
 */
public class EncStandIn {

    private static class Session {
        String aesKey, tokenPre;
    }

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private HttpServer server;

    public int start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) {
        try {
            Map<String, String> params = form(ex.getRequestBody());
            String kv = ex.getRequestHeaders().getFirst("X-KV");
            if (ex.getRequestURI().getPath().equals("/api/enc/exchangeKey")) {
                send(ex, exchange(kv, params).getBytes("UTF-8"));
                return;
            }
            JSONObject data = new JSONObject(params);
            if (!params.containsKey("mzip")) {
                send(ex, new JSONObject().put("ec", 0).put("data", data).toString().getBytes("UTF-8"));
                return;
            }
            Session session = sessions.get(kv);
            if (session == null) {
                ex.getResponseHeaders().add("X-MZIPC", "40042");
                send(ex, new byte[0]);
                return;
            }
            byte[] key = session.aesKey.getBytes();
            byte[] cipher = Base64.getDecoder().decode(params.get("mzip"));
            String ua = ex.getRequestHeaders().getFirst("User-Agent");
            String sign = ex.getRequestHeaders().getFirst("X-SIGN");
            if (!Coded.getInstance().sign(cipher, key).equals(sign)
                    && !Coded.getInstance().sign(concat((ua == null ? "" : ua).getBytes("UTF-8"), cipher), key).equals(sign)) {
                ex.sendResponseHeaders(403, -1);
                return;
            }
            JSONObject plain = new JSONObject(new String(code(false, cipher, key), "UTF-8"));
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(new JSONObject().put("ec", 0).put("data", plain).toString().getBytes("UTF-8"));
            }
            ex.getResponseHeaders().add("X-MZIPC", "0");
            ex.getResponseHeaders().add("X-PTOKEN", hex(MessageDigest.getInstance("SHA-256")
                    .digest(session.tokenPre.getBytes("UTF-8"))).substring(0, 8) + kv);
            send(ex, code(true, zipped.toByteArray(), key));
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        }
    }

    private String exchange(String kv, Map<String, String> params) throws Exception {
        byte[] pub = code(false, Base64.getDecoder().decode(params.get("ck")), "<CLIENT_AES_KEY>".getBytes());
        String pubText = Base64.getEncoder().encodeToString(pub);
        if (kv == null || !hex(MessageDigest.getInstance("MD5").digest(pubText.getBytes())).startsWith(kv)) {
            return "{\"ec\":40040,\"em\":\"key hash mismatch\"}";
        }
        String s = Base64.getEncoder().encodeToString(ServerKey.secret(pub));
        Session session = new Session();
        session.aesKey = s + s.substring(0, s.length() / 2);
        String uid = params.get("uid");
        session.tokenPre = (uid == null || uid.isEmpty() ? params.get("map_id") : uid) + params.get("version") + "back";
        sessions.put(kv, session);
        return "{\"ec\":0,\"em\":\"\"}";
    }

    private static byte[] code(boolean encode, byte[] in, byte[] key) {
        Coded coded = Coded.getInstance();
        byte[] out = new byte[coded.computeOutputLength(in.length, encode ? 1 : 2)];
        int n = encode ? coded.aesEncode(in, in.length, key, key.length, out)
                : coded.aesDecode(in, in.length, key, key.length, out);
        if (n < 0) throw new IllegalArgumentException("bad cipher text");
        byte[] result = new byte[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    private static Map<String, String> form(InputStream in) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        Map<String, String> params = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static void send(HttpExchange ex, byte[] body) throws Exception {
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
