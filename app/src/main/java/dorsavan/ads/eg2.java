/*
 * Declares a single accessor that returns a dg2 view model store.
 */
package dorsavan.ads;

public interface eg2 {
    dg2 getViewModelStore();
}
