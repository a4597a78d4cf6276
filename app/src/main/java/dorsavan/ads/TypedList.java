/*
 * A random-access List that can produce a version of itself with a given capacity.
 */
package dorsavan.ads;

import java.util.List;
import java.util.RandomAccess;

public interface TypedList extends List, RandomAccess {
	/**
	 * ProtoSerializer.mutableListAt calls this with double the current size, or 10 when the list
	 * is empty.
	 */
	TypedList withCapacity(int capacity);
}
