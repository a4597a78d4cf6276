package adsmanager.core.telemetry;

import adsmanager.core.api.LogLevel;
import adsmanager.core.utils.WildLogger;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import dorsavan.ads.b61;
import dorsavan.ads.go1;
import dorsavan.ads.hd1;
import dorsavan.ads.hj0;
import dorsavan.ads.ho1;
import dorsavan.ads.id1;
import dorsavan.ads.jm1;
import dorsavan.ads.jp1;
import dorsavan.ads.ko1;
import dorsavan.ads.kp;
import dorsavan.ads.ku0;
import dorsavan.ads.lc;
import dorsavan.ads.lo1;
import dorsavan.ads.nz0;
import dorsavan.ads.ud2;
import dorsavan.ads.x30;
import dorsavan.ads.x32;
import dorsavan.ads.zz5;

/**
 * Sends OTLP JSON over HTTP. Every outcome maps to Delivered, Retryable or Rejected, and no
 * exception escapes.
 */
public final class OtlpHttpTransport implements TelemetryTransport {
    public static final Companion Companion = new Companion(null);
    private static final Set<Integer> RETRYABLE_STATUSES;
    private static final b61 JSON;
    private static final nz0 defaultClient$delegate;
    private final hj0 clientProvider;

    public OtlpHttpTransport() {
        this(null, 1, null);
    }

    public OtlpHttpTransport(hj0 clientProvider) {
        this.clientProvider = clientProvider;
    }

    public OtlpHttpTransport(hj0 clientProvider, int mask, x30 marker) {
        // Mask bit 1 selects the default provider, which returns the single shared client built on
        // first use.
        this((mask & 1) != 0 ? () -> initDefaultClient() : clientProvider);
    }

    /**
     * Any exception becomes Retryable, whether it comes from building the request, the client or
     * the network. Rejected comes only from a received status.
     */
    private final TelemetryExportResult post(String endpoint, String payload) {
        try {
            go1 builder = new go1();
            builder.e(endpoint);
            ko1 bodyFactory = lo1.Companion;
            byte[] bytes = payload.getBytes(kp.a);
            builder.c("POST", ko1.d(bodyFactory, bytes, JSON, 0, 6));
            ho1 req = builder.a();
            id1 client = (id1) this.clientProvider.invoke();
            jp1 response = new jm1(client, req).execute();

            TelemetryExportResult result;
            try {
                result = this.classify(response.d);
            } catch (Throwable e) {
                // Close the response while keeping the original failure.
                zz5.f(response, e);
                throw e;
            }
            // The response is closed on both the success and the failure path.
            response.close();
            return result;
        } catch (Throwable e) {
            WildLogger.INSTANCE.log("[Analytics] telemetry flush failed reason=" + e.getClass().getSimpleName(), LogLevel.DEBUG);
            return TelemetryExportResult.Retryable.INSTANCE;
        }
    }

    /**
     * 2xx is Delivered, and 429, 502, 503 and 504 are Retryable. Anything else is Rejected with
     * its status; for example, 500 and 400 are not retried.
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

    private static final id1 sharedDefaultClient() {
        return Companion.getDefaultClient();
    }

    private static final id1 createDefaultClient() {
        // The default client applies a 15-second setting through ud2.b.
        hd1 builder = new hd1();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.w = ud2.b(15L, unit);
        return new id1(builder);
    }

    @Override
    public TelemetryExportResult postLogs(String baseUrl, String body) {
        // A baseUrl ending in "/" produces a double slash in the path.
        return this.post(baseUrl + "/v1/logs", body);
    }

    @Override
    public TelemetryExportResult postMetrics(String baseUrl, String body) {
        return this.post(baseUrl + "/v1/metrics", body);
    }

    public static id1 buildDefaultClient() {
        return createDefaultClient();
    }

    public static id1 initDefaultClient() {
        return sharedDefaultClient();
    }

    static {
        RETRYABLE_STATUSES = lc.M(new Integer[]{429, 502, 503, 504});
        JSON = ku0.n("application/json");
        defaultClient$delegate = new x32(() -> buildDefaultClient());
    }

    public static final class Companion {
        private Companion() {
        }

        public final Set<Integer> getRETRYABLE_STATUSES() {
            return OtlpHttpTransport.RETRYABLE_STATUSES;
        }

        public Companion(x30 marker) {
            this();
        }

        private final id1 getDefaultClient() {
            return (id1) OtlpHttpTransport.defaultClient$delegate.getValue();
        }
    }
}
