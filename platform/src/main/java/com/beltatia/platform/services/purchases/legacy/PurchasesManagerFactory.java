/*
 * Builds the store backend that matches the settings' type. For GOOGLE it wires a billing client
 * to a chain of collaborators that share one preferences file, one analytics object, one telemetry
 * object and one retry helper. The billing client's listener is PurchaseUpdatedListener, which
 * holds PurchasesHandler, which in turn holds PurchaseVerifier together with the receipt verifier
 * and the acknowledger. Results reach the caller's listener through
 * InternalGooglePurchasesListener. For FLEXION it builds a smaller store around a products
 * manager. Each call creates new objects, including new thread pools on the Google path.
 */
package com.beltatia.platform.services.purchases.legacy;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PendingPurchasesParams;
import kotlin.NoWhenBranchMatchedException;
import com.eldatec.libs.core.DeviceInfoRetriever;
import com.beltatia.platform.services.analytics.AnalyticsInfoRetriever;
import com.beltatia.platform.services.purchases.LocalPayloadManager;
import com.beltatia.platform.services.purchases.PurchasesStoreType;
import com.beltatia.platform.services.purchases.flexion.FlexionChannelRetriever;
import com.beltatia.platform.services.purchases.google.RetryHelper;
import com.beltatia.platform.services.purchases.google.UnfinishedTransactionsManager;
import com.beltatia.platform.services.purchases.legacy.analytics.PurchasesAnalytics;
import com.beltatia.platform.services.purchases.legacy.flexion.FlexionProductsManager;
import com.beltatia.platform.services.purchases.legacy.flexion.FlexionStore;
import com.beltatia.platform.services.purchases.legacy.google.GoogleStore;
import com.beltatia.platform.services.purchases.legacy.google.InternalGooglePurchasesListener;
import com.beltatia.platform.services.purchases.legacy.google.PurchaseAcknowledger;
import com.beltatia.platform.services.purchases.legacy.google.PurchaseUpdatedListener;
import com.beltatia.platform.services.purchases.legacy.google.PurchasedProductsManager;
import com.beltatia.platform.services.purchases.legacy.google.PurchasesHandler;
import com.beltatia.platform.services.purchases.legacy.google.consumer.PurchaseConsumer;
import com.beltatia.platform.services.purchases.legacy.google.consumer.PurchaseConsumerServer;
import com.beltatia.platform.services.purchases.legacy.google.products.ProductDetailsManager;
import com.beltatia.platform.services.purchases.legacy.google.verifier.PurchaseVerifier;
import com.beltatia.platform.services.purchases.legacy.google.verifier.ReceiptVerifier;
import com.beltatia.platform.services.purchases.legacy.google.verifier.ReceiptVerifierServer;
import com.beltatia.platform.services.purchases.legacy.google.verifier.VerifierEventsSender;
import com.beltatia.platform.services.purchases.legacy.telemetry.PurchasesTelemetry;

import java.util.Objects;
import java.util.concurrent.Executors;
import kotlinx.coroutines.Dispatchers;
import kotlin.collections.CollectionsKt;
import com.google.gson.Gson;


public final class PurchasesManagerFactory {
    /**
     * Name of a separate SharedPreferences file that is handed only to ReceiptVerifier.
     */
    private static final String RECEIPTS_VERIFIER_SHARED_PREFS_KEY = "gbrvpp";
    private static final String SHARED_PREFS_KEY = "com.topfreegames.billing";

    /**
     * Single shared instance; createStoreManager dispatches through it.
     */
    public static final PurchasesManagerFactory INSTANCE = new PurchasesManagerFactory();


    private PurchasesManagerFactory() {
    }

