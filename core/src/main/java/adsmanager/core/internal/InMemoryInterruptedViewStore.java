package adsmanager.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * In-process store backed by a single mutable slot, so no JSON
 * serialization round-trip is exercised.
 */
public final class InMemoryInterruptedViewStore implements InterruptedViewStore {
    /**
     * Held only in memory, so a pending view is lost when the process ends. Not synchronized.
     */
    private InterruptedView pending;

    @Override
    public void save(@NotNull InterruptedView view) {
        this.pending = view;
    }

    @Override
    @Nullable
    public InterruptedView load() {
        return pending;
    }

    @Override
    public void clear() {
        pending = null;
    }
}
