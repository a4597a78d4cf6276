// Stand-in for Play Age Signals (com.google.android.play:age-signals), which Google Play answers on
// a device and is not rebuilt: the manager that checks the user's age signals.
package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;

public interface AgeSignalsManager {
    Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request);
}
