/*
 * Keeps the set of product SKUs whose purchases are still unfinished, stored as one JSON array
 * string in SharedPreferences under a single key. Saving and removing both read the whole stored
 * set, add or drop one SKU, and write the full array back with apply(). Reading therefore always
 * reflects the last write made through this class, and a missing key reads as an empty set.
 * Failures in either write path are logged and swallowed, so callers never see an exception.
 */
package com.beltatia.platform.services.purchases.google;

import android.content.SharedPreferences;

import com.eldatec.libs.core.Logger;
import com.beltatia.platform.services.analytics.json.GsonProvider;

import java.util.Set;

import org.json.JSONException;
import kotlin.collections.SetsKt;
import com.google.gson.reflect.TypeToken;


/**
 * Manages unfinished transactions
 */
public final class UnfinishedTransactionsManager {

    /**
     * Preferences key whose value is the JSON array, e.g. ["sku_a","sku_b"].
     */
    public static final String SHARED_PREFS_UNFINISHED_TRANSACTIONS_KEY = "UNFINISHED_TRANSACTIONS";

    public static final Companion Companion = new Companion();

    private final SharedPreferences sharedPrefs;

    public UnfinishedTransactionsManager(SharedPreferences sharedPrefs) {
        this.sharedPrefs = sharedPrefs;
    }

    /**
     * Parses the stored JSON into a set of SKUs; nothing saved yet falls back to "[]" and so
     * yields an empty set.
     */
    public Set<String> getUnfinishedTransactions() {
        try {
            // Lets the JSONException handler below compile; never runs
            if (false) {
                throw (JSONException) null;
            }
            String json = sharedPrefs.getString(SHARED_PREFS_UNFINISHED_TRANSACTIONS_KEY, "[]");
            //noinspection ConstantConditions
            return GsonProvider.INSTANCE.getGsonInstance()
                .fromJson(json, new TypeToken<Set<? extends String>>(){}.getType());
        } catch (JSONException e) {
            Logger.warn(this, e);
            return SetsKt.emptySet();
        }
    }

    /**
     * Read-modify-write: ["a","b"] with "a" removed is rewritten as ["b"]; an SKU not in the set
     * still causes a rewrite of the unchanged array.
     */
    public void removeUnfinishedTransaction(String consumableProductSku) {
        try {
            Set<String> unfinishedTransactions = this.getUnfinishedTransactions();
            // Builds a new set rather than changing the one read, then serializes that copy.
            Set<String> transactionsSet = SetsKt.minus(unfinishedTransactions, consumableProductSku);
            String transactionsJsonList = GsonProvider.INSTANCE.getGsonInstance().toJson(transactionsSet);
            sharedPrefs
                .edit()
                .putString(SHARED_PREFS_UNFINISHED_TRANSACTIONS_KEY, transactionsJsonList.toString())
                .apply();
        } catch (Exception e) {
            Logger.warn(this, e);
        }
    }

    /**
     * Set semantics make saving an SKU twice harmless: ["a"] plus "a" stays ["a"].
     */
    public void saveUnfinishedTransaction(String consumableProductSku) {
        try {
            Set<String> unfinishedTransactions = this.getUnfinishedTransactions();
            Set<String> transactionsSet = SetsKt.plus(unfinishedTransactions, consumableProductSku);
            String transactionsJsonList = GsonProvider.INSTANCE.getGsonInstance().toJson(transactionsSet);
            sharedPrefs
                .edit()
                .putString(SHARED_PREFS_UNFINISHED_TRANSACTIONS_KEY, transactionsJsonList.toString())
                .apply();
            // Logged only after the edit is queued, so a failure above skips this message and logs
            // a warning instead.
            Logger.log(this, "Unfinished transaction saved for " + consumableProductSku);
        } catch (Exception e) {
            Logger.warn(this, e);
        }
    }

    public static final class Companion {
        private Companion() {
        }

    }

}
