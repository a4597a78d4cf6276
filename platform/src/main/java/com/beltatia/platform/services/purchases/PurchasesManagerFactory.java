/*
 * Builds the IStore for the store type in the settings, assembling either the Flexion store or the
 * Google Play Billing store from its collaborators. Both paths reuse the analytics already on the
 * settings and create a new one only when it is null. Each path registers its products manager as
 * the analytics' products retriever. The Google path wires verification, acknowledgement,
 * consumption, retries and unfinished-transaction tracking around one BillingClient, whose
 * purchase updates enter through PurchaseUpdatedListener. The listener, product type registry and
 * payload builder are read from the settings at creation, so they must be set first.
 */
package com.beltatia.platform.services.purchases;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PendingPurchasesParams;
import kotlin.NoWhenBranchMatchedException;
import com.eldatec.libs.core.DeviceInfoRetriever;
import com.beltatia.platform.services.analytics.AnalyticsInfoRetriever;
import com.beltatia.platform.services.purchases.analytics.PurchasesAnalytics;
import com.beltatia.platform.services.purchases.flexion.FlexionChannelRetriever;
import com.beltatia.platform.services.purchases.flexion.FlexionProductsManager;
import com.beltatia.platform.services.purchases.flexion.FlexionStore;
import com.beltatia.platform.services.purchases.google.GoogleStore;
import com.beltatia.platform.services.purchases.google.InternalGooglePurchasesListener;
import com.beltatia.platform.services.purchases.google.PurchaseAcknowledger;
import com.beltatia.platform.services.purchases.google.PurchaseUpdatedListener;
import com.beltatia.platform.services.purchases.google.PurchasedProductsManager;
import com.beltatia.platform.services.purchases.google.PurchasesHandler;
import com.beltatia.platform.services.purchases.google.RetryHelper;
import com.beltatia.platform.services.purchases.google.UnfinishedTransactionsManager;
import com.beltatia.platform.services.purchases.google.consumer.PurchaseConsumer;
import com.beltatia.platform.services.purchases.google.consumer.PurchaseConsumerServer;
import com.beltatia.platform.services.purchases.google.products.ProductDetailsManager;
import com.beltatia.platform.services.purchases.google.verifier.PurchaseVerifier;
import com.beltatia.platform.services.purchases.google.verifier.ReceiptVerifier;
import com.beltatia.platform.services.purchases.google.verifier.ReceiptVerifierServer;
import com.beltatia.platform.services.purchases.google.verifier.VerifierEventsSender;
import com.beltatia.platform.services.purchases.telemetry.PurchasesTelemetry;

import java.util.Objects;
import java.util.concurrent.Executors;
import kotlinx.coroutines.Dispatchers;
import java.util.concurrent.ScheduledExecutorService;
import com.google.gson.Gson;


public final class PurchasesManagerFactory {
    private static final String RECEIPTS_VERIFIER_SHARED_PREFS_KEY = "gbrvpp";

    /**
     * Preferences file shared by analytics, telemetry, local payloads and unfinished transactions.
     * The builder opens the same name for its analytics.
     */
    public static final String SHARED_PREFS_KEY = "com.topfreegames.billing";

    public static final PurchasesManagerFactory INSTANCE = new PurchasesManagerFactory();

    private PurchasesManagerFactory() {
    }

