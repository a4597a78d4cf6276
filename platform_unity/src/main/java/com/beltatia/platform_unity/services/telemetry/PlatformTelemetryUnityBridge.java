/*
 * Exposes telemetry metrics to Unity through static calls. The create methods build counters,
 * gauges and histograms on the platform's current Telemetry service and record each one in a
 * shared map keyed by name. The add, set and observe methods look instruments up in that map.
 * Creation results come back as CreateResult JSON, and value calls return null or a serialized
 * BridgeError. Callback methods toggle a shared flag and subscribe the singleton to flush and
 * sampling events, and the subscribers forward those events through a callback guard.
 */
package com.beltatia.platform_unity.services.telemetry;

import android.util.Log;

import kotlin.NoWhenBranchMatchedException;
import com.beltatia.platform.api.WildlifePlatform;
import com.beltatia.platform.api.telemetry.Telemetry;
import com.beltatia.platform.api.telemetry.TelemetryCounter;
import com.beltatia.platform.api.telemetry.TelemetryError;
import com.beltatia.platform.api.telemetry.TelemetryGauge;
import com.beltatia.platform.api.telemetry.TelemetryHistogram;
import com.beltatia.platform.api.telemetry.TelemetryInstrument;
import com.beltatia.platform.services.telemetry.PlatformTelemetryBinding;
import com.beltatia.platform_unity.platform.WildlifePlatformUnityBridge;
import com.beltatia.platform_unity.utilities.bridging.BridgeError;
import com.beltatia.platform_unity.utilities.bridging.GsonBridgingSerializer;
import com.beltatia.platform_unity.utilities.bridging.UnityCallbackGuard;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.ArraysKt;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.annotations.SerializedName;

/**
 * Bridges Telemetry to Unity.
 */
public final class PlatformTelemetryUnityBridge {

    // region -- Internal State --

    private static final String TAG = "PlatformTelemetryUnityBridge";
    /**
     * Serializes BridgeError for value-call failures only; creation results use the plain Gson
     * instance below.
     */
    private static final GsonBridgingSerializer serializer = new GsonBridgingSerializer();
    private static final Gson gson = new Gson();
    /**
     * Keyed by the requested name after a null name becomes the empty string; a concurrent map, so
     * puts and lookups from different threads need no extra locking.
     */
    private static final ConcurrentHashMap<String, TelemetryInstrument> instruments = new ConcurrentHashMap<>();

    /**
     * Singleton passed as the subscription owner in subscribe and disableCallbacks; the static
     * methods use it to reach the instance helpers.
     */
    public static final PlatformTelemetryUnityBridge INSTANCE = new PlatformTelemetryUnityBridge();

    /**
     * Read by both subscribers before each up-call; volatile, so a change made by disableCallbacks
     * or dispose is seen by other threads.
     */
    static volatile boolean callbacksEnabled = false;
    /**
     * Starts empty and holds the JSON of the latest flush that passed the subscriber's checks,
     * even when its up-call was dropped.
     */
    static volatile String lastFlushJson = "";

    /**
     * Starts as the shared guard and can be replaced through the setter; both subscribers read it
     * when a callback arrives.
     */
    private static volatile UnityCallbackGuard callbackGuard = UnityCallbackGuard.shared;

    private PlatformTelemetryUnityBridge() {}

    // endregion

    // region -- Instrument Creation --

    public static String createCounter(String name, String description,
                                       String unit, String tagsJson) {
        // Null arguments become empty strings before reaching the metrics API, so a null name
        // registers under the empty key.
        String key = name == null ? "" : name;
        String desc = description == null ? "" : description;
        String unitName = unit == null ? "" : unit;
        Telemetry service = INSTANCE.getTelemetry();
        // Without a platform or service, returns a failure result with code UNAVAILABLE instead of
        // throwing.
        if (service == null) {
            return INSTANCE.createFailure("UNAVAILABLE", "Telemetry is not initialized.");
        }
        try {
            TelemetryInstrument instrument = service.getMetrics()
                    .createCounter(key, desc, unitName, INSTANCE.parseTags(tagsJson));
            // Stored under the requested name, replacing any instrument of any kind already held
            // there.
            instruments.put(key, instrument);
            // Reports the instrument's own name, e.g. {"success":true,"name":"frames"}; Gson by
            // default omits the null error field.
            return INSTANCE.createSuccess(instrument.getName());
        } catch (TelemetryError ex) {
            // A TelemetryError with no message gets a fixed fallback text.
            String message = ex.getMessage() == null ? "Telemetry create failed." : ex.getMessage();
            return INSTANCE.createFailure(INSTANCE.errorCode(ex), message);
        }
    }

