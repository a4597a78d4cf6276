/*
 * Immutable wrapper around one String key, which may be null.
 */
package dorsavan.ads;

public final class KeyHolder {
    public final String key;

    public KeyHolder(final String key) {
        this.key = key;
    }
}
