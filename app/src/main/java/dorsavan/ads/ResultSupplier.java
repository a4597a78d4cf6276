/*
 * Supplies a TaskResult, or reports failure with a TaskException.
 */
package dorsavan.ads;

public interface ResultSupplier
{
    TaskResult getTaskResult() throws TaskException;
}
