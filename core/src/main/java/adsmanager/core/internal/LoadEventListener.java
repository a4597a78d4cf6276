package adsmanager.core.internal;

import org.jetbrains.annotations.NotNull;

/**
 * Sink for raw [LoadEvent]s.
 */
public interface LoadEventListener {
    /**
     * Shared Companion giving access to the NONE listener.
     */
    Companion Companion = LoadEventListener.Companion.$$INSTANCE;

    /** Lets Kotlin callers write LoadEventListener.NONE, as with a companion object. */
    LoadEventListener NONE = Companion.getNONE();

    void onLoadEvent(@NotNull LoadEvent event);

    /**
     * Holds the default no-op listener.
     */
    final class Companion {
        static final Companion $$INSTANCE = new Companion();

        /**
         * Discards every event, so it can serve as a default listener and callers never need a
         * null check.
         */
        @NotNull
        private static final LoadEventListener NONE = new LoadEventListener() {
            @Override
            public void onLoadEvent(@NotNull LoadEvent event) {
                // discard
            }
        };

        private Companion() {}

        @NotNull
        public final LoadEventListener getNONE() {
            return NONE;
        }
    }
}
