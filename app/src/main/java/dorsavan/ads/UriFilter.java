/*
 * Value pair of a Uri and an enabled flag, compared and hashed on both fields.
 */
package dorsavan.ads;

import android.net.Uri;

public final class UriFilter {
    public final Uri uri;
    public final boolean enabled;

    public UriFilter(boolean enabled, Uri uri) {
        this.uri = uri;
        this.enabled = enabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final UriFilter that = (UriFilter) obj;
        // uri must be non-null here and in hashCode, since both call methods on it.
        return enabled == that.enabled && uri.equals(that.uri);
    }

    @Override
    public final int hashCode() {
        int result = uri.hashCode();
        // For example, enabled true adds 1 to 31 times the uri hash.
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }
}
