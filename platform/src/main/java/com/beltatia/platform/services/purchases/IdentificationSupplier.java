package com.beltatia.platform.services.purchases;

import com.beltatia.platform.api.identification.Identification;

import dorsavan.ads.AbstractFunction;
import dorsavan.ads.IntProvider;

/**
 * Reads identification from the settings at each call, so later changes to the settings are seen.
 */
final class IdentificationSupplier extends AbstractFunction implements IntProvider {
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
