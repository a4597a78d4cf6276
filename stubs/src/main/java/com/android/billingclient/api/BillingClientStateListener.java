// Stand-in for Google Play Billing 8 (com.android.billingclient:billing, not served by Maven
// Central): connection callbacks.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
