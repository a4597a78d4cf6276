// Stand-in for Google Play Billing 8 (com.android.billingclient:billing, not served by Maven
// Central): the answer of a billing config request.
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
