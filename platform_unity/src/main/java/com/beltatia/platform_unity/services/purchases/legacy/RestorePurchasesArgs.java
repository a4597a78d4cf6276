/*
 * Holds the outcome of a restore: a success flag and the restored purchases.
 * UnityPurchasesListener serializes it with Gson, so the field names Success and RestoredPurchases
 * become the JSON keys sent to Unity.
 */
package com.beltatia.platform_unity.services.purchases.legacy;

import java.util.List;

public final class RestorePurchasesArgs {
    private final boolean Success;
    private final List<RestoredPurchase> RestoredPurchases;

    public RestorePurchasesArgs(boolean success, List<RestoredPurchase> restoredPurchases) {
        this.Success = success;
        this.RestoredPurchases = restoredPurchases;
    }

    public final List<RestoredPurchase> getRestoredPurchases() {
        return this.RestoredPurchases;
    }

    public final boolean getSuccess() {
        return this.Success;
    }
}
