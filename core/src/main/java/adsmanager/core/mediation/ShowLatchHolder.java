/*
 * Keeps the current show latch in an AtomicReference, marking one ad unit as showing from take
 * until it is released. isShowing goes through resolve, which treats a latch older than timeoutMs
 * as lost, logs a warning and swaps it back to idle, so a missing hide or display-failed callback
 * cannot block showing for good. The default constructor uses the system clock and a 180000 ms
 * timeout.
 */
package adsmanager.core.mediation;

import adsmanager.core.api.LogLevel;
import adsmanager.core.internal.Clock;
import adsmanager.core.internal.SystemClock;
import adsmanager.core.utils.WildLogger;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ShowLatchHolder {
    private final Clock clock;
    private final AtomicReference<ShowLatch> latch;
    private final long timeoutMs;

    public ShowLatchHolder(final Clock clock, final long timeoutMs) {
        clock.getClass();
        this.clock = clock;
        this.timeoutMs = timeoutMs;
        this.latch = new AtomicReference<ShowLatch>(ShowLatch.Companion.getIDLE());
    }

    private static final ShowLatch release$lambda$0(final String s, final ShowLatch showLatch) {
        return showLatch.releasedBy(s);
    }

    private final ShowLatch resolve() {
        final ShowLatch showLatch = this.latch.get();
        final long nowMs = this.clock.nowMs();
        // Expiry is judged by the latch from the current time and timeoutMs, so a latch that has
        // not expired is returned unchanged.
        if (!showLatch.hasExpired(nowMs, this.timeoutMs)) {
            return showLatch;
        }
        WildLogger.INSTANCE.log("[Show] backstop released a stuck show latch ad_unit=" + showLatch.getAdUnitId() + " elapsed_ms=" + showLatch.elapsedMs(nowMs) + " timeout_ms=" + this.timeoutMs + " — onAdHidden/onAdDisplayFailed was lost for this ad", LogLevel.WARNING);
        final AtomicReference<ShowLatch> latch = this.latch;
        final ShowLatch idle = ShowLatch.Companion.getIDLE();
        // Reset to idle unless another thread has already replaced the expired latch.
        while (!latch.compareAndSet(showLatch, idle) && latch.get() == showLatch) {}
        // Returns the current latch, so a newer latch stored by another thread is reported.
        return latch.get();
    }

    public final boolean isShowing() {
        return this.resolve().isShowing();
    }

    public final void release(final String s) {
        s.getClass();
        // updateAndGet may call the function more than once under contention, so the release is
        // applied to whatever latch is current at that moment.
        this.latch.updateAndGet(showLatch -> release$lambda$0(s, showLatch));
    }

    public final void take(final String adUnitId) {
        adUnitId.getClass();
        // Overwrites any latch already held, even one for another unit, and stamps it with the
        // current clock time for the expiry check.
        this.latch.set(ShowLatch.Companion.showing(adUnitId, this.clock.nowMs()));
    }

    public ShowLatchHolder() {
        // Mask 3 sets both bits, so the null clock and the 0 timeout are replaced by the system
        // clock and 180000 ms.
        this(null, 0L, 3, null);
    }

    // Default-argument constructor: bit 1 selects the system clock, bit 2 the 180 s timeout.
    public ShowLatchHolder(Clock clock, long n, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? SystemClock.INSTANCE : clock, (i & 2) != 0 ? 180000L : n);
    }
}
