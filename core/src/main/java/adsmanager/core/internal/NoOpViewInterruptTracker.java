/*
 * Stands in wherever a ViewInterruptTracker is needed but no tracking is wanted. Starts and
 * foreground returns report false, the end and background calls do nothing, and drainPending never
 * has a view to hand back.
 */
package adsmanager.core.internal;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link ViewInterruptTracker} that tracks nothing.
 */
public final class NoOpViewInterruptTracker implements ViewInterruptTracker {
    @NotNull
    public static final NoOpViewInterruptTracker INSTANCE = new NoOpViewInterruptTracker();

    private NoOpViewInterruptTracker() {
    }

    @Override
    public boolean onViewStart(
            @NotNull Map<String, String> origin,
            @NotNull String placementId
    ) {
        // Reports false for every origin and placement, with no state recorded.
        return false;
    }

    @Override
    public void onViewEnded() {
        // no-op
    }

    @Override
    public boolean onForeground(boolean bumpCount) {
        return false;
    }

    @Override
    public void onBackground() {
        // no-op
    }

    @Override
    @Nullable
    public InterruptedView drainPending() {
        // Nothing is ever pending, so callers always get null.
        return null;
    }
}
