// Stand-in for the health-check endpoint (/call?cid=healthcheck-v2&rid=healthcheck&...): records
// the parameters of each query it gets and answers 200.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HealthCheckHost implements HttpHandler {

    /** The queries received by every server started in this process, oldest first. */
    public static final List<Map<String, String>> queries = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.query(exchange);
        queries.add(query);
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
