/*
 * Sits between a store and the next PurchasesListener, passing each event on while adding side
 * effects. Purchases marked NATIVE are re-stamped with the store type supplied at call time.
 * Successful and restored purchases are finished through finishTransaction, and successful or
 * failed purchases reset their payload by sku. When the product update finishes, the loaded
 * products are cached, the instance is marked initialized and analytics is told, in that order,
 * before the next listener hears of it.
 */
package com.beltatia.platform.services.purchases;

import com.beltatia.platform.api.purchases.Purchase;
import com.beltatia.platform.api.purchases.StoreType;
import com.beltatia.platform.services.purchases.analytics.PurchasesAnalytics;

import java.util.ArrayList;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;


public final class StoreReports implements PurchasesListener {
    @Deprecated
    public static final String FAILED_TO_INITIALIZE = "FailedToInitialize";

    private static final Companion Companion = new Companion(null);
    private final PurchasesListener next;
    private final PurchasesProductsCache productsCache;
    private final Function0 loadedProducts;
    private final PurchasesAnalytics analytics;
    private final Function0 storeType;
    private final Function2 finishTransaction;
    private final Function1 resetPayload;
    /**
     * This flag is set only in onProductsUpdateFinished and is never cleared. It is volatile so
     * that a reader on another thread sees the update.
     */
    private volatile boolean isInitialized;

    public StoreReports(PurchasesListener listener, PurchasesProductsCache productsCache, Function0 loadedProducts, PurchasesAnalytics analytics, Function0 storeType, Function2 finishTransaction, Function1 resetPayload) {
        this.next = listener;
        this.productsCache = productsCache;
        this.loadedProducts = loadedProducts;
        this.analytics = analytics;
        this.storeType = storeType;
        this.finishTransaction = finishTransaction;
        this.resetPayload = resetPayload;
    }

    public final boolean isInitialized() {
        return this.isInitialized;
    }

    @Override
    public void onProductsUpdateFailed(String error) {
        this.next.onProductsUpdateFailed(error);
    }

    @Override
    public void onPurchasesDisabled(String reason) {
        // Disabling is reported to analytics as an initialization failure with the given reason
        // before the listener is told.
        this.analytics.onInitializationFailed(FAILED_TO_INITIALIZE, reason);
        this.next.onPurchasesDisabled(reason);
    }

    @Override
    public void onPurchasesRestoreFinished(boolean success, List<? extends Purchase> purchases, StoreErrorType error) {
        PurchasesListener purchasesListener = this.next;
        // collectionSizeOrDefault sizes the copy to the list's size; 10 is used only for an
        // iterable without a known size.
        List<Purchase> stampedPurchases = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(purchases, 10));
        for (Purchase item : purchases) {
            stampedPurchases.add(stamped(item));
        }
        purchasesListener.onPurchasesRestoreFinished(success, stampedPurchases, error);
        // Each restored purchase is finished with true, after the listener has received the
        // stamped copies. The sku comes from the original purchase, which stamping leaves
        // unchanged.
        for (Purchase purchase : purchases) {
            this.finishTransaction.invoke(purchase.getSku(), Boolean.TRUE);
        }
    }

    @Override
    public void onPurchaseError(PurchaseErrorResult errorResult) {
        this.next.onPurchaseError(errorResult);
        // The payload is reset only after the listener has seen the error.
        this.resetPayload.invoke(errorResult.getSku());
    }

    @Override
    public void onPaymentOk(Purchase purchase) {
        this.next.onPaymentOk(stamped(purchase));
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        this.next.onPurchaseSuccess(stamped(purchase));
        // A new purchase is finished with false, unlike a restore, and its payload is reset only
        // after that.
        this.finishTransaction.invoke(purchase.getSku(), Boolean.FALSE);
        this.resetPayload.invoke(purchase.getSku());
    }

    @Override
    public void onProductsUpdateFinished(List<String> skusNotFound) {
        // The products are saved before the volatile flag is set, so any thread that reads true
        // sees the save already issued.
        this.productsCache.save((List) this.loadedProducts.invoke());
        this.isInitialized = true;
        this.analytics.onInitializationSucceeded();
        this.next.onProductsUpdateFinished(skusNotFound);
    }

    // Replaces the native store type with the currently configured one
    private final Purchase stamped(Purchase purchase) {
        if (purchase.getStoreType() == StoreType.NATIVE) {
            return new Purchase(purchase.getSku(), purchase.getOrderId(), purchase.getExpirationEpochMillis(), (StoreType) this.storeType.invoke(), purchase.getOriginalOrderId(), purchase.getCurrencyCode$platform_release(), purchase.getPurchaseTimeEpochMillis$platform_release(), purchase.getReceiptType$platform_release());
        }
        return purchase;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
