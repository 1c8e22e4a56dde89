// Stand-in for the studio's statistics server, which can't be had here: it counts the requests of
// each app (?app=<package>) and answers each one with the studio's ad, {"text": ..., "link": ...}.
package studio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatServer {

    public static HttpServer start(int port, final String adText, final String adLink) throws IOException {
        final Map<String, Integer> requests = new ConcurrentHashMap<String, Integer>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/stat", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                String app = query != null && query.startsWith("app=") ? query.substring(4) : "unknown";
                System.out.println("studio: " + app + " request " + requests.merge(app, 1, Integer::sum));
                byte[] body;
                try {
                    body = new JSONObject().put("text", adText).put("link", adLink).toString().getBytes("UTF-8");
                } catch (org.json.JSONException e) {
                    throw new IOException(e);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }
}
