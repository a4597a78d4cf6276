/*
 * Relays ad events and responses to registered listeners, with a scheduled timeout that a response
 * cancels. scheduleTimeout reads the delay in milliseconds from a config flag and queues a
 * HandlerTask. onResponse cancels that task with interruption before notifying listeners, and does
 * nothing while finished is true.
 */
package dorsavan.ads;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class TimeoutResultHandler extends ListenerDispatcher implements AdEventListener {
    /**
     * Checked in onResponse; while it is true, responses are dropped without notifying anyone.
     */
    public boolean finished = false;
    public final ScheduledExecutorService scheduler;
    public ScheduledFuture timeoutTask;

    public TimeoutResultHandler(TimeoutListener timeoutListener, Set set, ListenerExecutor listenerExecutor, ScheduledExecutorService scheduledExecutorService) {
        super(set);
        this.scheduler = scheduledExecutorService;
        addListener(timeoutListener, listenerExecutor);
    }

    @Override
    public final void onEvent(AdEvent adEvent) {
        notifyListeners(new ListenerCall(adEvent, 28));
    }

    public final void scheduleTimeout() {
        ConfigFlag configFlag = ConfigFlags.TIMEOUT_MILLIS;
        long intValue = (long) ((Integer) FlagStore.INSTANCE.reader.get(configFlag)).intValue();
        // The returned future is kept so onResponse can cancel it; calling this again replaces the
        // reference to any earlier task.
        this.timeoutTask = this.scheduler.schedule(new HandlerTask(this, 16), intValue, TimeUnit.MILLISECONDS);
    }

    @Override
    public final void onResponse(AdResponse adResponse) {
        if (!this.finished) {
            ScheduledFuture scheduledFuture = this.timeoutTask;
            if (scheduledFuture != null) {
                scheduledFuture.cancel(true);
            }
            notifyListeners(new ListenerAction(adResponse, 27));
        }
    }

    @Override
    public final void onCompleted() {
        notifyListeners(TaskScheduler.DEFAULT_ACTION);
    }
}
