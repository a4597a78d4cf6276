/*
 * Marker interface that only extends BaseMarker and declares nothing.
 */
package dorsavan.ads;

public interface DerivedMarker extends BaseMarker {
}
