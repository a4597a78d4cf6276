/*
 * Stores an androidx.fragment.app.t value so that it can be passed as a FragmentListener; the
 * class adds no behaviour of its own.
 */
package dorsavan.ads;

public final class FragmentTransactionWrapper implements FragmentListener {

    public final androidx.fragment.app.t fragmentTransaction;

    public FragmentTransactionWrapper(androidx.fragment.app.t fragmentTransaction) {
        this.fragmentTransaction = fragmentTransaction;
    }
}