    private final IStore createFlexionManager(PurchasesStoreSettings purchasesStoreSettings) {
        PurchasesAnalytics purchasesAnalytics;
        PurchasesListener purchasesListener = purchasesStoreSettings.getPurchasesListener();
        ProductTypeRegistry productTypeRegistry$platform_release = purchasesStoreSettings.getProductTypeRegistry$platform_release();
        // Only the fallback analytics below uses these preferences.
        SharedPreferences sharedPreferences = purchasesStoreSettings.getContext().getSharedPreferences(SHARED_PREFS_KEY, 0);
        Gson analyticsClock = new Gson();
        PurchasesAnalytics analytics$platform_release = purchasesStoreSettings.getAnalytics$platform_release();
        if (analytics$platform_release != null) {
            purchasesAnalytics = analytics$platform_release;
        } else {
            purchasesAnalytics = new PurchasesAnalytics(Objects.requireNonNull(sharedPreferences), purchasesStoreSettings.getAnalyticsManager(), analyticsClock);
        }
        FlexionProductsManager flexionProductsManager = new FlexionProductsManager();
        // Lets analytics look up product data through the Flexion products manager. When the
        // analytics came from the settings, this changes the shared instance.
        purchasesAnalytics.setProductsRetriever(flexionProductsManager);
        return new FlexionStore(purchasesStoreSettings.getContext(), purchasesAnalytics, purchasesListener, flexionProductsManager, new FlexionChannelRetriever(), productTypeRegistry$platform_release);
    }

