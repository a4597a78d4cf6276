/*
 * Concrete SyncHolder that only passes its opener up to the superclass.
 */
package dorsavan.r8;

public final class SyncHolderImpl extends SyncHolder {
    public SyncHolderImpl(SyncOpener opener) {
        super(opener);
    }
}
