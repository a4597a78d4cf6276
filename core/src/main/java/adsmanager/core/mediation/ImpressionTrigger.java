/*
 * Ensures that at most one impression is claimed between resets, and can arm a timeout that stands
 * in when no revenue callback arrives. claim uses compareAndSet on an AtomicBoolean, so only the
 * first caller since construction or the last reset gets true, and that caller also cancels the
 * pending deadline. A deadline is armed only when the config enables both the revenue callback and
 * the display fallback; otherwise armDeadline only cancels.
 */
package adsmanager.core.mediation;

import adsmanager.core.configuration.ImpressionTriggerConfig;
import adsmanager.core.internal.DelayedHandle;
import adsmanager.core.internal.DelayedRunner;
import adsmanager.core.internal.MainThreadDelayedRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ImpressionTrigger {
    private final ImpressionTriggerConfig config;
    private final DelayedRunner delayedRunner;
    private DelayedHandle deadline = null;
    private final AtomicBoolean reported = new AtomicBoolean(false);

    public ImpressionTrigger(final ImpressionTriggerConfig config, final DelayedRunner delayedRunner) {
        config.getClass();
        delayedRunner.getClass();
        this.config = config;
        this.delayedRunner = delayedRunner;
    }

    public final void armDeadline(final Function0 onTimeout) {
        onTimeout.getClass();
        // Cancelling first keeps at most one deadline pending, so re-arming restarts the timeout
        // instead of adding a second one.
        this.cancelDeadline();
        if (!this.getUsesDisplayFallback()) {
            return;
        }
        this.deadline = this.delayedRunner.schedule(this.config.getDisplayFallbackTimeoutMs(), onTimeout);
    }

    public final void cancelDeadline() {
        final DelayedHandle deadline = this.deadline;
        if (deadline != null) {
            deadline.cancel();
        }
        this.deadline = null;
    }

    public final boolean claim() {
        // When two threads race, exactly one wins the false-to-true swap; the other returns false
        // and leaves the deadline alone.
        if (!this.reported.compareAndSet(false, true)) {
            return false;
        }
        this.cancelDeadline();
        return true;
    }

    // Default-argument constructor: bit 2 of the mask selects the main-thread runner.
    public ImpressionTrigger(ImpressionTriggerConfig impressionTriggerConfig, DelayedRunner delayedRunner, int i, DefaultConstructorMarker marker) {
        // Bit 2 of the mask replaces the given runner with the main-thread runner.
        this(impressionTriggerConfig, (i & 2) != 0 ? MainThreadDelayedRunner.INSTANCE : delayedRunner);
    }

    public final boolean getUsesDisplayFallback() {
        return this.config.getUseRevenueCallback() && this.config.getDisplayFallbackEnabled();
    }

    public final boolean getUsesRevenueCallback() {
        return this.config.getUseRevenueCallback();
    }

    /**
     * Re-opens claiming for the next show and drops any deadline still pending from the last one.
     */
    public final void reset() {
        this.reported.set(false);
        this.cancelDeadline();
    }
}
