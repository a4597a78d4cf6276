// Stand-in for Google Play Billing 8 (com.android.billingclient:billing, not served by Maven
// Central): the billing config (country).
package com.android.billingclient.api;

public final class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
