/*
 * Supplies the current time as whole unix seconds by integer-dividing the system clock's
 * milliseconds, so fractions are dropped.
 */
package com.beltatia.platform.utilities.dateprovider;

/**
 * Date provider that supplies unix time using `System.currentTimeMillis()`.
 */
public final class SystemDateProvider implements DateProvider {
    @Override
    public long getNowUnixSeconds() {
        // Division truncates, e.g. 1_700_000_000_999 ms gives 1_700_000_000 s.
        return System.currentTimeMillis() / MILLIS_PER_SECOND;
    }

    @Deprecated
    public static final long MILLIS_PER_SECOND = 1_000L;

    private static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}
    }
}
