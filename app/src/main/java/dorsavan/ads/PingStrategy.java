/*
 * Value object for retry settings, with equals, hashCode and toString over its four fields.
 */
package dorsavan.ads;

public final class PingStrategy {

    public final int maxAttempts;

    public final int initialBackoffMs;

    public final double backoffMultiplier;

    public final boolean bufferAfterMaxAttempts;

    /**
     * The parameter order differs from the field order: callers pass maxAttempts,
     * bufferAfterMaxAttempts, backoffMultiplier and then initialBackoffMs.
     */
    public PingStrategy(int maxAttempts, boolean bufferAfterMaxAttempts, double backoffMultiplier, int initialBackoffMs) {
        this.maxAttempts = maxAttempts;
        this.initialBackoffMs = initialBackoffMs;
        this.backoffMultiplier = backoffMultiplier;
        this.bufferAfterMaxAttempts = bufferAfterMaxAttempts;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof PingStrategy)) {
            return false;
        }
        if (obj == this)
            return true;
        PingStrategy other = (PingStrategy) obj;
        // Comparing doubleToLongBits makes NaN equal to NaN and keeps 0.0 and -0.0 apart, matching
        // Double.equals.
        return this.maxAttempts == other.maxAttempts && this.initialBackoffMs == other.initialBackoffMs && Double.doubleToLongBits(this.backoffMultiplier) == Double.doubleToLongBits(other.backoffMultiplier) && this.bufferAfterMaxAttempts == other.bufferAfterMaxAttempts;
    }

    @Override
    public final int hashCode() {
        long bits = Double.doubleToLongBits(this.backoffMultiplier);
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false. The same fields
        // as in equals are mixed with the multiplier 1000003.
        int flagHash = this.bufferAfterMaxAttempts ? 1231 : 1237;
        return ((int) (bits ^ (bits >>> 32)) ^ ((this.maxAttempts ^ 1000003) * 1000003 ^ this.initialBackoffMs) * 1000003) * 1000003 ^ flagHash;
    }

    @Override
    public final String toString() {
        return "PingStrategy{maxAttempts=" + this.maxAttempts + ", initialBackoffMs=" + this.initialBackoffMs + ", backoffMultiplier=" + this.backoffMultiplier + ", bufferAfterMaxAttempts=" + this.bufferAfterMaxAttempts + "}";
    }
}
