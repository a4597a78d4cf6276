package com.beltatia.platform.services.purchases;

import com.beltatia.platform.api.networking.Networking;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.IntProvider;

/**
 * Reads networking from the settings at each call, so a networking set later is used.
 */
final class ConsumerNetworkingProvider extends AbstractFunction implements IntProvider {
    final PurchasesStoreSettings $settings;

    public ConsumerNetworkingProvider(PurchasesStoreSettings purchasesStoreSettings) {
        super(0);
        this.$settings = purchasesStoreSettings;
    }

    @Override
    public final Networking invoke() {
        return this.$settings.getNetworking();
    }
}
