/*
 * Mutable holder for a single RequestTarget, null until target is assigned.
 */
package dorsavan.ads;

public final class RequestHolder {
    public RequestTarget target;
}
