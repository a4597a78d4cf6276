/*
 * Reads whether a ViewGroup clips its children to its padding.
 */
package dorsavan.ads;

import android.view.ViewGroup;

public abstract class ClipPaddingUtils {
    public static boolean isClipToPadding(ViewGroup viewGroup) {
        return viewGroup.getClipToPadding();
    }
}
