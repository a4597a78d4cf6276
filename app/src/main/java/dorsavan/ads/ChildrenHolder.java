/*
 * Presents an array of ChildNode values as a ChildContainer, storing the given array reference
 * without copying it.
 */
package dorsavan.ads;

public final class ChildrenHolder implements ChildContainer {

    public final ChildNode[] children;

    public ChildrenHolder(ChildNode[] children) { this.children = children; }
}
