/*
 * An immutable wrapper holding one HeldValue fixed at construction.
 */
package dorsavan.ads;

public final class ValueHolder {
    public final HeldValue value;

    public ValueHolder(HeldValue value) {
        this.value = value;
    }
}
