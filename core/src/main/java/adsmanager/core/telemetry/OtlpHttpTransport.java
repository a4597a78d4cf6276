/*
 * Sends OTLP JSON payloads over HTTP with OkHttp, posting to the base URL plus /v1/logs or
 * /v1/metrics. Each post builds a POST request, asks the client provider for a client, runs the
 * call synchronously and maps the outcome. A 2xx status is Delivered; 429, 502, 503 and 504 are
 * Retryable; any other status is Rejected with its code. Any exception, from a bad URL to a
 * timeout, is logged and also treated as Retryable. The default provider returns one lazily built
 * client shared by every instance.
 */
package adsmanager.core.telemetry;

import adsmanager.core.api.LogLevel;
import adsmanager.core.utils.WildLogger;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.OkHttpClient;
import kotlin.jvm.functions.Function0;


import kotlin.io.CloseableKt;

import okhttp3.Response;
import okhttp3.RequestBody;
import kotlin.text.Charsets;


import kotlin.collections.SetsKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;



public final class OtlpHttpTransport implements TelemetryTransport {
    public static final Companion Companion = new Companion(null);
    /**
     * Statuses treated as temporary; a status in this set defers the payload instead of rejecting
     * it.
     */
    private static final Set<Integer> RETRYABLE_STATUSES;
    private static final MediaType JSON;
    /**
     * Builds the shared default client on first access only.
     */
    private static final Lazy defaultClient$delegate;
    /**
     * Invoked on every post, so it decides whether calls share one client.
     */
    private final Function0 clientProvider;

    public OtlpHttpTransport() {
        this(null, 1, null);
    }

    public OtlpHttpTransport(Function0 clientProvider) {
        this.clientProvider = clientProvider;
    }

    /**
     * Mask bit 1 replaces the given provider with one that returns the shared default client.
     */
    public OtlpHttpTransport(Function0 clientProvider, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? () -> initDefaultClient() : clientProvider);
    }

    private final TelemetryExportResult post(String endpoint, String payload) {
        try {
            Request.Builder builder = new Request.Builder();
            builder.url(endpoint);
            RequestBody.Companion bodyFactory = RequestBody.Companion;
            byte[] bytes = payload.getBytes(Charsets.UTF_8);
            builder.method("POST", bodyFactory.create(bytes, JSON, 0, bytes.length));
            Request req = builder.build();
            OkHttpClient client = (OkHttpClient) this.clientProvider.invoke();
            // execute blocks the calling thread until the response arrives or the call times out.
            Response response = client.newCall(req).execute();

            TelemetryExportResult result;
            // If classify throws, closeFinally closes the response and the original error reaches
            // the outer catch, which turns it into Retryable.
            try {
                result = this.classify(response.code());
            } catch (Throwable e) {
                // Close the response while keeping the original failure.
                CloseableKt.closeFinally(response, e);
                throw e;
            }
            // Closing releases the connection; only the status code is read.
            response.close();
            return result;
        } catch (Throwable e) {
            WildLogger.INSTANCE.log("[Analytics] telemetry flush failed reason=" + e.getClass().getSimpleName(), LogLevel.DEBUG);
            return TelemetryExportResult.Retryable.INSTANCE;
        }
    }

    /**
     * Example: 204 gives Delivered, 503 gives Retryable, and 301 or 404 gives Rejected, since only
     * 200 through 299 count as success.
     */
    private final TelemetryExportResult classify(int status) {
        if (200 <= status && status < 300) {
            return TelemetryExportResult.Delivered.INSTANCE;
        }
        if (RETRYABLE_STATUSES.contains(status)) {
            WildLogger.INSTANCE.log("[Analytics] telemetry flush deferred status=" + status, LogLevel.DEBUG);
            return TelemetryExportResult.Retryable.INSTANCE;
        }
        WildLogger.INSTANCE.log("[Analytics] telemetry flush rejected status=" + status, LogLevel.WARNING);
        return new TelemetryExportResult.Rejected(status);
    }

    private static final OkHttpClient sharedDefaultClient() {
        return Companion.getDefaultClient();
    }

    private static final OkHttpClient createDefaultClient() {
        // The default client applies a 15-second call timeout.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.callTimeout(15L, unit);
        return builder.build();
    }

    @Override
    public TelemetryExportResult postLogs(String baseUrl, String body) {
        // The path is appended as is, so a base ending in /otel gives .../otel/v1/logs.
        return this.post(baseUrl + "/v1/logs", body);
    }

    @Override
    public TelemetryExportResult postMetrics(String baseUrl, String body) {
        return this.post(baseUrl + "/v1/metrics", body);
    }

    public static OkHttpClient buildDefaultClient() {
        return createDefaultClient();
    }

    /**
     * Reached through the default provider, so each call returns the same lazily created client.
     */
    public static OkHttpClient initDefaultClient() {
        return sharedDefaultClient();
    }

    static {
        RETRYABLE_STATUSES = SetsKt.setOf(new Integer[]{429, 502, 503, 504});
        JSON = MediaType.get("application/json");
        defaultClient$delegate = LazyKt.lazy(() -> buildDefaultClient());
    }

    public static final class Companion {
        private Companion() {
        }

        public final Set<Integer> getRETRYABLE_STATUSES() {
            return OtlpHttpTransport.RETRYABLE_STATUSES;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final OkHttpClient getDefaultClient() {
            return (OkHttpClient) OtlpHttpTransport.defaultClient$delegate.getValue();
        }
    }
}
