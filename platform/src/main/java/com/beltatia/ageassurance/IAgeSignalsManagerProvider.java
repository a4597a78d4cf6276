/*
 * Lets callers choose how an AgeSignalsManager is built for a given Context.
 */
package com.beltatia.ageassurance;

import android.content.Context;

import com.google.android.play.agesignals.AgeSignalsManager;

/**
 * Interface for providing AgeSignalsManager instances.
 */
public interface IAgeSignalsManagerProvider {
    AgeSignalsManager create(Context context);
}
