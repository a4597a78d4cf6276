/*
 * Sends Google purchases to a receipt verification server and records the outcome in
 * SharedPreferences. verifyReceipt wraps the caller's listener and starts one ValidateReceiptTask
 * per purchase, tracked in activeTasks. Each attempt first saves the purchase under the "pr" key.
 * A valid result then moves it into the "vr" list, while an invalid one only drops it from "pr".
 * Each task is handed a reference to retryVerifyReceipt, which passes a new attempt and a give-up
 * callback to RetryHelper under an operation name built from the purchase id. The
 * SharedPreferences helpers synchronize on the instance, so reads and rewrites of each JSON list
 * do not interleave.
 */
package com.beltatia.platform.services.purchases.legacy.google.verifier;

import android.content.SharedPreferences;

import com.eldatec.libs.core.Logger;
import com.beltatia.platform.services.purchases.LocalPayloadManager;
import com.beltatia.platform.services.purchases.google.RetryHelper;
import com.beltatia.platform.services.purchases.google.verifier.SyncData;
import com.beltatia.platform.services.purchases.legacy.CustomPlayerIdProvider;
import com.beltatia.platform.services.purchases.legacy.google.GooglePurchase;
import com.beltatia.platform.services.purchases.legacy.google.PurchaseMapper;
import com.beltatia.platform.services.purchases.legacy.telemetry.PurchasesTelemetry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import kotlinx.coroutines.Dispatchers;
import kotlin.jvm.functions.Function0;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.CoroutineDispatcher;

public final class ReceiptVerifier {
    public static final Companion Companion = new Companion();
    /**
     * The setter stores CustomPlayerIdProvider.EMPTY in place of null.
     */
    private CustomPlayerIdProvider customPlayerIdProvider;
    private final ReceiptVerifierServer server;
    /**
     * Read each time an attempt starts, so a change through the setter reaches only tasks created
     * afterwards.
     */
    private Set<String> enabledServices;
    private final String clientId;
    private final String adId;
    private final String deviceModel;
    private final String serverAddress;
    private final RetryHelper retryHelper;
    private final PurchasesTelemetry purchasesTelemetry;
    private final LocalPayloadManager localPayloadManager;
    private final CoroutineDispatcher dispatcher;
    private final SharedPreferences sharedPrefs;
    /**
     * Holds an entry while a purchase has a running task. verifyReceipt ignores a purchase that is
     * present here, and every wrapped listener callback removes the entry. getActiveTasks returns
     * this live map, not a copy.
     */
    private final Map<GooglePurchase, ValidateReceiptTask> activeTasks;
    /**
     * Key of the JSON array of purchases sent for validation and not yet answered valid or
     * invalid; the helpers below use the literal "pr" rather than this constant.
     */
    private static final String SHARED_PREFS_UNVERIFIED_KEY = "pr";
    private static final String SHARED_PREFS_VERIFIED_KEY = "vr";
    /**
     * Appended to serverAddress on every attempt to form the request URL.
     */
    private static final String SERVER_ADDRESS_SUFFIX = "/v4/receipts/google";

    public ReceiptVerifier(
            SharedPreferences sharedPrefs,
            ReceiptVerifierServer server,
            String clientId,
            String deviceModel,
            Set<String> enabledServices,
            String adId,
            CustomPlayerIdProvider customPlayerIdProvider,
            RetryHelper retryHelper,
            PurchasesTelemetry purchasesTelemetry,
            LocalPayloadManager localPayloadManager,
            CoroutineDispatcher dispatcher) {
        super();
        // Every argument is checked except adId and customPlayerIdProvider, which may be null.
        if (sharedPrefs == null)
            throw new NullPointerException("sharedPrefs");
        if (server == null)
            throw new NullPointerException("server");
        if (clientId == null)
            throw new NullPointerException("clientId");
        if (deviceModel == null)
            throw new NullPointerException("deviceModel");
        if (enabledServices == null)
            throw new NullPointerException("enabledServices");
        if (retryHelper == null)
            throw new NullPointerException("retryHelper");
        if (purchasesTelemetry == null)
            throw new NullPointerException("purchasesTelemetry");
        if (localPayloadManager == null)
            throw new NullPointerException("localPayloadManager");
        if (dispatcher == null)
            throw new NullPointerException("dispatcher");
        this.sharedPrefs = sharedPrefs;
        this.server = server;
        this.clientId = clientId;
        this.deviceModel = deviceModel;
        this.enabledServices = enabledServices;
        this.adId = adId;
        this.retryHelper = retryHelper;
        this.purchasesTelemetry = purchasesTelemetry;
        this.localPayloadManager = localPayloadManager;
        this.dispatcher = dispatcher;
        // Starts empty; no task state is restored from SharedPreferences.
        this.activeTasks = new LinkedHashMap<>();
        setCustomPlayerIdProvider(customPlayerIdProvider);
        // The setting purchases.receiptsVerifier (a system property) may point it at another
        // host, such as a local replacement. Only SERVER_ADDRESS_SUFFIX is appended per request.
        this.serverAddress = System.getProperty("purchases.receiptsVerifier", "https://receipts-verifier.example");
    }

