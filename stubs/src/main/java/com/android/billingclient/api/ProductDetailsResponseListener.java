// Stand-in for Google Play Billing 8 (com.android.billingclient:billing, not served by Maven
// Central): the answer of a product query.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
