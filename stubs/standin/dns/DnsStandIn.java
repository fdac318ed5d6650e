// Stand-in for the app's HTTP DNS service and its servers' ping page: resolves from a hosts table the caller gives.
package standin.dns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * GET or POST /resolve with dn=host[,host...] answers {"ec":0,"dns":[{"host","ips":[...],"ttl"}]}
 * from the table (a host not in it gets no ips); a request without dn gets ec 1. /nb/ping.txt
 * answers {"ok":true}. The table is read on each request, so the caller may change it.
 */
public class DnsStandIn {
    private final Map<String, List<String>> hosts;
    private final int ttl;
    private final AtomicInteger resolves = new AtomicInteger();
    private final HttpServer server;

    public DnsStandIn(Map<String, List<String>> hosts, int ttl) throws IOException {
        this.hosts = hosts;
        this.ttl = ttl;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/resolve", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                resolves.incrementAndGet();
                String query = exchange.getRequestURI().getRawQuery();
                String body = read(exchange.getRequestBody());
                reply(exchange, resolve(param(body.isEmpty() ? query : body, "dn")));
            }
        });
        server.createContext("/nb/ping.txt", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, "{\"ok\":true}");
            }
        });
        server.start();
    }

    /** host:port for the kuso.host setting. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public int resolveCount() {
        return resolves.get();
    }

    public void stop() {
        server.stop(0);
    }

    private String resolve(String dn) {
        if (dn == null || dn.isEmpty()) {
            return "{\"ec\":1,\"dns\":[]}";
        }
        StringBuilder sb = new StringBuilder("{\"ec\":0,\"dns\":[");
        String[] names = dn.split(",");
        for (int i = 0; i < names.length; i++) {
            List<String> ips = hosts.get(names[i]);
            sb.append(i == 0 ? "" : ",").append("{\"host\":\"").append(names[i]).append("\",\"ips\":[");
            for (int j = 0; ips != null && j < ips.size(); j++) {
                sb.append(j == 0 ? "" : ",").append('"').append(ips.get(j)).append('"');
            }
            sb.append("],\"ttl\":").append(ttl).append('}');
        }
        return sb.append("]}").toString();
    }

    private static String param(String form, String name) throws IOException {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] data = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
