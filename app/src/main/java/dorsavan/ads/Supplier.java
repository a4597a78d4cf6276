/*
 * Untyped source that returns one object per call to get.
 */
package dorsavan.ads;

public interface Supplier {
    Object get();
}
