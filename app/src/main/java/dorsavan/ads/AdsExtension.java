/*
 * Marker interface that extends Extension and declares no members of its own.
 */
package dorsavan.ads;

public interface AdsExtension extends Extension {
}
