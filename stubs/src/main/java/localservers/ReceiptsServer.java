// Local replacement, on 127.0.0.1, of the purchases servers the platform SDK calls (their hosts
// are *.example placeholders): the receipts verifier (POST /v4/receipts/google), the receipts
// storage (POST /v1/google/purchase/consume, POST /v1/{stripe|aghanim}/checkout/create) and the
// payload API (PUT /api/v1/purchase/payload/player/{id}/sku/{sku}). Not the real services.
//
// start() sets the settings purchases.receiptsVerifier, purchases.receiptsStorage and
// purchases.payloadApi (system properties) to this server. The verifier checks a receipt's
// request and answers it signed with a key of its own: the app holds only the production
// public key, so it rejects the answer ("Signature did not match."); no key is made for it.
// Answers can be scripted per path for tests (answerNext).
package localservers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ReceiptsServer {
    private static ReceiptsServer running;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final KeyPair ownKey;
    /** Every request received, as "METHOD path body". */
    public final List<String> received = new ArrayList<>();
    /** Consumed purchase tokens, checkouts by transaction id. */
    public final Set<String> consumedTokens = new HashSet<>();
    public final Map<String, String> checkouts = new LinkedHashMap<>();
    private final Map<String, ConcurrentLinkedQueue<int[]>> scripted = new LinkedHashMap<>();

    private ReceiptsServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        ownKey = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once and points the purchases settings at it; returns its base URL. */
    public static synchronized String start() throws Exception {
        if (running == null) running = new ReceiptsServer();
        String url = running.url();
        System.setProperty("purchases.receiptsVerifier", url);
        System.setProperty("purchases.receiptsStorage", url);
        System.setProperty("purchases.payloadApi", url);
        return url;
    }

    public static synchronized ReceiptsServer get() {
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next request whose path starts with pathPrefix is answered with this status alone. */
    public synchronized void answerNext(String pathPrefix, int status) {
        scripted.computeIfAbsent(pathPrefix, k -> new ConcurrentLinkedQueue<>()).add(new int[]{status});
    }

    private synchronized Integer scriptedStatus(String path) {
        for (Map.Entry<String, ConcurrentLinkedQueue<int[]>> entry : scripted.entrySet()) {
            if (path.startsWith(entry.getKey()) && !entry.getValue().isEmpty()) return entry.getValue().poll()[0];
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            received.add(method + " " + exchange.getRequestURI() + " " + body);
        }
        System.out.println("[receipts server] " + method + " " + exchange.getRequestURI());
        Integer status = scriptedStatus(path);
        if (status != null) {
            reply(exchange, status, "{\"message\":\"Scripted\",\"description\":\"status " + status + "\",\"Err\":\"scripted " + status + "\"}");
            return;
        }
        try {
            if (method.equals("POST") && path.equals("/v4/receipts/google")) verify(exchange, body);
            else if (method.equals("POST") && path.equals("/v1/google/purchase/consume")) consume(exchange, body);
            else if (method.equals("POST") && path.matches("/v1/(stripe|aghanim)/checkout/create")) checkout(exchange, path, body);
            else if (method.equals("PUT") && path.startsWith("/api/v1/purchase/payload/player/")) payload(exchange);
            else reply(exchange, 404, "{\"message\":\"Not found\",\"Err\":\"not found\"}");
        } catch (RuntimeException e) {
            reply(exchange, 400, "{\"message\":\"Bad request\",\"description\":\"" + e.getClass().getSimpleName() + "\",\"Err\":\"bad request\"}");
        }
    }

    private void verify(HttpExchange exchange, String body) throws IOException {
        JsonObject receipt = gson.fromJson(body, JsonObject.class);
        String token = string(receipt, "token");
        String sku = string(receipt, "sku");
        String signature = string(receipt, "signature");
        JsonObject original = gson.fromJson(string(receipt, "originalJson"), JsonObject.class);
        if (token.isEmpty() || sku.isEmpty() || signature.isEmpty() || original == null
                || !sku.equals(string(original, "productId"))
                || !(token.equals(string(original, "purchaseToken")) || token.equals(string(original, "token")))) {
            reply(exchange, 400, "{\"message\":\"Invalid receipt\",\"description\":\"The receipt does not match its purchase.\"}");
            return;
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(ownKey.getPrivate());
            signer.update((token + sku + signature + timestamp).getBytes(StandardCharsets.UTF_8));
            JsonObject answer = new JsonObject();
            answer.addProperty("timestamp", timestamp);
            answer.addProperty("signature", Base64.getEncoder().encodeToString(signer.sign()));
            answer.addProperty("purchase_type", 0);
            reply(exchange, 200, answer.toString());
        } catch (Exception e) {
            reply(exchange, 500, "{\"message\":\"Internal error\",\"description\":\"" + e.getMessage() + "\"}");
        }
    }

    private void consume(HttpExchange exchange, String body) throws IOException {
        JsonObject request = gson.fromJson(body, JsonObject.class);
        String token = string(request, "purchaseToken");
        if (token.isEmpty() || string(request, "tenantId").isEmpty()) {
            reply(exchange, 400, "{\"Err\":\"tenantId and purchaseToken are required\"}");
            return;
        }
        synchronized (this) {
            if (!consumedTokens.add(token)) {
                reply(exchange, 409, "{\"Err\":\"purchase already consumed\"}");
                return;
            }
        }
        reply(exchange, 200, "{}");
    }

    private void checkout(HttpExchange exchange, String path, String body) throws IOException {
        JsonObject request = gson.fromJson(body, JsonObject.class);
        if (string(request, "sku").isEmpty() || string(request, "player_id").isEmpty()) {
            reply(exchange, 400, "{\"Err\":\"sku and player_id are required\"}");
            return;
        }
        String transactionId = string(request, "transaction_id");
        if (transactionId.isEmpty()) transactionId = UUID.randomUUID().toString();
        synchronized (this) {
            checkouts.put(transactionId, path.split("/")[2] + " " + string(request, "sku"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("url", url() + "/checkout/" + transactionId);
        answer.addProperty("transaction_id", transactionId);
        reply(exchange, 200, answer.toString());
    }

    private void payload(HttpExchange exchange) throws IOException {
        reply(exchange, 200, "{}");
    }

    private static String string(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
