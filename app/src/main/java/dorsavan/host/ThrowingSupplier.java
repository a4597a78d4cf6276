/*
 * Supplies a SuppliedValue, or fails with the checked SupplyException.
 */
package dorsavan.host;

public interface ThrowingSupplier {

    SuppliedValue get() throws SupplyException;

}
