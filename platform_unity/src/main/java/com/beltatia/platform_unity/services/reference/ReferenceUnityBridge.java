package com.beltatia.platform_unity.services.reference;

import android.content.Context;
import android.util.Log;

import kotlin.NoWhenBranchMatchedException;
import com.unity3d.player.UnityPlayer;
import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.services.reference.Reference;
import com.beltatia.platform.services.reference.ReferenceDependencies;
import com.beltatia.platform.services.reference.ReferenceEchoFailure;
import com.beltatia.platform.services.reference.ReferenceService;
import com.beltatia.platform.utilities.filestorage.FileStorageFailure;
import com.beltatia.platform.utilities.keyvaluestorage.KeyValueStorageFailure;
import com.beltatia.platform_unity.utilities.bridging.BridgeResult;
import com.beltatia.platform_unity.utilities.bridging.GsonBridgingSerializer;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * The Unity-facing surface for the Reference service.
 *
 * <p>Every entry point is a static that Unity calls directly. Calls that can fail return a
 * {@linkplain BridgeResult serialized result} rather than throwing; successes travel the same
 * envelope, so each such call yields exactly one JSON string. Value changes and echo answers are
 * reported back to Unity through native callbacks, each behind its own enable flag.
 */
public final class ReferenceUnityBridge {

    private static final String TAG = "ReferenceUnityBridge";

    /**
     * Null until initialize succeeds. While it is null, every other entry point returns a zero,
     * empty or false default, does nothing, or answers UNAVAILABLE.
     */
    private static Reference reference;

    public static final ReferenceUnityBridge INSTANCE = new ReferenceUnityBridge();

    private static final GsonBridgingSerializer serializer = new GsonBridgingSerializer();

    /** Whether a value change is forwarded to Unity through {@link #nativeOnValueChanged()}. */
    /* package */ static boolean callbackEnabled = false;

    /** Whether a completed echo is forwarded to Unity through {@link #nativeOnEchoCompleted}. */
    private static boolean echoCompletionEnabled = false;

    /**
     * Only INSTANCE exists. It is the subscriber to value changes and the receiver of both native
     * callbacks.
     */
    private ReferenceUnityBridge() {
    }

    /**
     * Initializes the Reference service from C#.
     *
     * @param configJson the Reference config JSON.
     * @return the serialized {@link BridgeResult} envelope.
     */
    public static String initialize(String configJson) {
        try {
            // A null parse result is reported as INVALID_CONFIG with no field. A missing name, by
            // contrast, names the "name" field.
            var payload = serializer.deserialize(configJson, ReferenceConfigPayload.class);
            if (payload == null) {
                Log.e(TAG, "Failed to parse the Reference config JSON.");
                return INSTANCE.invalidConfig("Failed to parse the Reference config JSON.", null);
            }
            String name = payload.resolvedName();
            if (name == null) {
                Log.e(TAG, "The Reference config carries no usable name.");
                return INSTANCE.invalidConfig("The Reference config requires a non-blank name.", "name");
            }
            // The service is built on the application context of the current Unity activity.
            Context context = null;
            // This is null until Unity has an activity, so initializing before then fails with
            // NO_CONTEXT and builds no service.
            Context currentActivity = UnityPlayer.currentActivity;
            if (currentActivity != null) {
                context = currentActivity.getApplicationContext();
            }
            if (context == null) {
                Log.e(TAG, "No current Unity Activity; cannot resolve the Android Context for Reference.");
                return INSTANCE.failure("NO_CONTEXT", "No current Unity Activity; cannot resolve the Android Context.");
            }

            var service = new ReferenceService(new ReferenceDependencies(context, name),
                    payload.toOptions());
            var initialized = service.initialize();
            // Only a failed initialize returns early. Its error is read as a FileStorageFailure,
            // both for the logged cause and for the returned message.
            if (initialized instanceof Outcome.Failure initializeFailure) {
                Log.e(TAG, "Failed to persist the Reference state",
                        ((FileStorageFailure) initializeFailure.getError()).getCause());
                return INSTANCE.failure("PERSIST_FAILED", "Failed to persist the Reference state: "
                        + ((FileStorageFailure) initializeFailure.getError()).getMessage());
            }

            // Stored only after initialize succeeded, so the accessors never reach a service whose
            // state failed to persist.
            reference = service;

            // Relay value changes to Unity; the callback checks callbackEnabled on each change.
            service.getValueChanged().subscribe(INSTANCE, ValueChangedCallback.INSTANCE);

            return INSTANCE.success();
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize Reference", e);
            // getMessage can be null; the exception's own string form is then appended instead.
            return INSTANCE.failure("UNAVAILABLE", "Reference is unavailable: " + (e.getMessage() != null ? e.getMessage() : e));
        }
    }

