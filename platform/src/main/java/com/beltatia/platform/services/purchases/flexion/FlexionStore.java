/*
 * Adapts the FLX billing SDK to the IStore interface. The constructor starts application init and
 * then the startup flow. Success of the startup flow creates the billing service from the SKUs in
 * productTypes. Billing success stores billingService, publishes products to
 * flexionProductsManager, replays the purchases returned with it, reports SKUs that did not load
 * and sets isInitialized. Purchase outcomes arrive through the SDK purchase listener and
 * onPurchaseResult, which sends each one to a success, cancel or failure handler that informs
 * analytics and purchasesListener. requestPurchase refuses to run until isInitialized is set, and
 * item-definition refreshes happen only once billingService exists.
 */
package com.beltatia.platform.services.purchases.flexion;

import android.app.Activity;
import android.content.Context;

import com.solsalor.fdk.BillingService;
import com.solsalor.fdk.BillingServiceInitErrorResult;
import com.solsalor.fdk.BillingServiceInitSuccessResult;
import com.solsalor.fdk.FLX;
import com.solsalor.fdk.InitErrorResult;
import com.solsalor.fdk.InitStartupFlowErrorResult;
import com.solsalor.fdk.InitStartupFlowSuccessResult;
import com.solsalor.fdk.InitSuccessResult;
import com.solsalor.fdk.Item;
import com.solsalor.fdk.ItemDefinition;
import com.solsalor.fdk.ItemType;
import com.solsalor.fdk.PurchaseErrorResult;
import com.solsalor.fdk.PurchaseResult;
import com.solsalor.fdk.PurchaseResultCode;
import com.solsalor.fdk.PurchaseSuccessResult;
import com.solsalor.fdk.slho;
import com.solsalor.fdk.step.PurchaseDeveloperPayloadStep;
import com.solsalor.fdk.step.PurchaseErrorStep;
import com.solsalor.fdk.step.PurchaseSuccessStep;
import com.solsalor.fdk.step.StartStep;
import com.eldatec.libs.core.Logger;
import com.beltatia.platform.api.purchases.FlexionPurchase;
import com.beltatia.platform.api.purchases.Product;
import com.beltatia.platform.api.purchases.Purchase;
import com.beltatia.platform.api.purchases.ReceiptType;
import com.beltatia.platform.services.purchases.IStore;
import com.beltatia.platform.services.purchases.ProductTypeRegistry;
import com.beltatia.platform.services.purchases.PurchasesListener;
import com.beltatia.platform.services.purchases.StoreErrorType;
import com.beltatia.platform.services.purchases.analytics.PurchasesAnalytics;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public final class FlexionStore implements IStore {

    private final Context context;
    private final PurchasesAnalytics purchasesAnalytics;
    private final PurchasesListener purchasesListener;
    private final FlexionProductsManager flexionProductsManager;
    private final IFlexionChannelRetriever flexionChannelRetriever;
    private final ProductTypeRegistry productTypes;
    /**
     * Set to true only as the last step of the billing-service success callback, and checked only
     * by requestPurchase.
     */
    private boolean isInitialized;
    /**
     * Stays null until billing-service creation succeeds; the purchase and refresh paths skip the
     * SDK call while it is null.
     */
    private BillingService billingService;

    public FlexionStore(
            Context context,
            PurchasesAnalytics purchasesAnalytics,
            PurchasesListener purchasesListener,
            FlexionProductsManager flexionProductsManager,
            IFlexionChannelRetriever flexionChannelRetriever,
            ProductTypeRegistry productTypes) {
        this.context = context;
        this.purchasesAnalytics = purchasesAnalytics;
        this.purchasesListener = purchasesListener;
        this.flexionProductsManager = flexionProductsManager;
        this.flexionChannelRetriever = flexionChannelRetriever;
        this.productTypes = productTypes;

        // The application-init result is only logged: the startup flow below starts right after it
        // and does not wait for it or depend on it.
        FLX.initApplication()
                .context(context.getApplicationContext())
                .onSuccess((InitSuccessResult result) -> {
                    Logger.log(this, "Flexion application initialized!");
                })
                .onError((InitErrorResult result) -> {
                    Logger.log(this,
                            "Flexion application initialization failed: " + (result == null ? null : result.message()));
                })
                .start();

        // Precondition: the Context passed in must be an Activity, or this cast throws
        // ClassCastException after application init has already started.
        Activity activity = (Activity) context;

        FLX.initStartupFlow()
                .activity(activity)
                .onSuccess((InitStartupFlowSuccessResult result) -> {
                    Logger.log(this, "Flexion initialized successfully. Initializing Billing Service...");
                    // The billing service is created only from this callback, so it depends on the
                    // startup flow succeeding.
                    createBillingService(activity);
                })
                .onError((InitStartupFlowErrorResult result) -> {
                    String message = (result == null) ? null : result.message();
                    // Failure disables purchases with the SDK message, or "unknown" when there is
                    // none; isInitialized stays false, so later purchase requests are refused.
                    purchasesListener.onPurchasesDisabled((message == null) ? "unknown" : message);
                    Logger.log(this, "Flexion initialized failed: " + (result == null ? null : result.message()));
                })
                .start();
    }

    private void createBillingService(Activity activity) {
        FLX.createBillingService(activity)
                .itemDefinitions(getItemDefinitions())
                .purchaseListener((PurchaseResult result) -> onPurchaseResult(result))
                .onSuccess((BillingServiceInitSuccessResult result) -> {
                    billingService = result.getBillingService();

                    // Each returned Item becomes a Product; any missing field makes requireNonNull
                    // throw, which stops the callback before isInitialized is set.
                    flexionProductsManager.setProducts(
                            result.getItems().stream()
                                    .map((Item item) -> {
                                        String sku = Objects.requireNonNull(item.getId());
                                        String priceText = Objects.requireNonNull(item.getPrice());
                                        long priceAmountMicros = Objects.requireNonNull(item.getPriceAmountMicros()).longValue();
                                        String title = Objects.requireNonNull(item.getTitle());
                                        String priceCurrencyCode = Objects.requireNonNull(item.getPriceCurrencyCode());
                                        String itemId = Objects.requireNonNull(item.getId());
                                        // The product type comes from the registry by item id, the
                                        // same value used as the SKU.
                                        int itemType = productTypes.typeOf(itemId);

                                        return new Product(sku, priceText, priceAmountMicros, title, priceCurrencyCode, itemType);
                                    })
                                    .collect(Collectors.toList()));

                    // Purchases returned at init go through the same handler as live results, so
                    // they are finished and reported just as new ones are.
                    for (PurchaseResult result1 : result.getPurchases()) {
                        onPurchaseResult(result1);
                    }

                    // Runs after setProducts so the comparison sees the products just loaded.
                    purchasesListener.onProductsUpdateFinished(getNotLoadedSkus());

                    // Set last, so purchases are accepted only after products are published and
                    // any replayed purchases are handled.
                    isInitialized = true;

                    Logger.log(this, "Flexion Billing Service initialization success!");
                })
                .onError((BillingServiceInitErrorResult result) -> {
                    Logger.log(this,
                            "Flexion Billing Service initialization failed! "
                                    + (result == null ? null : result.message()));
                    String message = (result == null) ? null : result.message();
                    purchasesListener.onPurchasesDisabled(
                            (message == null) ? "unknown" : message);
                })
                .start();
    }

    @Override
    public void requestProducts() {
        // Nothing to do about this.
    }

    @Override
    public void requestPurchase(String sku, Activity activity, String placement) {
        // A refused request is reported as a FAILED error, and no analytics start event is
        // recorded.
        if (!isInitialized) {
            Logger.log(this, "Cannot request purchase while Flexion is not fully initialized!");
            purchasesListener.onPurchaseError(new com.beltatia.platform.services.purchases.PurchaseErrorResult(
                    sku,
                    StoreErrorType.FAILED,
                    "Flexion has not initialized yet."));
            return;
        }

        purchasesAnalytics.onPurchaseStarted(sku, placement, getStoreProvider(), null);
        Logger.log(this, "Requesting purchase; productId=" + sku);
        if (this.billingService != null) {
            // Chained builder: purchase, then developerPayload, onSuccess, onError and start; the
            // purchase starts only if every step returns non-null. onSuccess here only logs
            // initiation, and the final outcome arrives through the purchase listener.
            PurchaseDeveloperPayloadStep result =
                    this.billingService.purchase(
                            ItemDefinition.of(ItemType.IN_APP, sku));
            if (result != null) {
                // An empty developer payload is attached to every purchase.
                PurchaseSuccessStep payload = result.developerPayload("");
                if (payload != null) {
                    PurchaseErrorStep onSuccess = payload.onSuccess((PurchaseSuccessResult onSuccessResult) -> {
                        Logger.log(this, "Flexion purchase initiated!");
                    });
                    if (onSuccess != null) {
                        StartStep onError = onSuccess.onError((PurchaseErrorResult onErrorResult) -> {
                            String message = (onErrorResult == null) ? null : onErrorResult.message();
                            // An initiation failure goes to the listener as FAILED with the SDK
                            // message or "unknown"; unlike onPurchaseResultFailed, it records no
                            // analytics failure.
                            purchasesListener.onPurchaseError(
                                    new com.beltatia.platform.services.purchases.PurchaseErrorResult(
                                            sku,
                                            StoreErrorType.FAILED,
                                            (message == null) ? "unknown" : message));

                            Logger.log(this, "Flexion purchase failed to initiate! "
                                    + (onErrorResult == null ? null : onErrorResult.message()));
                        });
                        if (onError != null) {
                            onError.start();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void requestSubscription(
            String sku,
            Activity activity,
            String offerToken,
            String placement) {
        // Subscriptions are always rejected with a FAILED error, and the SDK is never called.
        Logger.log(this, "Flexion does not sell subscriptions; refusing the buy of '" + sku + "'.");
        purchasesListener.onPurchaseError(
                new com.beltatia.platform.services.purchases.PurchaseErrorResult(
                        sku,
                        StoreErrorType.FAILED,
                        "Subscriptions are not supported by the Flexion store."));
    }

    @Override
    public void requestNewProducts(Map<String, Integer> productTypeRegistry) {
        // Merges the new SKU types into the registry. If billingService is still null, the merged
        // registry is what createBillingService reads if it runs later.
        this.productTypes.putAll(productTypeRegistry);
        if (this.billingService != null) {
            this.billingService.refreshItemDefinitions(getItemDefinitions());
        }
    }

    @Override
    public void updateInstance(
            Map<String, Integer> productTypeRegistry,
            Set<String> excludeSkusFromRequest) {
        // TODO: excluded skus
        this.productTypes.replaceAll(productTypeRegistry);
        // Unlike requestNewProducts, the registry was replaced rather than merged before this
        // refresh.
        if (this.billingService != null) {
            this.billingService.refreshItemDefinitions(getItemDefinitions());
        }
    }

    @Override
    public void finishTransaction(String productId, boolean hasBenefits) {
    }

    @Override
    public void restorePurchases() {
    }

    @Override
    public List<Product> getProductsList() {
        // Returns whatever the billing-service success callback last passed to
        // flexionProductsManager.
        return this.flexionProductsManager.getProducts();
    }

    private void onPurchaseResult(final PurchaseResult result) {
        // Mapping: SUCCESS and INCOMPLETE count as success, USER_CANCELLED as a cancel, and null
        // or any other code, PENDING included, as a failure.
        final PurchaseResultCode resultCode = result.getResultCode();
        Logger.log(this, "onPurchasesUpdated resultCode: " + resultCode);
        if (resultCode == null) {
            onPurchaseResultFailed(result);
            return;
        }

        switch (resultCode) {
            case SUCCESS:
            case INCOMPLETE:
                onPurchaseResultSuccess(result);
                break;

            case USER_CANCELLED:
                onPurchaseResultCanceled(result);
                break;

            default:
                onPurchaseResultFailed(result);
                break;
        }
    }

    private void onPurchaseResultSuccess(PurchaseResult result) {
        Logger.log(this, "onPurchasesResult: Success");
        // The transaction is finished with the SDK before the purchase is converted and reported.
        result.finishTransaction();
        Purchase purchase = toDomain(result);

        // Order id and purchase time come from the converted Purchase; the last argument is passed
        // as null.
        purchasesAnalytics.onPaymentSucceeded(
                purchase.getSku(),
                purchase.getOrderId(),
                purchase.getPurchaseTimeEpochMillis$platform_release(),
                getStoreProvider(),
                null);
        purchasesAnalytics.onPurchaseSucceeded(purchase.getSku());
        purchasesListener.onPurchaseSuccess(purchase);
    }

    private void onPurchaseResultCanceled(PurchaseResult result) {
        Logger.log(this, "onPurchasesResult: Canceled");
        // Throws NullPointerException if the result carries no item id.
        com.beltatia.platform.services.purchases.PurchaseErrorResult purchaseError =
                new com.beltatia.platform.services.purchases.PurchaseErrorResult(
                        Objects.requireNonNull(result.getItemDefinition().getItemId()),
                        StoreErrorType.USER_CANCELED,
                        "User canceled the purchase of " + result.getItemDefinition().getItemId());
        // A cancel records both a canceled event and a failed event, the latter with the
        // USER_CANCELED error code.
        purchasesAnalytics.onPurchaseCanceled(purchaseError.getSku());
        purchasesAnalytics.onPurchaseFailed(
                purchaseError.getSku(),
                purchaseError.getType().getErrorCode(),
                purchaseError.getErrorMessage());
        purchasesListener.onPurchaseError(purchaseError);
    }

    private void onPurchaseResultFailed(PurchaseResult result) {
        Logger.log(this, "onPurchasesResult: Failed");
        // PENDING maps to PURCHASE_PENDING and every other code to FAILED; a null code also gives
        // FAILED because null is not equal to PENDING.
        StoreErrorType storeError =
                (result.getResultCode() == PurchaseResultCode.PENDING)
                        ? StoreErrorType.PURCHASE_PENDING
                        : StoreErrorType.FAILED;
        // The SDK description becomes the error message and must be non-null, or requireNonNull
        // throws.
        com.beltatia.platform.services.purchases.PurchaseErrorResult purchaseError =
                new com.beltatia.platform.services.purchases.PurchaseErrorResult(
                        Objects.requireNonNull(result.getItemDefinition().getItemId()),
                        storeError,
                        Objects.requireNonNull(result.getDescription()));
        // Failures record both a payment-failed event and a purchase-failed event with the same
        // SKU, code and message.
        purchasesAnalytics.onPaymentFailed(
                purchaseError.getSku(),
                purchaseError.getType().getErrorCode(),
                purchaseError.getErrorMessage());
        purchasesAnalytics.onPurchaseFailed(
                purchaseError.getSku(),
                purchaseError.getType().getErrorCode(),
                purchaseError.getErrorMessage());
        purchasesListener.onPurchaseError(purchaseError);
    }

    public Context getContext() {
        return this.context;
    }

    private List<ItemDefinition> getItemDefinitions() {
        return this.getSkuList().stream()
                .map((String sku) -> {
                    return ItemDefinition.of(ItemType.IN_APP, sku);
                })
                .collect(Collectors.toList());
    }

    /**
     * For each registered SKU, scans the product list for a matching SKU. For example, registered
     * {a, b, c} with products for a and c gives [b], in the set's iteration order.
     */
    private List<String> getNotLoadedSkus() {
        final List<Product> productsList = getProductsList();
        return getSkuList().stream()
                .filter((String sku) -> {
                    final Product p = productsList.stream()
                            .filter((Product it) -> {
                                return Objects.equals(it.getSku(), sku);
                            })
                            .findFirst()
                            .orElse(null);
                    return p == null;
                })
                .collect(Collectors.toList());
    }

    private Set<String> getSkuList() {
        return this.productTypes.getSkus();
    }

    private String getStoreProvider() {
        return this.flexionChannelRetriever.getStoreProvider(this.context);
    }

    private Purchase toDomain(final PurchaseResult result) {
        // The provider is fetched on every conversion; exactly "test_mode" marks the receipt
        // SANDBOX, and any other value, null included, marks it PRODUCTION.
        final ReceiptType platformFlavour =
                Objects.equals(getStoreProvider(), "test_mode")
                        ? ReceiptType.SANDBOX
                        : ReceiptType.PRODUCTION;
        // The third argument is null; the purchase time Date is turned into epoch milliseconds
        // with getTime.
        return new FlexionPurchase(
                Objects.requireNonNull(result.getItemDefinition().getItemId()),
                Objects.requireNonNull(result.getPurchase().getOrderId()),
                null,
                Objects.requireNonNull(result.getPurchase().getPurchaseJson()),
                Objects.requireNonNull(result.getPurchase().getSignature()),
                Objects.requireNonNull(result.getPurchase().getItem().getPriceCurrencyCode()),
                result.getPurchase().getPurchaseTime().getTime(),
                platformFlavour);
    }

    /**
     * Delegates to the channel retriever and propagates its slho exception.
     */
    public String getStoreUrl() throws slho {
        return this.flexionChannelRetriever.getStoreUrl(this.context);
    }
}