    public static String createGauge(String name, String description,
                                     String unit, String tagsJson) {
        String key = name == null ? "" : name;
        String desc = description == null ? "" : description;
        String unitName = unit == null ? "" : unit;
        Telemetry service = INSTANCE.getTelemetry();
        if (service == null) {
            return INSTANCE.createFailure("UNAVAILABLE", "Telemetry is not initialized.");
        }
        try {
            TelemetryInstrument instrument = service.getMetrics()
                    .createGauge(key, desc, unitName, INSTANCE.parseTags(tagsJson));
            instruments.put(key, instrument);
            return INSTANCE.createSuccess(instrument.getName());
        } catch (TelemetryError ex) {
            String message = ex.getMessage() == null ? "Telemetry create failed." : ex.getMessage();
            return INSTANCE.createFailure(INSTANCE.errorCode(ex), message);
        }
    }

    public static String createHistogram(String name, String description,
                                         String unit, String tagsJson,
                                         String bucketsJson) {
        String key = name == null ? "" : name;
        String desc = description == null ? "" : description;
        String unitName = unit == null ? "" : unit;
        Telemetry service = INSTANCE.getTelemetry();
        if (service == null) {
            return INSTANCE.createFailure("UNAVAILABLE", "Telemetry is not initialized.");
        }
        // Buckets stay null when bucketsJson is null or the JSON literal null; e.g. "[0.5,1,5]"
        // becomes the list 0.5, 1.0, 5.0.
        List<Double> buckets = null;
        try {
            if (bucketsJson != null) {
                Double[] saved = (Double[]) gson.fromJson(bucketsJson, Double[].class);
                if (saved != null) {
                    buckets = ArraysKt.toList(saved);
                }
            }
            TelemetryInstrument instrument = service.getMetrics()
                    .createHistogram(key, desc, unitName, INSTANCE.parseTags(tagsJson), buckets);
            instruments.put(key, instrument);
            return INSTANCE.createSuccess(instrument.getName());
        } catch (TelemetryError ex) {
            String message = ex.getMessage() == null ? "Telemetry create failed." : ex.getMessage();
            return INSTANCE.createFailure(INSTANCE.errorCode(ex), message);
        }
    }

    // endregion

    // region -- Instrument Usage --

    public static String addCounter(String name, int value, String tagsJson) {
        String key = name == null ? "" : name;
        // Only instruments created through this bridge and not yet cleared by dispose can be
        // found.
        Object instrument = instruments.get(key);

        TelemetryCounter counter = null;
        // instanceof is false both for a missing key and for a name registered as a gauge or
        // histogram, so both cases take the not-found path.
        if (instrument instanceof TelemetryCounter)
            counter = (TelemetryCounter) instrument;

        if (counter == null) {
            Log.e(TAG, "Could not find instrument to update counter: " + key);
            // A miss and a successful add both return null; only a TelemetryError produces a
            // non-null string.
            return null;
        }
        
        try {
            counter.add(value, INSTANCE.parseTags(tagsJson));
            return null;
        } catch (TelemetryError ex) {
            String message = ex.getMessage() == null ? "Telemetry value call failed." : ex.getMessage();
          // Returns a bare serialized BridgeError, not a CreateResult.
          return INSTANCE.valueFailure(INSTANCE.errorCode(ex), message);
        }
    }

    /**
     * Uses the same lookup and return rules as addCounter, applied to gauges.
     */
    public static String setGauge(String name, int value, String tagsJson) {
        String key = name == null ? "" : name;
        Object instrument = instruments.get(key);

        TelemetryGauge gauge = null;
        if (instrument instanceof TelemetryGauge)
            gauge = (TelemetryGauge) instrument;

        if (gauge == null) {
            Log.e(TAG, "Could not find instrument to update gauge: " + key);
            return null;
        }
        
        try {
            gauge.set(value, INSTANCE.parseTags(tagsJson));
            return null;
        } catch (TelemetryError ex) {
            String message = ex.getMessage() == null ? "Telemetry value call failed." : ex.getMessage();
          return INSTANCE.valueFailure(INSTANCE.errorCode(ex), message);
        }
    }

    /**
     * Uses the same rules as addCounter; the amount here is a double, while counters and gauges
     * take int values.
     */
    public static String observeHistogram(String name, double amount, String tagsJson) {
        String key = name == null ? "" : name;
        Object instrument = instruments.get(key);

        TelemetryHistogram histogram = null;
        if (instrument instanceof TelemetryHistogram)
            histogram = (TelemetryHistogram) instrument;

        if (histogram == null) {
            Log.e(TAG, "Could not find instrument to update histogram: " + key);
            return null;
        }
        
        try {
            histogram.observe(amount, INSTANCE.parseTags(tagsJson));
            return null;
        } catch (TelemetryError ex) {
            String message = ex.getMessage() == null ? "Telemetry value call failed." : ex.getMessage();
          return INSTANCE.valueFailure(INSTANCE.errorCode(ex), message);
        }
    }

    // endregion

    // region -- Lifecycle & Callbacks --

    @SuppressWarnings("unchecked")
    private Map<String, String> parseTags(String tagsJson) {
        // Null tags pass through as null rather than as an empty map.
        if (tagsJson == null) {
            return null;
        }

      try {
        Type type = new TypeToken<Map<String, String>>() {}.getType();
        // E.g. {"region":"eu"} yields a one-entry map, while the JSON literal null yields null.
        return (Map<String, String>) gson.fromJson(tagsJson, type);
      } catch(Exception ignore) {
        // Parse failures are logged and turned into null tags, so the metric call still goes
        // ahead.
        Log.w(TAG, "Failed to parse the tags JSON; passing null tags.", ignore);
        return null;
      }
    }

