/*
 * A mutable holder for one DelegateTarget reference, null until assigned.
 */
package dorsavan.ads;

public final class Holder {

    public DelegateTarget delegate;
}
