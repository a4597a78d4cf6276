/*
 * An immutable wrapper holding one Model reference fixed at construction.
 */
package dorsavan.ads;

public final class RefHolder {
    public final Model model;

    public RefHolder(Model model) {
        this.model = model;
    }
}
