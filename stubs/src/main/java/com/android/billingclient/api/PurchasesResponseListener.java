// Stand-in for Google Play Billing 8 (com.android.billingclient:billing, not served by Maven
// Central): the answer of a purchases query.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
