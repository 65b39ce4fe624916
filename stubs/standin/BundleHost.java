// Stand-in for the city-data and bundle host: under /citydata lists, for each city, the newest
// bundle zip it holds ({"cities": [{"name", "label", "im_assets": {"zip"}}]}), and under
// /bundles/ serves the zips. The zips are the files <city>-v4.<minor>[.<patch>].zip in folder.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BundleHost implements HttpHandler {

    /** Where the host finds its zips; the build puts them in target/bundles. */
    public static File folder = new File(System.getProperty("standin.bundles", "target/bundles"));

    private static final Pattern NAME = Pattern.compile("([a-z]+)-v4\\.([0-9]+)(?:\\.([0-9]+))?\\.zip");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.startsWith("/bundles/")) {
            // A zip is found by its name, whatever folders the request names before it.
            File zip = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            if (!NAME.matcher(zip.getName()).matches() || !zip.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(zip.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
        } else {
            body = cityData("http://" + exchange.getRequestHeaders().getFirst("Host") + "/bundles/").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The newest zip of each city, by minor then patch number. */
    private static String cityData(String base) {
        Map<String, String> newest = new TreeMap<>();
        Map<String, Long> versions = new TreeMap<>();
        String[] names = folder.list();
        for (String name : names != null ? names : new String[0]) {
            Matcher m = NAME.matcher(name);
            if (m.matches()) {
                long version = Long.parseLong(m.group(2)) * 100000 + (m.group(3) != null ? Long.parseLong(m.group(3)) : 0);
                if (!versions.containsKey(m.group(1)) || versions.get(m.group(1)) < version) {
                    versions.put(m.group(1), version);
                    newest.put(m.group(1), name);
                }
            }
        }
        StringBuilder json = new StringBuilder("{\"cities\": [");
        for (Map.Entry<String, String> city : newest.entrySet()) {
            if (json.charAt(json.length() - 1) == '}') {
                json.append(", ");
            }
            String label = Character.toUpperCase(city.getKey().charAt(0)) + city.getKey().substring(1);
            json.append("{\"name\": \"").append(city.getKey()).append("\", \"label\": \"").append(label)
                    .append("\", \"im_assets\": {\"zip\": \"").append(base).append(city.getValue()).append("\"}}");
        }
        return json.append("]}").toString();
    }
}
