/*
 * Immutable value holding two long settings and a set of flags, with equality, hashing and text
 * built from all three fields.
 */
package dorsavan.ads;

import java.util.Set;

public final class ConfigValue {
    public final long delta;
    public final long maxAllowedDelay;
    public final Set flags;

    public ConfigValue(long delta, long maxAllowedDelay, Set hashSet) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = hashSet;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ConfigValue) {
            ConfigValue cast = (ConfigValue)o;
            // flags must be non-null, because both equals and hashCode call methods on it.
            return this.delta == cast.delta
                        && this.maxAllowedDelay == cast.maxAllowedDelay
                        && this.flags.equals(cast.flags);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The seed 0xF4243 is 1000003. For each field the hash XORs in that field's hash and then
        // multiplies by 1000003. Each long is folded to an int by XORing its high and low 32 bits,
        // so a delta of 5 contributes 5.
        int h = 0xF4243;
        h = h ^ (int)(this.delta >>> 32 ^ this.delta);
        h = h * 1000003;
        h = h ^ (int)(this.maxAllowedDelay >>> 32 ^ this.maxAllowedDelay);
        h = h * 1000003;
        return h ^ this.flags.hashCode();
    }

    @Override
    public String toString() {
        return "ConfigValue{" + "delta=" + this.delta + ", maxAllowedDelay=" + this.maxAllowedDelay + ", flags=" + this.flags + "}";
    }
}
