/*
 * Forwards each logged entry to a set of logging callbacks by wrapping it in a ListenerAction with
 * code 3 and passing that to the inherited dispatch.
 */
package dorsavan.ads;

import java.util.Set;

public final class LoggingCallbackSet extends BaseListenerSet implements LoggingCallback {

    public LoggingCallbackSet(Set set) {
        super(set);
    }

    @Override
    public final void onLogged(LogEntry entry) {
        dispatch(new ListenerAction(entry, 3));
    }
}
