// Stand-in for Google Play Billing 8 (com.android.billingclient:billing, not served by Maven
// Central): the answer of a purchase flow.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