    // Bit 0x400 of defaultsMask means no dispatcher was given; Dispatchers.getIO() is used then.
    public ReceiptVerifier(
            SharedPreferences sharedPrefs,
            ReceiptVerifierServer server,
            String clientId,
            String deviceModel,
            Set<String> enabledServices,
            String adId,
            CustomPlayerIdProvider customPlayerIdProvider,
            RetryHelper retryHelper,
            PurchasesTelemetry purchasesTelemetry,
            LocalPayloadManager localPayloadManager,
            CoroutineDispatcher dispatcher,
            int defaultsMask,
            DefaultConstructorMarker marker) {
        this(sharedPrefs, server, clientId, deviceModel, enabledServices, adId, customPlayerIdProvider, retryHelper,
                purchasesTelemetry, localPayloadManager, (defaultsMask & 0x400) != 0 ? Dispatchers.getIO() : dispatcher);
    }

    /**
     * One name per purchase id, shared by resetWaitTime, retry and the retry-count lookups so they
     * all address the same retry state; for example, id "abc" gives "validate_receipt:abc".
     */
    private final String getRetryReceiptValidationOperationName(GooglePurchase purchase) {
        String str = purchase.getId();
        return "validate_receipt:" + str;
    }

    private final synchronized void addUnverifiedPurchase(GooglePurchase purchase) {
        try {
            // A missing key reads as an empty array.
            JSONArray json = new JSONArray(this.sharedPrefs.getString("pr", "[]"));
            String newPurchase = PurchaseMapper.INSTANCE.mapToString(purchase);

            boolean isPurchaseSaved = false;
            int length = json.length();
            for (int i = 0; i < length; i++) {
                // A purchase counts as already saved only when its mapped string matches exactly;
                // for example, stored ["A"] plus A stays ["A"], while plus B becomes ["A","B"].
                if (Intrinsics.areEqual(json.getString(i), newPurchase)) {
                    isPurchaseSaved = true;
                    break;
                }
            }
            if (!isPurchaseSaved) {
                json.put(newPurchase);
                // Nothing is written when the purchase was already present.
                this.sharedPrefs.edit().putString("pr", json.toString()).apply();
            }
        } catch (Exception ex) {
            Logger.warn(this, ex);
        }
    }

    private final synchronized void removeUnverifiedPurchase(GooglePurchase purchase) {
        try {
            // Rebuilds the array without every copy equal to the purchase; for example,
            // ["A","B","A"] minus A becomes ["B"].
            JSONArray json = new JSONArray(this.sharedPrefs.getString("pr", "[]"));
            JSONArray updatedJson = new JSONArray();
            String purchaseToRemove = PurchaseMapper.INSTANCE.mapToString(purchase);
            int length = json.length();
            for (int i = 0; i < length; i++) {
                String str = json.getString(i);
                if (!Intrinsics.areEqual(str, purchaseToRemove)) {
                    updatedJson.put(str);
                }
            }
            // Rewrites the key even when nothing matched.
            this.sharedPrefs.edit().putString("pr", updatedJson.toString()).apply();
        } catch (Exception ex) {
            Logger.warn(this, ex);
        }
    }

