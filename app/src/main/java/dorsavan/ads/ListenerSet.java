/*
 * Fans status and flag events out to a set of listeners. Each event is wrapped in an action object
 * with a fixed code and handed to the inherited dispatch. onFlagSet and onFlagCleared both build a
 * FlagAction and differ only in codes 10 and 11. onReset dispatches a shared TaskScheduler action
 * instead of creating a new one.
 */
package dorsavan.ads;

import java.util.Set;

public final class ListenerSet extends BaseListenerSet implements StatusListener {

    public ListenerSet(Set set) {
        super(set);
    }

    @Override
    public final void onStatusReceived(StatusInfo status) {dispatch(new QueuedAction(status, 3));}

    @Override
    public final void onStatusChanged(StatusInfo status) {dispatch(new PendingAction(status, 0));}

    @Override
    public final void onStatusReported(StatusInfo status) { dispatch(new ListenerAction(status, 5)); }

    @Override
    public final void onFlagSet(boolean enabled) { dispatch(new FlagAction(enabled, 10)); }

    @Override
    public final void onFlagCleared(boolean enabled) { dispatch(new FlagAction(enabled, 11)); }

    @Override
    public final void onReset() { dispatch(TaskScheduler.RESET_ACTION); }
}
