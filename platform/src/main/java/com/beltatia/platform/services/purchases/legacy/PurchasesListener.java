/*
 * Callbacks a store uses to report product loading, restores, disabled purchases, payment,
 * purchase success and errors; the factory takes the listener from the settings.
 */
package com.beltatia.platform.services.purchases.legacy;

import java.util.List;

public interface PurchasesListener {
    void onProductsUpdateFinished(List<String> products);

    void onProductsUpdateFailed(String message);

    void onPurchasesRestoreFinished(boolean success, List<Purchase> purchases);

    void onPurchasesDisabled(String message);

    void onPurchaseSuccess(Purchase purchase);

    void onPurchaseError(PurchaseErrorResult errorResult);

    void onPaymentOk(Purchase purchase);
}