    /**
     * Duplicates are matched by token here, unlike the "pr" list, which compares whole mapped
     * strings. The whole list is read and rewritten under the lock, so entries that
     * getVerifiedPurchases skipped are not written back.
     */
    private final synchronized void addVerifiedPurchase(GooglePurchase newPurchase) {
        List<GooglePurchase> purchases = getVerifiedPurchases();
        boolean purchaseExists = false;
        Iterator<GooglePurchase> it = purchases.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            if (Intrinsics.areEqual(it.next().getToken(), newPurchase.getToken())) {
                purchaseExists = true;
                break;
            }
        }
        if (!purchaseExists) {
            // plus returns a new list with the purchase appended, so the list that
            // getVerifiedPurchases returned is not modified.
            purchases = CollectionsKt.plus(purchases, newPurchase);
            saveVerifiedPurchases(purchases);
        }
    }

    private final ReceiptVerifierBody createVerificationBody(GooglePurchase purchase) {
        // Extra fields merged by the local payload manager for this order id and SKU travel in the
        // body.
        Map<String, String> payloadMap = localPayloadManager.getMergedPayload(purchase.getOrderId(), purchase.getSku());
        String customPlayerId = null;
        CustomPlayerIdProvider provider = customPlayerIdProvider;
        if (provider != null) {
            // Asked again each time a body is built, so every retry attempt sends the current
            // player id.
            customPlayerId = provider.onCustomPlayerIdRequested();
        }
        return new ReceiptVerifierBody(
                purchase.getDeveloperPayload(),
                purchase.getItemType(),
                purchase.getOrderId(),
                purchase.getOriginalJson(),
                purchase.getPackageName(),
                purchase.getSignature(),
                purchase.getSku(),
                purchase.getToken(),
                purchase.getCurrencyCode(),
                "",
                clientId,
                adId,
                deviceModel,
                payloadMap,
                customPlayerId
        );
    }

    /**
     * Replaces the whole "vr" array; an empty list stores "[]".
     */
    private final synchronized void saveVerifiedPurchases(List<GooglePurchase> purchases) {
        try {
            JSONArray json = new JSONArray();
            for (GooglePurchase p : purchases) {
                json.put(PurchaseMapper.INSTANCE.mapToString(p));
            }
            this.sharedPrefs.edit().putString("vr", json.toString()).apply();
        } catch (Exception ex) {
            Logger.warn(this, ex);
        }
    }

    private final synchronized void startTaskForPurchase(GooglePurchase purchase, ValidateReceiptTask newTask) {
        // put overwrites any entry already held for the purchase, as happens when a retry attempt
        // starts a new task.
        activeTasks.put(purchase, newTask);
        newTask.startTask();
    }

    private final synchronized void stopTasksForPurchase(GooglePurchase purchase) {
        // Removing first makes a repeated stop a no-op, because remove then returns null.
        ValidateReceiptTask task = activeTasks.remove(purchase);
        if (task != null) {
            task.cancelTask();
        }
    }

    private final void verifyReceiptAttempt(GooglePurchase purchase, ReceiptValidatorListener verifyListener) {
        Logger.log(this, "Verifying purchase: %s", purchase);
        // Telemetry for this validation is keyed by purchase id, like the later error, retry and
        // success metrics.
        purchasesTelemetry.prepareRVMetric(purchase.getId());
        // Saved before the request, so the purchase stays in "pr" if the process ends mid-request
        // or validation ends in onException.
        addUnverifiedPurchase(purchase);
        // Each attempt gets its own SyncData.
        SyncData syncData = new SyncData();
        String serverUrl = serverAddress + SERVER_ADDRESS_SUFFIX;
        ReceiptVerifierBody body = createVerificationBody(purchase);
        ValidateReceiptTask task = new ValidateReceiptTask(
                server,
                serverUrl,
                enabledServices,
                body,
                purchase,
                syncData,
                verifyListener,
                dispatcher,
                new RetryVerifyReceiptReference(this)
        );
        startTaskForPurchase(purchase, task);
    }

    /**
     * Records the error and bumps both retry counters: the flow counter by SKU and the validation
     * counter by id. It then hands RetryHelper one more attempt and a callback for when retrying
     * gives up.
     */
    final void retryVerifyReceipt(ValidateReceiptTask.RetryInfo retryInfo) {
        purchasesTelemetry.sendRVErrorMetric(retryInfo.getPurchase().getId(), retryInfo.getErrorMessage());
        purchasesTelemetry.increasePurchaseFlowMetricRetries(retryInfo.getPurchase().getSku());
        purchasesTelemetry.increaseRVMetricRetries(retryInfo.getPurchase().getId());
        RetryHelper retryHelper = this.retryHelper;

        // Runs one more validation attempt for the purchase of the retry info.
        final class RetryAttempt extends Lambda implements Function0 {
            final ValidateReceiptTask.RetryInfo info;

            public RetryAttempt(ValidateReceiptTask.RetryInfo info) {
                super(0);
                this.info = info;
            }

            public final void attempt() {
                // Reuses the listener carried in the retry info, so the result of the new attempt
                // goes back through the same callbacks.
                verifyReceiptAttempt(info.getPurchase(), info.getListener());
            }

            @Override
            public Object invoke() {
                attempt();
                return Unit.INSTANCE;
            }
        }

        // Uses the same operation name as verifyReceipt, so the retry count builds up per purchase
        // id across attempts.
        retryHelper.retry(getRetryReceiptValidationOperationName(retryInfo.getPurchase()), new RetryAttempt(retryInfo), new RetryExhausted(retryInfo));
        // The interval is read after scheduling only to log it.
        long retryInterval = retryHelper.getRetryIntervalFromCount(getRetryReceiptValidationOperationName(retryInfo.getPurchase()));
        Logger.log(ReceiptVerifier.class, "Scheduling validation retry within %d seconds", retryInterval);
    }

    public final Set<String> getEnabledServices$platform_release() {
        return enabledServices;
    }

    public final Map<GooglePurchase, ValidateReceiptTask> getActiveTasks() {
        return activeTasks;
    }

    public final void setCustomPlayerIdProvider(CustomPlayerIdProvider customPlayerIdProvider) {
        this.customPlayerIdProvider = customPlayerIdProvider != null ? customPlayerIdProvider : CustomPlayerIdProvider.EMPTY;
    }

    public final void setEnabledServices$platform_release(Set<String> set) {
        // Unlike the custom player id provider, a null set is rejected rather than replaced.
        if (set == null)
            throw new NullPointerException("<set-?>");

        this.enabledServices = set;
    }

    public final synchronized List<GooglePurchase> getVerifiedPurchases() {
        List<GooglePurchase> verifiedPurchases = new ArrayList<>();
        try {
            // Each stored string is mapped back to a GooglePurchase; a missing key reads as an
            // empty array.
            JSONArray json = new JSONArray(this.sharedPrefs.getString("vr", "[]"));
            int length = json.length();
            for (int i = 0; i < length; i++) {
                GooglePurchase newPurchase = PurchaseMapper.INSTANCE.mapFromString(json.getString(i));
                // Strings the mapper cannot turn into a purchase are skipped rather than failing
                // the whole read.
                if (newPurchase != null) {
                    verifiedPurchases.add(newPurchase);
                }
            }
        } catch (JSONException jsonEx) {
            Logger.warn(this, jsonEx);
            // A JSON error yields an empty read-only list instead of a partial one.
            verifiedPurchases = CollectionsKt.emptyList();
        }
        return verifiedPurchases;
    }

    public final void removeAllPurchases() {
        // Clears only the "vr" list; unverified entries under "pr" stay.
        saveVerifiedPurchases(CollectionsKt.emptyList());
    }

    /*
    Starts validating the receipt unless a validation task for the purchase is already running.
    onException() is also called when the receipt could not be validated even after retrying; callers may call this method again to retry.
*/
    public final void verifyReceipt(GooglePurchase purchase, ReceiptValidatorListener validationListener) {
        if (purchase == null)
            throw new NullPointerException("purchase");

        if (validationListener == null) {
            throw new NullPointerException("validationListener");
        }

        // A second call for a purchase that still has a task does nothing, including not
        // registering the new listener.
        if (!activeTasks.containsKey(purchase)) {
            // Each callback first copies the current retry count onto the purchase. It then
            // updates the stored lists and stops the task, which lets later verifyReceipt calls
            // for the purchase start again, and forwards the result to the caller.
            ReceiptValidatorListener verifyReceiptListener = new ReceiptValidatorListener() {
                @Override
                public void onInvalidReceipt(GooglePurchase purchase, int code, String message) {
                    purchase.setValidationRetryCount(retryHelper.getCurrentRetryCount(getRetryReceiptValidationOperationName(purchase)));
                    stopTasksForPurchase(purchase);
                    purchasesTelemetry.sendRVErrorMetric(purchase.getId(), message);
                    // An invalid receipt leaves "pr" without ever being added to "vr".
                    removeUnverifiedPurchase(purchase);
                    validationListener.onInvalidReceipt(purchase, code, message);
                }

                @Override
                public void onException(Exception ex) {
                    // Has no purchase parameter, so it uses the purchase given to verifyReceipt;
                    // the "pr" entry is kept.
                    purchase.setValidationRetryCount(retryHelper.getCurrentRetryCount(getRetryReceiptValidationOperationName(purchase)));
                    stopTasksForPurchase(purchase);
                    validationListener.onException(ex);
                }

                @Override
                public void onValidReceipt(GooglePurchase purchase) {
                    purchase.setValidationRetryCount(retryHelper.getCurrentRetryCount(getRetryReceiptValidationOperationName(purchase)));
                    // Added to "vr" before it leaves "pr", so the purchase is in at least one
                    // stored list at each step.
                    addVerifiedPurchase(purchase);
                    stopTasksForPurchase(purchase);
                    purchasesTelemetry.sendRVSuccessMetric(purchase.getId());
                    removeUnverifiedPurchase(purchase);
                    validationListener.onValidReceipt(purchase);
                }
            };
            // Resets the wait time for this purchase's retry state before the first attempt of
            // each new verifyReceipt call.
            retryHelper.resetWaitTime(getRetryReceiptValidationOperationName(purchase));
            verifyReceiptAttempt(purchase, verifyReceiptListener);
        }
    }

    /**
     * Callbacks through which the outcome of a validation reaches the caller, after the wrapper in
     * verifyReceipt has updated the stored lists and stopped the task.
     */
    public interface ReceiptValidatorListener {
        void onInvalidReceipt(GooglePurchase purchase,
                              int code, String message);

        void onException(Exception e);

        void onValidReceipt(GooglePurchase purchase);
    }

    /**
     * Holds no members; its only instance is the static Companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
