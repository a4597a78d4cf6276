/*
 * Abstract class with no members, usable only as a supertype.
 */
package dorsavan.ads;

public abstract class Marker {
}
