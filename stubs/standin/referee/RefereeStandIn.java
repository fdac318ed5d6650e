// Stands in for the referee config server on loopback: GET /config?version=<appId>.
package standin.referee;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds, per app version, each host's addresses in order of preference, and answers
 * {"hosts":{"host":["address", ...]}} for the version asked; an unknown version gets 404.
 */
public class RefereeStandIn {

    private final Map<String, Map<String, String[]>> tables = new HashMap<>();
    private HttpServer server;

    public int start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void put(int version, String host, String... addresses) {
        Map<String, String[]> table = tables.get("" + version);
        if (table == null) tables.put("" + version, table = new HashMap<>());
        table.put(host, addresses);
    }

    private synchronized void handle(HttpExchange ex) throws java.io.IOException {
        String query = ex.getRequestURI().getQuery();
        Map<String, String[]> table = query != null && query.startsWith("version=")
                ? tables.get(query.substring("version=".length())) : null;
        if (table == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        JSONObject hosts = new JSONObject();
        try {
            for (Map.Entry<String, String[]> entry : table.entrySet()) {
                hosts.put(entry.getKey(), new JSONArray(Arrays.asList(entry.getValue())));
            }
            byte[] body = new JSONObject().put("hosts", hosts).toString().getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (org.json.JSONException e) {
            ex.sendResponseHeaders(500, -1);
        }
    }
}
