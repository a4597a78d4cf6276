// Stand-in for Google Play Billing 8 (com.android.billingclient:billing, not served by Maven
// Central): parameters of getBillingConfigAsync.
package com.android.billingclient.api;

public final class GetBillingConfigParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public GetBillingConfigParams build() {
            return new GetBillingConfigParams();
        }
    }
}
