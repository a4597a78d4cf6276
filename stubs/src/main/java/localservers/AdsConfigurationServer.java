// Local replacement of the ads configuration API (configuration-api.example), for runs and tests:
// a small HTTP server on 127.0.0.1. GET /v1/configurations answers
// {"configurations": {scope: config}} with the configuration given to serve() for each requested
// configuration_scopes value, or 404 {"message": "ConfigurationScopeDoesNotExist"} when none of
// them is served. outage(n) answers the next n requests with 503, as a server that is down. The
// system property "ads.configuration.url" points the ads SDK at url().
package localservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdsConfigurationServer {
    public static final String PATH = "/v1/configurations";

    private final HttpServer server;
    private final Map<String, String> scopes = new ConcurrentHashMap<>();
    private final List<String> queries = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger outage = new AtomicInteger();

    private AdsConfigurationServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static AdsConfigurationServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AdsConfigurationServer local = new AdsConfigurationServer(http);
        http.createContext(PATH, local::handle);
        http.start();
        return local;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    /** Serves configJson (a JSON object) for the scope, e.g. "ads-sdk". */
    public void serve(String scope, String configJson) {
        scopes.put(scope, configJson);
    }

    public void remove(String scope) {
        scopes.remove(scope);
    }

    /** Answers the next count requests with 503 Service Unavailable. */
    public void outage(int count) {
        outage.set(count);
    }

    /** The query strings of the requests received so far, oldest first. */
    public List<String> queries() {
        synchronized (queries) {
            return new ArrayList<>(queries);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        queries.add(query == null ? "" : query);
        if (!"GET".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"message\":\"MethodNotAllowed\"}");
            return;
        }
        if (outage.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
            reply(exchange, 503, "{\"message\":\"ServiceUnavailable\"}");
            return;
        }
        StringBuilder body = new StringBuilder("{\"configurations\":{");
        int found = 0;
        for (String param : (query == null ? "" : query).split("&")) {
            int eq = param.indexOf('=');
            if (eq < 0 || !"configuration_scopes".equals(param.substring(0, eq))) continue;
            String scope = URLDecoder.decode(param.substring(eq + 1), StandardCharsets.UTF_8);
            String config = scopes.get(scope);
            if (config == null) continue;
            if (found++ > 0) body.append(',');
            body.append('"').append(scope).append("\":").append(config);
        }
        body.append("}}");
        if (found == 0) {
            reply(exchange, 404, "{\"message\":\"ConfigurationScopeDoesNotExist\"}");
        } else {
            reply(exchange, 200, body.toString());
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