    public static boolean isEnabled() {
        Telemetry service = INSTANCE.getTelemetry();
        // False without a service; otherwise the binding decides.
        return service != null && PlatformTelemetryBinding.INSTANCE.isEnabled(service);
    }

    public static void flush() {
        Telemetry service = INSTANCE.getTelemetry();
        // Does nothing when no service exists.
        if (service != null) {
            PlatformTelemetryBinding.INSTANCE.flush(service);
        }
    }

    public static void updateSamplingRate(double rate) {
        Telemetry service = INSTANCE.getTelemetry();
        if (service != null) {
            // The rate is forwarded here without any range check.
            service.updateSamplingRate(rate);
        }
    }

    public static void enableCallbacks() {
        // The flag is set even when no service exists yet; in that case nothing is subscribed, and
        // another call is needed once the platform is up.
        callbacksEnabled = true;
        Telemetry service = INSTANCE.getTelemetry();
        if (service != null) {
            INSTANCE.subscribe(service);
        }
    }

    public static void disableCallbacks() {
        // Clearing the flag first makes both subscribers ignore events, even when no service
        // exists and unsubscribe is skipped.
        callbacksEnabled = false;
        Telemetry service = INSTANCE.getTelemetry();
        if (service != null) {
            PlatformTelemetryBinding.INSTANCE.unsubscribe(service, INSTANCE);
        }
    }

    public static void dispose() {
        // Clears the instruments and the flag but leaves subscriptions in place; the flag alone
        // stops their up-calls until enableCallbacks runs again.
        instruments.clear();
        callbacksEnabled = false;
    }

    public static String getLastFlushJson() {
        return lastFlushJson;
    }

    // endregion

    // region -- Private & Internal --

    private void subscribe(Telemetry service) {
        PlatformTelemetryBinding binding = PlatformTelemetryBinding.INSTANCE;
        // The owner is this singleton, the same object disableCallbacks passes to unsubscribe;
        // each subscriber captures the service so it can ignore events once getTelemetry returns
        // another one.
        binding.subscribeFlushed(service, this, new FlushSubscriber(service));
        binding.subscribeSamplingUpdated(service, this, new SamplingUpdateSubscriber(service));
    }

    private String createSuccess(String name) {
        CreateResult result = new CreateResult(true, name, null);
        return gson.toJson(result);
    }

    private String createFailure(String code, String message) {
        BridgeError error = new BridgeError(code, message);
        // Failure JSON has success set to false, no name, and the error, e.g. with code
        // UNAVAILABLE.
        CreateResult result = new CreateResult(false, null, error);
        return gson.toJson(result);
    }

    private String valueFailure(String code, String message) {
        BridgeError error = new BridgeError(code, message);
        return serializer.serialize(error);
    }

    /**
     * Maps the three known TelemetryError subtypes to string codes that Unity can match on.
     */
    private String errorCode(TelemetryError error) {
        if (error instanceof TelemetryError.DuplicateMetricName) {
            return "DUPLICATE_METRIC_NAME";
        } else if (error instanceof TelemetryError.ReservedTag) {
            return "RESERVED_TAG";
        } else if (error instanceof TelemetryError.ConflictingTagValue) {
            return "CONFLICTING_TAG_VALUE";
        }
        // No matching error type.
        throw new NoWhenBranchMatchedException();
    }

    public Telemetry getTelemetry() {
        // Looked up on every call, so it follows the platform held by WildlifePlatformUnityBridge
        // and is null while that platform is null.
        WildlifePlatform platform = WildlifePlatformUnityBridge.INSTANCE.getPlatform();
        return platform != null ? platform.getTelemetry() : null;
    }

    public UnityCallbackGuard getCallbackGuard$platform_unity_release() {
        return callbackGuard;
    }

    /**
     * The field is static, so one setter call changes the guard for every later flush and sampling
     * callback.
     */
    public void setCallbackGuard$platform_unity_release(UnityCallbackGuard value) {
        callbackGuard = value;
    }

    final native void nativeOnFlushed();
    /**
     * Called from SamplingUpdateUpCall with the flag unchanged.
     */
    final native void nativeOnSamplingUpdated(boolean enabled);

    // endregion

    /**
     * Result of an instrument creation, serialized to JSON for Unity.
     */
    public static final class CreateResult {
        /**
         * SerializedName fixes the JSON keys as success, name and error.
         */
        @SerializedName("success")
        private final boolean success;
        @SerializedName("name")
        private final String name;
        @SerializedName("error")
        private final BridgeError error;

        public CreateResult(boolean success, String name, BridgeError error) {
            this.success = success;
            this.name = name;
            this.error = error;
        }

        public BridgeError getError() {
            return error;
        }

        public String getName() {
            return name;
        }

        public boolean getSuccess() {
            return success;
        }
    }
}
