/*
 * Zero-argument function returning the settings' Identification. It reads the value on every call
 * rather than at construction, and the factory wraps it so the receipt verifier can get the custom
 * player id.
 */
package com.beltatia.platform.services.purchases;

import com.beltatia.platform.api.identification.Identification;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;


final class IdentificationSupplier extends Lambda implements Function0 {
    final PurchasesStoreSettings $settings;

    public IdentificationSupplier(PurchasesStoreSettings purchasesStoreSettings) {
        super(0);
        this.$settings = purchasesStoreSettings;
    }

    @Override
    public final Identification invoke() {
        return this.$settings.getIdentification();
    }
}