    /** Builds the failure for a config the service could not be started with. */
    private String invalidConfig(String message, String field) {
        return serializer.serialize(BridgeResult.Companion.failed(
                new ReferenceConfigError("INVALID_CONFIG", message, field)));
    }

    /** Returns the current value, or {@code 0} when the service has not been initialized. */
    public static int getMutableValue() {
        // Read once into a local so the null check and the call use the same service. The other
        // entry points follow the same pattern.
        var current = reference;
        return current != null ? current.getMutableValue() : 0;
    }

    // Value accessors and echo. These delegate to the Reference service the initialize entry point
    // stores.

    /**
     * Echoes {@code message} through the service.
     *
     * <p>The answer is delivered once, through {@link #nativeOnEchoCompleted}, together with the
     * caller's {@code token}; a second completion of the same echo is dropped.
     *
     * @param message the message to echo.
     * @param token   an identity assigned by the caller that the answer carries back.
     */
    public static void echo(String message, long token) {
        var current = reference;
        if (current == null) {
            // This path also goes through answerEcho, so while echo completion is disabled the
            // caller gets no answer for this token at all.
            INSTANCE.answerEcho(token, INSTANCE.failure("UNAVAILABLE", "Reference is not initialized."));
            return;
        }

        // A fresh guard for each echo call. Its flag is set on the first completion, so each token
        // is answered at most once.
        Ref.BooleanRef answered = new Ref.BooleanRef();
        class EchoListener extends Lambda implements Function1 {
            EchoListener() {
                super(1);
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object invoke(Object argument) {
                // Untyped entry point; it narrows the argument and forwards to the typed overload
                // below.
                invoke((Outcome<String, ReferenceEchoFailure>) argument);
                return Unit.INSTANCE;
            }

            public final void invoke(Outcome<String, ReferenceEchoFailure> outcome) {
                if (answered.element) {
                    Log.w(TAG, "An echo completed twice; dropping the second answer.");
                    return;
                }
                // Set before answering, so a completion that arrives during delivery is also
                // dropped.
                answered.element = true;
                INSTANCE.answerEcho(token, INSTANCE.encodeEcho(outcome));
            }
        }
        current.echo(message, new EchoListener());
    }

    /* package */ final native void nativeOnValueChanged();

    private final native void nativeOnEchoCompleted(long token, String resultJson);

    /** Hands an echo's answer to Unity, or drops it while echo completion is disabled. */
    private void answerEcho(long token, String resultJson) {
        // A dropped answer is not kept. Enabling echo completion later does not replay it.
        if (!echoCompletionEnabled) {
            Log.w(TAG, "An echo completed before Unity bound its native; dropping the answer.");
            return;
        }
        nativeOnEchoCompleted(token, resultJson);
    }

    /** Serializes a finished echo's outcome as a {@link BridgeResult}. */
    private String encodeEcho(Outcome<String, ReferenceEchoFailure> outcome) {
        if (outcome instanceof Outcome.Success success) {
            return serializer.serialize(BridgeResult.Companion.succeeded(success.getValue()));
        }
        if (outcome instanceof Outcome.Failure failed) {
            // Only the failure's message crosses to Unity, under the fixed code ECHO_REJECTED.
            return failure("ECHO_REJECTED", ((ReferenceEchoFailure) failed.getError()).getMessage());
        }
        // Outcome is sealed over its two subtypes, both handled above; this is unreachable.
        throw new NoWhenBranchMatchedException();
    }

    /** Flushes the service's pending echoes. */
    public static String flushEchoes() {
        var current = reference;
        if (current == null) {
            return INSTANCE.failure("UNAVAILABLE", "Reference is not initialized.");
        }
        current.flushEchoes();
        return INSTANCE.success();
    }

    /** Returns the retained record as JSON, or {@code ""} when there is none or it cannot be encoded. */
    public static String getRecordJson() {
        var current = reference;
        if (current == null) {
            return "";
        }
        var record = current.getRecord();
        if (record == null) {
            return "";
        }
        try {
            return serializer.serialize(record);
        } catch (Exception e) {
            Log.e(TAG, "Failed to encode the Reference record", e);
            return "";
        }
    }

    /**
     * Regenerates the record. On success the envelope carries the new value; on a persist failure
     * it carries PERSIST_FAILED with the storage error's message.
     */
    public static String regenerateRecord() {
        var current = reference;
        if (current == null) {
            return INSTANCE.failure("UNAVAILABLE", "Reference is not initialized.");
        }
        var result = current.regenerateRecord();
        if (result instanceof Outcome.Success success) {
            return serializer.serialize(BridgeResult.Companion.succeeded(success.getValue()));
        }
        if (result instanceof Outcome.Failure failure) {
            Log.w(TAG, "Failed to persist the regenerated record", ((FileStorageFailure) failure.getError()).getCause());
            return INSTANCE.failure("PERSIST_FAILED", ((FileStorageFailure) failure.getError()).getMessage());
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Clears the service's state. Success carries no value, and a persist failure returns
     * PERSIST_FAILED with the storage error's message.
     */
    public static String clear() {
        var current = reference;
        if (current == null) {
            return INSTANCE.failure("UNAVAILABLE", "Reference is not initialized.");
        }
        var result = current.clear();
        if (result instanceof Outcome.Success) {
            return INSTANCE.success();
        }
        if (result instanceof Outcome.Failure failure) {
            Log.w(TAG, "Failed to clear the Reference state", ((FileStorageFailure) failure.getError()).getCause());
            return INSTANCE.failure("PERSIST_FAILED", ((FileStorageFailure) failure.getError()).getMessage());
        }
        throw new NoWhenBranchMatchedException();
    }

    /** Enables forwarding of value changes to Unity. */
    public static void enableValueChangedCallback() {
        callbackEnabled = true;
    }

    /** Disables forwarding of value changes to Unity. */
    public static void disableValueChangedCallback() {
        callbackEnabled = false;
    }

    /** Enables delivery of echo answers to Unity. */
    public static void enableEchoCompletion() {
        echoCompletionEnabled = true;
    }

    /** Disables delivery of echo answers to Unity; answers arriving meanwhile are dropped. */
    public static void disableEchoCompletion() {
        echoCompletionEnabled = false;
    }

    public static int getInt() {
        var current = reference;
        return current != null ? current.getIntValue() : 0;
    }

    /**
     * Setters return nothing; before initialize they are silently ignored.
     */
    public static void setInt(int value) {
        var current = reference;
        if (current != null) current.setInt(value);
    }

    public static long getLong() {
        var current = reference;
        return current != null ? current.getLongValue() : 0;
    }

    public static void setLong(long value) {
        var current = reference;
        if (current != null) current.setLong(value);
    }

    public static double getDouble() {
        var current = reference;
        return current != null ? current.getDoubleValue() : 0.0;
    }

    public static void setDouble(double value) {
        var current = reference;
        if (current != null) current.setDouble(value);
    }

    public static float getFloat() {
        var current = reference;
        return current != null ? current.getFloatValue() : 0.0f;
    }

    public static void setFloat(float value) {
        var current = reference;
        if (current != null) current.setFloat(value);
    }

    public static boolean getBool() {
        var current = reference;
        // Returns false, not an error, when the service is not initialized.
        return current != null && current.getBoolValue();
    }

    public static void setBool(boolean value) {
        var current = reference;
        if (current != null) current.setBool(value);
    }

    public static String getString() {
        var current = reference;
        var value = current != null ? current.getStringValue() : null;
        // A null, whether from no service or no value, becomes "", so Unity never receives null. A
        // stored empty string looks the same.
        return value != null ? value : "";
    }

    public static void setString(String value) {
        var current = reference;
        if (current != null) current.setString(value);
    }

    public static String getFixedString() {
        var current = reference;
        var value = current != null ? current.getFixedString() : null;
        return value != null ? value : "";
    }

    public static String getRandomString() {
        var current = reference;
        var value = current != null ? current.getRandomString() : null;
        return value != null ? value : "";
    }

    public static int[] getIntArrayValues() {
        var current = reference;
        if (current == null) {
            // Arrays follow the same rule: a zero-length array, never null, whether the service or
            // the value is missing.
            return new int[0];
        }
        var value = current.getIntArray();
        return value != null ? value : new int[0];
    }

    public static void setIntArray(int[] value) {
        var current = reference;
        if (current != null) current.setIntArray(value);
    }

    public static long[] getLongArrayValues() {
        var current = reference;
        if (current == null) {
            return new long[0];
        }
        var value = current.getLongArray();
        return value != null ? value : new long[0];
    }

    public static void setLongArray(long[] value) {
        var current = reference;
        if (current != null) current.setLongArray(value);
    }

    public static double[] getDoubleArrayValues() {
        var current = reference;
        if (current == null) {
            return new double[0];
        }
        var value = current.getDoubleArray();
        return value != null ? value : new double[0];
    }

    public static void setDoubleArray(double[] value) {
        var current = reference;
        if (current != null) current.setDoubleArray(value);
    }

    public static float[] getFloatArrayValues() {
        var current = reference;
        if (current == null) {
            return new float[0];
        }
        var value = current.getFloatArray();
        return value != null ? value : new float[0];
    }

    public static void setFloatArray(float[] value) {
        var current = reference;
        if (current != null) current.setFloatArray(value);
    }

    public static boolean[] getBoolArrayValues() {
        var current = reference;
        if (current == null) {
            return new boolean[0];
        }
        var value = current.getBoolArray();
        return value != null ? value : new boolean[0];
    }

    public static void setBoolArray(boolean[] value) {
        var current = reference;
        if (current != null) current.setBoolArray(value);
    }

    public static String[] getStringArrayValues() {
        var current = reference;
        // Without a service or a list, the empty list yields a zero-length array.
        List list = current != null ? current.getStringArray() : null;
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        // The zero-length argument only fixes the element type; toArray allocates an array of the
        // list's size.
        return (String[]) list.toArray(new String[0]);
    }

    public static void setStringArray(String[] value) {
        var current = reference;
        if (current != null) current.setStringArray(ArraysKt.toList(value));
    }

    /**
     * Increments the mutable value. A persist failure here is a KeyValueStorageFailure rather than
     * a file-storage one, and becomes PERSIST_FAILED.
     */
    public static String increaseMutableValue() {
        var current = reference;
        if (current == null) {
            return INSTANCE.failure("UNAVAILABLE", "Reference is not initialized.");
        }
        var result = current.increaseMutableValue();
        if (result instanceof Outcome.Success) {
            return INSTANCE.success();
        }
        if (result instanceof Outcome.Failure failure) {
            Log.w(TAG, "Failed to persist the counter", ((KeyValueStorageFailure) failure.getError()).getCause());
            return INSTANCE.failure("PERSIST_FAILED", ((KeyValueStorageFailure) failure.getError()).getMessage());
        }
        // Outcome is sealed over its two subtypes, both handled above; this is unreachable.
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Every failure except an invalid config goes through here, as a code plus a message.
     */
    private String failure(String code, String message) {
        return serializer.serialize(BridgeResult.Companion.failed(code, message));
    }

    private String success() {
        return serializer.serialize(BridgeResult.Companion.succeeded());
    }
}
