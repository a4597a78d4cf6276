package com.beltatia.ageassurance;

import android.content.Context;

import dorsavan.ads.AgeSignalsManager;
import dorsavan.ads.AgeSignalsManagerImpl;
import dorsavan.ads.PlayAgeSignalsClient;

/**
 * Default implementation of IAgeSignalsManagerProvider.
 */
public final class DefaultAgeSignalsManagerProvider implements IAgeSignalsManagerProvider {
    @Override
    public AgeSignalsManager create(Context context) {
        context.getClass();
        return new AgeSignalsManagerImpl(new PlayAgeSignalsClient(context), 18);
    }
}
