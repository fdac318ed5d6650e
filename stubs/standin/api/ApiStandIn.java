// Stands in for the app's HTTP API backend (API, upload, report page and WeChat OAuth hosts) on loopback.
package standin.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One loopback server for every path the app calls. Routes answer inside the envelope
 * {"ec":200,"em":"","timesec":..,"data":..}; a {@link Fail} becomes {"ec":code,"em":msg}.
 */
public class ApiStandIn {

    /** A route's answer: the envelope's data, or a {@link Raw} body written as it is. */
    public interface Route {
        Object answer(Call call) throws Exception;
    }

    /** An error answer: ec and em of the envelope. */
    public static class Fail extends RuntimeException {
        final int ec;

        public Fail(int ec, String em) {
            super(em);
            this.ec = ec;
        }
    }

    /** A body sent without the envelope. */
    public static class Raw {
        final String type;
        final byte[] body;

        public Raw(String type, String body) {
            this.type = type;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }

    /** One uploaded part of a multipart body. */
    public static class Part {
        public String filename;
        public byte[] data;
    }

    /** One request: its parameters (query and body), uploaded parts and the caller's session. */
    public class Call {
        public final HttpExchange exchange;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, Part> parts = new HashMap<>();

        Call(HttpExchange exchange) {
            this.exchange = exchange;
        }

        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The logged-in user, or null when the token is missing or unknown. */
        public ApiData.U viewer() {
            String uid = data.tokens.get(p("token"));
            return uid == null ? null : data.users.get(uid);
        }

        /** The logged-in user; 401 (the app sends the user to log in) when there is none. */
        public ApiData.U me() {
            ApiData.U u = viewer();
            if (u == null) throw new Fail(401, "请先登录");
            return u;
        }
    }

    final Gson gson = new Gson();
    final File files;
    final ApiData data;
    private HttpServer server;
    private final Map<String, HttpHandler> handlers = new HashMap<>();
    private int port;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> freeRoutes = new HashMap<>();
    String imIp = "";
    int imPort;

    public ApiStandIn() throws IOException {
        files = Files.createTempDirectory("api-standin").toFile();
        handlers.put("/", this::serve);
        listen(0);
        data = new ApiData(this);
        SeedFiles.write(data.seed, null, files);
        new ContentRoutes(this, data, new AccountRoutes(this, data));
    }

    /** Starts a server on a free loopback port. */
    public static ApiStandIn start() throws IOException {
        ApiStandIn s = new ApiStandIn();
        s.server.start();
        return s;
    }

    /** Stops the server and drops the files it stored. */
    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        File[] stored = files.listFiles();
        if (stored != null) for (File f : stored) f.delete();
        files.delete();
    }

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(pool);
        handlers.forEach(server::createContext);
        this.port = server.getAddress().getPort();
    }

    /** Goes down as a server that stopped (its port closes) until up(); the data stays. */
    public void down() {
        server.stop(0);
    }

    /** Comes back on the same port. */
    public void up() throws IOException {
        listen(port);
        server.start();
    }

    public int port() {
        return port;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Lets another stand-in answer the paths under the given one on this server. */
    public void addHandler(String path, HttpHandler handler) {
        handlers.put(path, handler);
        server.createContext(path, handler);
    }

    /** Whether the token is one this server issued to the user (the IM stand-in asks it at log-in). */
    public boolean isToken(String uid, String token) {
        synchronized (data) {
            return uid.equals(data.tokens.get(token));
        }
    }

    /** The IM stand-in's address that getImAddr hands out. */
    public void setImAddress(String ip, int port) {
        imIp = ip;
        imPort = port;
    }

    /** The last sms code sent to a phone (also printed to the log). */
    public String smsCode(String phone) {
        synchronized (data) {
            return data.sms.get(phone);
        }
    }

    /** Stores a file served back at /files/name; returns its URL. */
    public String putFile(String name, byte[] bytes) throws IOException {
        Files.write(new File(files, name).toPath(), bytes);
        return fileUrl(name);
    }

    String fileUrl(String name) {
        return baseUrl() + "/files/" + name;
    }

    /** Turns a seed path ("/files/..") into an address on this server; other values stay. */
    String abs(String url) {
        return url != null && url.startsWith("/") ? baseUrl() + url : url;
    }

    void on(String path, Route route) {
        routes.put(path, route);
    }

    /** A route that runs outside the data lock (it may call this server itself). */
    void onFree(String path, Route route) {
        freeRoutes.put(path, route);
    }

    static void log(String msg) {
        System.out.println("[api-standin] " + msg);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendFile(ex, new File(files, new File(path.substring(7)).getName()));
                return;
            }
            Route free = freeRoutes.get(path);
            Route route = routes.get(path);
            if (route == null && free == null) {
                send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = new Call(ex);
            parse(call);
            Object out;
            try {
                if (free != null) {
                    out = free.answer(call);
                } else {
                    synchronized (data) {
                        out = route.answer(call);
                    }
                }
            } catch (Fail f) {
                JsonObject env = new JsonObject();
                env.addProperty("ec", f.ec);
                env.addProperty("em", f.getMessage());
                out = new Raw("application/json", env.toString());
            }
            Raw raw = out instanceof Raw ? (Raw) out : new Raw("application/json", gson.toJson(envelope(out)));
            send(ex, 200, raw.type + "; charset=utf-8", raw.body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    JsonObject envelope(Object data) {
        JsonObject env = new JsonObject();
        env.addProperty("ec", 200);
        env.addProperty("em", "");
        env.addProperty("timesec", System.currentTimeMillis() / 1000);
        env.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return env;
    }

    private void parse(Call call) throws IOException {
        HttpExchange ex = call.exchange;
        form(ex.getRequestURI().getRawQuery(), call.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), call);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), call.params);
        }
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart/form-data body: text fields go to params, file parts to parts. */
    private static void multipart(byte[] body, String boundary, Call call) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (filename != null) {
                Part part = new Part();
                part.filename = filename;
                part.data = content;
                call.parts.put(name, part);
            } else if (name != null) {
                call.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Serves a stored file, honouring a single "bytes=a-b" range as players ask for. */
    private void sendFile(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        long len = f.length(), from = 0, to = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = Long.parseLong(r[0]);
            if (!r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1]));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        byte[] out = new byte[(int) Math.max(0, to - from + 1)];
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            raf.seek(from);
            raf.readFully(out);
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, range != null ? 206 : 200, type == null ? "application/octet-stream" : type, out);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
