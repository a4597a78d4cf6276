// Stand-in for Google Play Billing 8 (com.android.billingclient:billing, not served by Maven
// Central): the answer of an acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
