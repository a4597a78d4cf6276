/*
 * Reads the attribution stored under one fixed key, lets shouldAdopt decide whether the legacy
 * string from the block replaces it, and writes it back only on adoption. Each run returns a
 * report built from three values: whether the legacy value was written, the attribution string the
 * run settled on, and whether reading or writing the store failed. Store failures are logged and
 * reported instead of thrown. A null value read from the store, or null in the block, is treated
 * as an empty string.
 */
package com.beltatia.platform_unity.platform;

import android.util.Log;

import kotlin.NoWhenBranchMatchedException;
import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.utilities.keyvaluestorage.KeyValueStorage;
import com.beltatia.platform.utilities.keyvaluestorage.KeyValueStorageFailure;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * Migration of the Singular attribution held by the Unity layer into the native key-value
 * store.
 *
 * <p>The legacy payload is copied into the native store only when it is a JSON object that
 * differs from the stored value, and only where the store has no value or the payload is
 * flagged to override it.
 */
public final class UnitySingularAttributionMigration {

    private static final String TAG = "Singular";

    public static final UnitySingularAttributionMigration INSTANCE = new UnitySingularAttributionMigration();

    private UnitySingularAttributionMigration() {
    }

    /**
     * Runs the migration against the given store using the legacy payload bundled in the block.
     */
    public SingularAttributionReport run(PlatformMigrationPayload.SingularBlock block, KeyValueStorage store) {
        String nativeAttribution;
        // The stored value is read first because shouldAdopt compares against it. A successful
        // read of null becomes "" below, so an absent value and an empty one lead to the same
        // decision.
        Outcome<String, KeyValueStorageFailure> current = store.getString("SINGULAR_ATTRIBUTION_RAW_DATA");
        if (current instanceof Outcome.Success) {
            nativeAttribution = ((Outcome.Success<String>) current).getValue();
            if (nativeAttribution == null) {
                nativeAttribution = "";
            }
        } else {
            // A read failure ends the run before the legacy payload is looked at. The report then
            // says not adopted, carries an empty value and sets the failure flag.
            if (current instanceof Outcome.Failure) {
                Outcome.Failure<KeyValueStorageFailure> failure =
                        (Outcome.Failure<KeyValueStorageFailure>) current;
                Log.e(TAG,
                        "The attribution migration could not read the native store: "
                                + failure.getError().getMessage(),
                        failure.getError().getCause()
                );
                return new SingularAttributionReport(false, "", true);
            }
            // Reached only if the outcome is neither a Success nor a Failure.
            throw new NoWhenBranchMatchedException();
        }

        String legacy = block.getLegacyAttribution();
        String legacyAttribution = legacy != null ? legacy : "";
        // When the legacy value is not adopted, the report carries the value already stored, which
        // remains the one in effect.
        if (!shouldAdopt(legacyAttribution, nativeAttribution, block.getOverridesStored())) {
            return new SingularAttributionReport(false, nativeAttribution, false);
        }

        Outcome<Unit, KeyValueStorageFailure> write =
                store.setString("SINGULAR_ATTRIBUTION_RAW_DATA", legacyAttribution);
        if (write instanceof Outcome.Failure) {
            Outcome.Failure<KeyValueStorageFailure> failure =
                    (Outcome.Failure<KeyValueStorageFailure>) write;
            Log.e(TAG,
                    "The attribution migration could not write the native store: "
                            + failure.getError().getMessage(),
                    failure.getError().getCause()
            );
            // A failed write is reported the same way as a failed read: not adopted, empty value,
            // failure flag set.
            return new SingularAttributionReport(false, "", true);
        }
        Log.i(TAG, "Adopted the legacy attribution into the native store.");
        return new SingularAttributionReport(true, legacyAttribution, false);
    }

    /**
     * The checks run in a fixed order, and the JSON parse comes last. An empty legacy value, or
     * one equal to the stored value, is never adopted. A non-empty stored value is replaced only
     * when overridesStored is true. Only then must the legacy value parse as a JSON object.
     * Example: with stored "{\"a\":1}" and legacy "{\"a\":2}", overridesStored false returns false
     * at the second check, while true returns true.
     */
    private boolean shouldAdopt(String legacyAttribution, String storedAttribution, boolean overridesStored) {
        if (legacyAttribution.length() == 0 || Intrinsics.areEqual(legacyAttribution, storedAttribution)) {
            return false;
        }
        if (storedAttribution.length() > 0 && !overridesStored) {
            return false;
        }
        if (!isJsonObject(legacyAttribution)) {
            Log.w(TAG, "The legacy attribution is not a JSON object; the native store keeps its value.");
            return false;
        }
        return true;
    }

    /**
     * The JSONObject constructor throws JSONException for text that is not a JSON object, such as
     * "[1]" or plain words. A construction that succeeds is therefore the whole test, and the
     * parsed object is discarded.
     */
    private boolean isJsonObject(String str) {
        try {
            new JSONObject(str);
            return true;
        } catch (JSONException e) {
            Log.w(TAG, "The legacy attribution does not parse.", e);
            return false;
        }
    }
}