    /**
     * Flexion store: analytics keeps its state in the billing preferences file, and the products
     * manager also serves as the product lookup for analytics, so both use one source of product
     * details.
     */
    private final IStore createFlexionManager(PurchasesStoreSettings purchasesStoreSettings) {
        PurchasesListener purchasesListener = purchasesStoreSettings.getPurchasesListener();
        // Mode 0 opens the file as private, and requireNonNull below fails fast if null comes
        // back.
        final SharedPreferences sharedPrefs = purchasesStoreSettings.getContext().getSharedPreferences("com.topfreegames.billing", 0);
        Gson executor = new Gson();
        PurchasesAnalytics purchasesAnalytics = new PurchasesAnalytics(Objects.requireNonNull(sharedPrefs), purchasesStoreSettings.getAnalyticsManager(), executor);
        FlexionProductsManager flexionProductsManager = new FlexionProductsManager();
        purchasesAnalytics.setProductsRetriever(flexionProductsManager);
        return new FlexionStore(purchasesStoreSettings.getContext(), purchasesAnalytics, purchasesListener, flexionProductsManager, new FlexionChannelRetriever(), purchasesStoreSettings.getProducts());
    }

    /**
     * Google store: collaborators are created in dependency order, because each constructor takes
     * objects built before it; the billing client needs the update listener, and the acknowledger
     * only gets the client afterwards.
     */
    private final IStore createGoogleManager(PurchasesStoreSettings purchasesStoreSettings) {
        PurchasesListener purchasesListener = purchasesStoreSettings.getPurchasesListener();
        Context context = purchasesStoreSettings.getContext();
        Gson executor = new Gson();
        // One preferences file backs the payload manager, analytics, telemetry and the
        // unfinished-transactions store.
        final SharedPreferences sharedPrefs = context.getSharedPreferences("com.topfreegames.billing", 0);
        LocalPayloadManager localPayloadManager = new LocalPayloadManager(Objects.requireNonNull(sharedPrefs), purchasesStoreSettings.getPayloadBuilder$platform_release(), executor);
        PurchasesAnalytics purchasesAnalytics = new PurchasesAnalytics(sharedPrefs, purchasesStoreSettings.getAnalyticsManager(), executor);
        // A scheduled pool with one thread, shared for retries by the receipt verifier,
        // acknowledger, consumer and store.
        RetryHelper retryHelper = new RetryHelper(Objects.requireNonNull(Executors.newScheduledThreadPool(1)));
        PurchasesTelemetry purchasesTelemetry = new PurchasesTelemetry(sharedPrefs, executor);
        ReceiptVerifierServer receiptVerifierServer = new ReceiptVerifierServer(com.beltatia.platform.services.purchases.legacy.google.verifier.ServiceFactory.INSTANCE.getReceiptVerifierService());
        // A missing key or any value that is not a CustomPlayerIdProvider leaves the provider null
        // when it is passed to ReceiptVerifier.
        Object property = purchasesStoreSettings.getProperty("customPlayerIdProvider");
        if (!(property instanceof CustomPlayerIdProvider)) {
            property = null;
        }
        CustomPlayerIdProvider customPlayerIdProvider = (CustomPlayerIdProvider) property;
        String deviceModel = DeviceInfoRetriever.getDeviceModel();
        // Wraps the caller's listener together with analytics and telemetry; every later
        // collaborator receives this wrapper instead of the raw listener.
        InternalGooglePurchasesListener internalGooglePurchasesListener = new InternalGooglePurchasesListener(purchasesListener, purchasesAnalytics, purchasesTelemetry);
        UnfinishedTransactionsManager unfinishedTransactionsManager = new UnfinishedTransactionsManager(sharedPrefs);
        // Verification gets the device id, device model, enabled services, advertising id and the
        // optional player id provider; requireNonNull throws if the device model is null.
        ReceiptVerifier receiptVerifier = new ReceiptVerifier(Objects.requireNonNull(context.getSharedPreferences(RECEIPTS_VERIFIER_SHARED_PREFS_KEY, 0)), receiptVerifierServer, purchasesStoreSettings.getDeviceId(), Objects.requireNonNull(deviceModel), purchasesStoreSettings.getEnabledServices$platform_release(), AnalyticsInfoRetriever.getLegacyAdvertisingId(), customPlayerIdProvider, retryHelper, purchasesTelemetry, localPayloadManager, null, 1024, null);
        // One instance is shared by the consumer, verifier, handler, update listener and store, so
        // they all work on the same object.
        PurchasedProductsManager purchasedProductsManager = new PurchasedProductsManager();
        PurchaseAcknowledger purchaseAcknowledger = new PurchaseAcknowledger(retryHelper);
        PurchaseConsumerServer purchaseConsumerServer = new PurchaseConsumerServer(com.beltatia.platform.services.purchases.legacy.google.consumer.ServiceFactory.INSTANCE.getPurchaseConsumerService());
        // Consumables go through CollectionsKt.toSet before reaching the consumer.
        PurchaseConsumer purchaseConsumer = new PurchaseConsumer(CollectionsKt.toSet(purchasesStoreSettings.getConsumables()), purchasesAnalytics, purchaseConsumerServer, purchasedProductsManager, retryHelper, Dispatchers.getIO());
        PurchaseVerifier purchaseVerifier = new PurchaseVerifier(receiptVerifier, internalGooglePurchasesListener, new VerifierEventsSender(purchasesAnalytics), purchasedProductsManager, purchaseAcknowledger);
        PurchasesHandler purchasesHandler = new PurchasesHandler(purchasesAnalytics, internalGooglePurchasesListener, purchaseVerifier, receiptVerifier, purchasedProductsManager, unfinishedTransactionsManager);
        PurchaseUpdatedListener purchaseUpdatedListener = new PurchaseUpdatedListener(purchasesAnalytics, internalGooglePurchasesListener, purchasesHandler, purchasedProductsManager, localPayloadManager);
        BillingClient.Builder newBuilder = BillingClient.newBuilder(context);
        // Pending purchases are enabled for one-time products, and the client reconnects to the
        // billing service on its own when the connection drops.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        BillingClient billingClient = newBuilder.enablePendingPurchases(pendingPurchasesParams).enableAutoServiceReconnection().setListener(purchaseUpdatedListener).build();
        // The acknowledger was built before the client existed, so it receives the client here
        // through a setter.
        purchaseAcknowledger.setBillingClient(billingClient);
        ProductDetailsManager productDetailsManager = new ProductDetailsManager();
        // Analytics looks up product details through the same manager that the store receives.
        purchasesAnalytics.setProductsRetriever(productDetailsManager);
        // Products also pass through toSet here; the store gets its own single-thread executor,
        // separate from the retry scheduler.
        return new GoogleStore(billingClient, CollectionsKt.toSet(purchasesStoreSettings.getProducts()), purchasesAnalytics, internalGooglePurchasesListener, purchaseUpdatedListener, purchasesHandler, receiptVerifier, purchasedProductsManager, retryHelper, productDetailsManager, purchaseConsumer, unfinishedTransactionsManager, purchasesStoreSettings.getPayloadBuilder$platform_release(), purchasesTelemetry, localPayloadManager, Executors.newSingleThreadExecutor());
    }

    /**
     * Only GOOGLE and FLEXION build a store. Any other type, including null, throws
     * NoWhenBranchMatchedException, because == comparisons do not throw on null.
     */
    public static final IStore createStoreManager(PurchasesStoreSettings purchasesStoreSettings) {
        // New settings start as GOOGLE, so unless withFlexion was called this returns a Google
        // store.
        PurchasesStoreType type = purchasesStoreSettings.getType$platform_release();
        if (type == PurchasesStoreType.GOOGLE) {
            return INSTANCE.createGoogleManager(purchasesStoreSettings);
        }
        if (type == PurchasesStoreType.FLEXION) {
            return INSTANCE.createFlexionManager(purchasesStoreSettings);
        }
        throw new NoWhenBranchMatchedException();
    }

}