    private final IStore createGoogleManager(PurchasesStoreSettings purchasesStoreSettings) {
        PurchasesAnalytics purchasesAnalytics;
        IStore nativeGoogleStore;
        PurchasesListener purchasesListener = purchasesStoreSettings.getPurchasesListener();
        final Context context = purchasesStoreSettings.getContext();
        ProductTypeRegistry productTypeRegistry$platform_release = purchasesStoreSettings.getProductTypeRegistry$platform_release();
        Gson analyticsClock = new Gson();
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_KEY, 0);
        // Local payloads persist in the shared preferences and use the configured payload builder.
        // The verifier, the update listener and the store share this instance.
        LocalPayloadManager localPayloadManager = new LocalPayloadManager(Objects.requireNonNull(sharedPreferences), purchasesStoreSettings.getPayloadBuilder$platform_release(), analyticsClock);
        PurchasesAnalytics analytics$platform_release = purchasesStoreSettings.getAnalytics$platform_release();
        if (analytics$platform_release != null) {
            purchasesAnalytics = analytics$platform_release;
        } else {
            purchasesAnalytics = new PurchasesAnalytics(sharedPreferences, purchasesStoreSettings.getAnalyticsManager(), analyticsClock);
        }
        // A single scheduled thread runs every retry made through RetryHelper, which the verifier,
        // acknowledger, consumer and store all share.
        final ScheduledExecutorService newScheduledThreadPool = Executors.newScheduledThreadPool(1);
        newScheduledThreadPool.getClass();
        RetryHelper retryHelper = new RetryHelper(newScheduledThreadPool);
        // Telemetry persists in the same preferences file and is shared by the internal listener,
        // the verifier and the store.
        PurchasesTelemetry purchasesTelemetry = new PurchasesTelemetry(sharedPreferences, analyticsClock, purchasesStoreSettings.getTelemetry());
        ReceiptVerifierServer receiptVerifierServer = new ReceiptVerifierServer(new VerifierNetworkingProvider(purchasesStoreSettings), new Gson());
        // Lets the verifier get the player id from the settings' Identification.
        CustomPlayerIdProvider reading = CustomPlayerIdProvider.Companion.reading(new IdentificationSupplier(purchasesStoreSettings));
        String deviceModel = DeviceInfoRetriever.getDeviceModel();
        // Built from the settings' listener, which is StoreReports when reached through the
        // builder, together with analytics and telemetry. The verifier, handler, update listener
        // and store all share it.
        InternalGooglePurchasesListener internalGooglePurchasesListener2 = new InternalGooglePurchasesListener(purchasesListener, purchasesAnalytics, purchasesTelemetry);
        UnfinishedTransactionsManager unfinishedTransactionsManager2 = new UnfinishedTransactionsManager(sharedPreferences);
        // The verifier keeps its own preferences file, separate from SHARED_PREFS_KEY.
        // requireNonNull makes a null preferences file or device model fail here rather than
        // later.
        ReceiptVerifier receiptVerifier2 = new ReceiptVerifier(Objects.requireNonNull(context.getSharedPreferences("gbrvpp", 0)), receiptVerifierServer, purchasesStoreSettings.getDeviceId(), Objects.requireNonNull(deviceModel), purchasesStoreSettings.getEnabledServices$platform_release(), AnalyticsInfoRetriever.getLegacyAdvertisingId(), reading, retryHelper, purchasesTelemetry, localPayloadManager, null, 1024, null);
        // One instance is shared by the consumer, verifier, handler, update listener and store, so
        // they all work on the same purchased-product state.
        PurchasedProductsManager purchasedProductsManager = new PurchasedProductsManager();
        // Created without a BillingClient, because the client needs the update listener chain
        // built below. setBillingClient supplies the client later.
        PurchaseAcknowledger purchaseAcknowledger2 = new PurchaseAcknowledger(retryHelper);
        // Consumption uses the registry's consumables as they are now. It reaches the server
        // through the tenant id and the settings' networking, and runs on the IO dispatcher.
        PurchaseConsumer purchaseConsumer = new PurchaseConsumer(productTypeRegistry$platform_release.getConsumables(), purchasesAnalytics, new PurchaseConsumerServer(purchasesStoreSettings.getTenantId(), new ConsumerNetworkingProvider(purchasesStoreSettings), new Gson()), purchasedProductsManager, retryHelper, Dispatchers.getIO());
        VerifierEventsSender verifierEventsSender2 = new VerifierEventsSender(purchasesAnalytics);
        PurchaseVerifier purchaseVerifier = new PurchaseVerifier(receiptVerifier2, internalGooglePurchasesListener2, verifierEventsSender2, purchasedProductsManager, purchaseAcknowledger2);
        PurchasesHandler purchasesHandler2 = new PurchasesHandler(purchasesAnalytics, internalGooglePurchasesListener2, purchaseVerifier, receiptVerifier2, purchasedProductsManager, unfinishedTransactionsManager2);
        PurchaseUpdatedListener purchaseUpdatedListener2 = new PurchaseUpdatedListener(purchasesAnalytics, internalGooglePurchasesListener2, purchasesHandler2, purchasedProductsManager, localPayloadManager);
        // The client sends purchase updates to purchaseUpdatedListener2, accepts pending one-time
        // purchases and reconnects to the billing service on its own.
        BillingClient build = BillingClient.newBuilder(context).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).enableAutoServiceReconnection().setListener(purchaseUpdatedListener2).build();
        build.getClass();
        // This closes the cycle: the acknowledger needs the client, and the client needs the
        // listener chain that contains the acknowledger.
        purchaseAcknowledger2.setBillingClient(build);
        ProductDetailsManager productDetailsManager = new ProductDetailsManager(productTypeRegistry$platform_release);
        // Same wiring as the Flexion path, but product data comes from ProductDetailsManager.
        purchasesAnalytics.setProductsRetriever(productDetailsManager);
        // The store also gets a new single-thread executor of its own.
        nativeGoogleStore = new GoogleStore(build, productTypeRegistry$platform_release, purchasesAnalytics, internalGooglePurchasesListener2, purchaseUpdatedListener2, purchasesHandler2, receiptVerifier2, purchasedProductsManager, retryHelper, productDetailsManager, purchaseConsumer, unfinishedTransactionsManager2, purchasesStoreSettings.getPayloadBuilder$platform_release(), purchasesTelemetry, localPayloadManager, Executors.newSingleThreadExecutor());
        return nativeGoogleStore;
    }

    /**
     * Null settings throw NullPointerException. The method dispatches on the type set by
     * withGoogle or withFlexion.
     */
    public static final IStore createStoreManager(PurchasesStoreSettings purchasesStoreSettings) {
        purchasesStoreSettings.getClass();
        switch (purchasesStoreSettings.getType$platform_release()) {
            case GOOGLE:
                return INSTANCE.createGoogleManager(purchasesStoreSettings);
            case FLEXION:
                return INSTANCE.createFlexionManager(purchasesStoreSettings);
            default:
                // Any type other than GOOGLE or FLEXION throws here.
                throw new NoWhenBranchMatchedException();
        }
    }
}
