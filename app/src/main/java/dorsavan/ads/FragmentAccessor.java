/*
 * Passes a Fragment and a string straight to FragmentAccessBase, adding nothing.
 */
package dorsavan.ads;

import androidx.fragment.app.Fragment;

public final class FragmentAccessor extends FragmentAccessBase {

    public FragmentAccessor(Fragment fragment, String string) {
        super(fragment, string);
    }
}
