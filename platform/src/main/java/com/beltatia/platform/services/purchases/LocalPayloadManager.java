/*
 * Keeps custom purchase payloads as JSON strings in SharedPreferences, under the prefix plus ":"
 * plus either a transaction id or a sku. savePayloadBySku stores the builder's map under the sku.
 * savePayloadByTransactionId copies a merged payload under the transaction id once. getPayload
 * reads the transaction entry before the sku entry. getMergedPayload overlays the builder's
 * current values on the stored map, and deletePayload drops both entries.
 */
package com.beltatia.platform.services.purchases;

import android.content.SharedPreferences;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.jvm.internal.DefaultConstructorMarker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;


public final class LocalPayloadManager {
    public static final String SHARED_CUSTOM_PAYLOAD_PREFIX = "PURCHASES_CUSTOM_PAYLOAD";
    private final SharedPreferences sharedPreferences;
    private final PayloadBuilder payloadBuilder;
    private final Gson gson;

    /**
     * The getClass calls make a null argument fail with NullPointerException at construction.
     */
    public LocalPayloadManager(SharedPreferences sharedPreferences, PayloadBuilder payloadBuilder, Gson gson) {
        sharedPreferences.getClass();
        payloadBuilder.getClass();
        gson.getClass();
        this.sharedPreferences = sharedPreferences;
        this.payloadBuilder = payloadBuilder;
        this.gson = gson;
    }

    public String getPayload(String transactionId, String sku) {
        sku.getClass();
        // For transaction "t1" and sku "gems", "PURCHASES_CUSTOM_PAYLOAD:t1" is tried first and
        // "PURCHASES_CUSTOM_PAYLOAD:gems" only if that has no value. A null or empty transaction
        // id goes straight to the sku key.
        if (transactionId != null && transactionId.length() != 0) {
            String transactionIdPayloadKey = SHARED_CUSTOM_PAYLOAD_PREFIX + ":" + transactionId;
            String transactionIdPayloadData = sharedPreferences.getString(transactionIdPayloadKey, null);
            if (transactionIdPayloadData != null) {
                return transactionIdPayloadData;
            }
        }

        if (sku.length() != 0) {
            String skuPayloadKey = SHARED_CUSTOM_PAYLOAD_PREFIX + ":" + sku;
            String skuPayloadData = sharedPreferences.getString(skuPayloadKey, null);
            if (skuPayloadData != null) {
                return skuPayloadData;
            }
        }
        // null comes back when neither key holds a value or both ids are empty.
        return null;
    }

    public Map<String, String> getMergedPayload(String transactionId, String sku) {
        sku.getClass();
        // The TypeToken keeps the generic map type so Gson parses the JSON into a string map.
        Type mapType = new TypeToken<Map<String, ? extends String>>() {}.getType();
        LinkedHashMap<String, String> finalPayload;
        try {
            String payloadString = getPayload(transactionId, sku);
            Map payloadMap = null;
            if (payloadString != null) {
                payloadMap = (Map) gson.fromJson(payloadString, mapType);
            }
            finalPayload = payloadMap != null
                    ? new LinkedHashMap<>((Map) payloadMap)
                    : new LinkedHashMap<>();
        } catch (Exception ex) {
            // Any exception while reading or parsing the stored payload leaves an empty map, so
            // the builder's values below are still returned.
            finalPayload = new LinkedHashMap<>();
        }

        // Builder entries are put after the stored ones, so on a duplicate key the builder wins.
        // Stored {"a":"1"} and builder {"a":"2","b":"3"} give {"a":"2","b":"3"}.
        Map<String, String> requestedPayload = payloadBuilder.onPayloadRequested(sku);
        if (requestedPayload != null) {
            for (Map.Entry<String, String> entry : requestedPayload.entrySet()) {
                finalPayload.put(entry.getKey(), entry.getValue());
            }
        }

        return finalPayload;
    }

    public void savePayloadBySku(String sku) {
        sku.getClass();
        // An empty sku or a null builder map writes nothing.
        if (sku.length() == 0) {
            return;
        }
        String purchaseKey = (SHARED_CUSTOM_PAYLOAD_PREFIX + ":" + sku);
        Map<String, String> payload = payloadBuilder.onPayloadRequested(sku);
        if (payload == null) {
            return;
        }
        String jsonPayload = gson.toJson(payload);
        sharedPreferences.edit().putString(purchaseKey, jsonPayload).apply();
    }

    public void savePayloadByTransactionId(String transactionId, String sku) {
        sku.getClass();
        if (transactionId == null || transactionId.length() == 0) {
            return;
        }

        String purchaseKey = (SHARED_CUSTOM_PAYLOAD_PREFIX + ":" + transactionId);
        // An existing entry under this transaction id is never overwritten, so the first payload
        // saved for a transaction stays.
        if (sharedPreferences.contains(purchaseKey)) {
            return;
        }
        // A null transaction id makes the merge start from the sku entry alone, then apply the
        // builder's values.
        Map<String, String> payload = getMergedPayload(null, sku);

        // An empty merged map is not stored, so later reads for this transaction fall back to the
        // sku key.
        if (payload.isEmpty()) {
            return;
        }
        String jsonPayload = gson.toJson(payload);
        sharedPreferences.edit().putString(purchaseKey, jsonPayload).apply();
    }

    public void deletePayload(String transactionId, String sku) {
        // The two keys are removed separately, and a null or empty id is skipped, so passing only
        // a transaction id leaves the sku entry in place.
        if (transactionId != null && transactionId.length() != 0) {
            String transactionIdPayloadKey = SHARED_CUSTOM_PAYLOAD_PREFIX + ":" + transactionId;
            sharedPreferences.edit().remove( transactionIdPayloadKey).apply();
        }
        if (sku != null && sku.length() != 0) {
            String skuPayloadKey = SHARED_CUSTOM_PAYLOAD_PREFIX + ":" + sku;
            sharedPreferences.edit().remove(skuPayloadKey).apply();
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
    public static final Companion Companion = new Companion(null);
}
