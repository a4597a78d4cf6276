/*
 * Provider that returns one of the three services held by a ServiceTriple: kind 0 gives the
 * primary, kind 1 the secondary, and any other kind the tertiary. The cast throws
 * ClassCastException if the stored object has another type.
 */
package dorsavan.ads;

public final class ServiceSupplier implements ValueProvider {
    public final int kind;
    public final ServiceTriple owner;

    public ServiceSupplier(ServiceTriple owner, int i) {
        this.kind = i;
        this.owner = owner;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                return (PrimaryService) this.owner.primary;
            case 1:
                return (SecondaryService) this.owner.secondary;
            default:
                return (TertiaryService) this.owner.tertiary;
        }
    }
}
