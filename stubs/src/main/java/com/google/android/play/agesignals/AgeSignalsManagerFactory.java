// Stand-in for Play Age Signals (Google Play is not rebuilt): the factory of the manager. There is
// no Play Store here, so the manager answers what setNextResult or setNextError last gave (as
// Play's own testing fake does), and by default a result with no signals.
package com.google.android.play.agesignals;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;

public final class AgeSignalsManagerFactory {
    private static volatile AgeSignalsResult nextResult = new AgeSignalsResult(null, null, null);
    private static volatile Integer nextError;

    private AgeSignalsManagerFactory() {
    }

    public static AgeSignalsManager create(Context context) {
        return request -> nextError != null
                ? Tasks.forException(new AgeSignalsException(nextError))
                : Tasks.forResult(nextResult);
    }

    public static void setNextResult(Integer userStatus, Integer ageLower, Integer ageUpper) {
        nextResult = new AgeSignalsResult(userStatus, ageLower, ageUpper);
        nextError = null;
    }

    public static void setNextError(int errorCode) {
        nextError = errorCode;
    }
}
