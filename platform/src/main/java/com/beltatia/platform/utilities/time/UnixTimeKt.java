package com.beltatia.platform.utilities.time;

import java.util.concurrent.TimeUnit;

/**
 * Conversions between Unix seconds and epoch milliseconds.
 */

public final class UnixTimeKt {
    /** An epoch-millisecond instant (`System.currentTimeMillis()`) as Unix seconds. */
    public static final long unixSecondsFromEpochMillis(long epochMillis) {
        // Truncates toward zero: 1999 gives 1, and -1999 gives -1.
        return epochMillis / 1000L;
    }

    /** A Unix-seconds timestamp as epoch milliseconds. */
    public static final long epochMillisFromUnixSeconds(long unixSeconds) {
        // Saturates at Long.MAX_VALUE or Long.MIN_VALUE on overflow instead of wrapping.
        return TimeUnit.SECONDS.toMillis(unixSeconds);
    }
}
