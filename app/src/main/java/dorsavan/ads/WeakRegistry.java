/*
 * Shares one weak-keyed map; an entry goes once its key is otherwise unreachable.
 */
package dorsavan.ads;

import java.util.WeakHashMap;

public abstract class WeakRegistry {
    public static final WeakHashMap registry = new WeakHashMap();
}
