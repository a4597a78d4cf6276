// Stand-in for Play Age Signals: the answer of a check. A null user status means that the user is
// not in a place where Play gives age signals.
package com.google.android.play.agesignals;

public final class AgeSignalsResult {
    private final Integer userStatus;
    private final Integer ageLower;
    private final Integer ageUpper;

    public AgeSignalsResult(Integer userStatus, Integer ageLower, Integer ageUpper) {
        this.userStatus = userStatus;
        this.ageLower = ageLower;
        this.ageUpper = ageUpper;
    }

    public Integer userStatus() {
        return userStatus;
    }

    public Integer ageLower() {
        return ageLower;
    }

    public Integer ageUpper() {
        return ageUpper;
    }
}
