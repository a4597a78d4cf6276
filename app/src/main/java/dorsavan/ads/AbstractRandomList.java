/*
 * Base list type that combines AbstractList with the RandomAccess marker interface.
 */
package dorsavan.ads;

import java.util.RandomAccess;

public abstract class AbstractRandomList extends java.util.AbstractList implements RandomAccess {
}
