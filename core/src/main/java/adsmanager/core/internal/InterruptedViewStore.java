package adsmanager.core.internal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads / writes the single pending {@link InterruptedView} snapshot.
 *
 * Single-slot: only one pending value is held at a time.
 *
 * Null = no pending interrupted view.
 */
public interface InterruptedViewStore {

    /** Persists [view] as the pending interrupted view. Overwrites any prior slot. */
    void save(@NotNull InterruptedView view);

    /** Returns the pending interrupted view, or null when there is none. */
    @Nullable
    InterruptedView load();

    /** Clears the pending slot. */
    void clear();
}
