// Local replacement of the platform's authentication service (accounts), for runs and tests: a
// small HTTP server on 127.0.0.1 that keeps the accounts it creates in memory. The setting
// "platform.authentication.url" (a system property) points AuthenticationImpl at url(); the
// production service is never contacted.
//   POST /accounts               {tenantId, id, accountData} -> 201 {account}, 409 when the id is taken
//   POST /accounts:authenticate  {tenantId, accountId, securityToken} -> 200 {accountId}, 401 or 404
//   GET  /accounts/<id>?tenantId (Wildlife-Platform-Player-Token) -> 200 {account}, 401 or 404
package localservers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalAuthenticationServer {
    private final HttpServer server;
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();

    private LocalAuthenticationServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static LocalAuthenticationServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        LocalAuthenticationServer local = new LocalAuthenticationServer(http);
        http.createContext("/accounts", local::handle);
        http.start();
        return local;
    }

    /** The origin to give the setting platform.authentication.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (exchange.getRequestMethod().equals("POST") && path.equals("/accounts")) {
                create(exchange);
            } else if (exchange.getRequestMethod().equals("POST") && path.equals("/accounts:authenticate")) {
                authenticate(exchange);
            } else if (exchange.getRequestMethod().equals("GET") && path.startsWith("/accounts/")) {
                fetch(exchange, path.substring("/accounts/".length()));
            } else {
                answer(exchange, 404, message("No such route: " + path));
            }
        } catch (RuntimeException e) {
            answer(exchange, 400, message("Bad request: " + e.getMessage()));
        }
    }

    private void create(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        String tenantId = request.get("tenantId").getAsString();
        String id = request.has("id") && !request.get("id").getAsString().isEmpty() ? request.get("id").getAsString() : UUID.randomUUID().toString();
        if (accounts.containsKey(tenantId + "/" + id)) {
            answer(exchange, 409, message("The account " + id + " exists."));
            return;
        }
        String now = now();
        JsonObject account = new JsonObject();
        account.addProperty("id", id);
        account.addProperty("tenantId", tenantId);
        account.addProperty("securityToken", UUID.randomUUID().toString());
        account.addProperty("createdAt", now);
        account.addProperty("updatedAt", now);
        account.addProperty("lastLogin", now);
        account.addProperty("banReason", "");
        account.add("accountData", request.has("accountData") ? request.get("accountData") : new JsonObject());
        accounts.put(tenantId + "/" + id, account);
        answer(exchange, 201, wrap("account", account));
    }

    private void authenticate(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        JsonObject account = accounts.get(request.get("tenantId").getAsString() + "/" + request.get("accountId").getAsString());
        if (account == null) {
            answer(exchange, 404, message("No such account."));
        } else if (!account.get("securityToken").getAsString().equals(request.get("securityToken").getAsString())) {
            answer(exchange, 401, message("The security token does not match."));
        } else {
            account.addProperty("lastLogin", now());
            JsonObject answer = new JsonObject();
            answer.addProperty("accountId", account.get("id").getAsString());
            answer(exchange, 200, answer.toString());
        }
    }

    private void fetch(HttpExchange exchange, String id) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String tenantId = query == null ? "" : query.replaceFirst(".*tenantId=([^&]*).*", "$1");
        JsonObject account = accounts.get(tenantId + "/" + id);
        String token = exchange.getRequestHeaders().getFirst("Wildlife-Platform-Player-Token");
        if (account == null) {
            answer(exchange, 404, message("No such account."));
        } else if (!account.get("securityToken").getAsString().equals(token)) {
            answer(exchange, 401, message("The security token does not match."));
        } else {
            answer(exchange, 200, wrap("account", account));
        }
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String wrap(String name, JsonObject value) {
        JsonObject wrapper = new JsonObject();
        wrapper.add(name, value);
        return wrapper.toString();
    }

    private static String message(String text) {
        JsonObject error = new JsonObject();
        error.addProperty("message", text);
        return error.toString();
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
