package adsmanager.core.configuration;

public final class ConfigKt {
    /**
     * Sanitizes a score multiplier: returns [multiplier] when it is finite and
     * non-negative, otherwise 1.0 (also for NaN).
     */
    public static double sanitizeScoreMultiplier(double multiplier) {
        // abs(x) <= MAX_VALUE is false for NaN and both infinities. So -0.5 or +Infinity give 1.0,
        // while 0.0 is kept.
        if (Math.abs(multiplier) <= Double.MAX_VALUE && multiplier >= 0.0) return multiplier;
        return 1.0;
    }
}
