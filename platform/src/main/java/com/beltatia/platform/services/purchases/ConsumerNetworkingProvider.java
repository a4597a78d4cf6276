/*
 * Zero-argument function returning the settings' Networking. It reads the value on every call
 * rather than capturing it at construction, and the factory gives it to the consumption server.
 */
package com.beltatia.platform.services.purchases;

import com.beltatia.platform.api.networking.Networking;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;


final class ConsumerNetworkingProvider extends Lambda implements Function0 {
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
