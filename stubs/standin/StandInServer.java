// Stand-in for the app's servers (journey planner, city-data and bundle host, PDF-map host,
// health check): one small HTTP server on 127.0.0.1, started in-process by the start launcher
// and the tests. Each host is one handler working from the app's own data.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInServer {

    public final HttpServer server;

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static StandInServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/maps/", new PdfMapHost());
        server.createContext("/call", new HealthCheckHost());
        server.createContext("/journey", new JourneyPlanner(new File("src/main/bundle/boston-v4.0/network.json")));
        server.createContext("/citydata", new BundleHost());
        server.createContext("/staging/citydata", new BundleHost());
        server.createContext("/bundles/", new BundleHost());
        server.start();
        return new StandInServer(server);
    }

    /** The base URL to put in config.AppConfig.serverUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The decoded parameters of a request's query, in their order. */
    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    public void stop() {
        server.stop(0);
    }
}
