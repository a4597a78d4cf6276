/*
 * Supplies Play Age Signals managers by handing the caller's context to the library factory.
 */
package com.beltatia.ageassurance;

import android.content.Context;

import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;

/**
 * Default implementation of IAgeSignalsManagerProvider.
 */
public final class DefaultAgeSignalsManagerProvider implements IAgeSignalsManagerProvider {
    @Override
    public AgeSignalsManager create(Context context) {
        // A null context throws NullPointerException here, before the factory is called.
        context.getClass();
        return AgeSignalsManagerFactory.create(context);
    }
}
