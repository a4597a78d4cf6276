/*
 * Holds a shared DEFAULT instance with two mutable, unsynchronized raw lists: callbacks and
 * events.
 */
package dorsavan.ads;

import java.util.ArrayList;

public final class PendingQueues {

    public static final PendingQueues DEFAULT = new PendingQueues();
    
    public final ArrayList callbacks = new ArrayList();
    public final ArrayList events = new ArrayList();
}
