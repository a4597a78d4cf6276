/*
 * An immutable holder that pairs a LeftValue with a RightValue, both set once at construction.
 */
package dorsavan.ads;

public final class PairHolder {
    public final LeftValue first;
    public final RightValue second;

    public PairHolder(LeftValue first, RightValue second) {
        this.first = first;
        this.second = second;
    }
}
