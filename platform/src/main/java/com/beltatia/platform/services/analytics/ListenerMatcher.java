/*
 * Predicate that AnalyticsListenerRegistry.unregister passes to removeAll; it matches only the
 * exact instance it was built with, comparing by reference rather than equals.
 */
package com.beltatia.platform.services.analytics;

import com.beltatia.platform.api.analytics.AnalyticsEventListener;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Matches the one listener that is being unregistered.
final class ListenerMatcher extends Lambda implements Function1 {
    final AnalyticsEventListener target;

    public ListenerMatcher(AnalyticsEventListener target) {
        super(1);
        this.target = target;
    }

    public final Boolean invoke(AnalyticsEventListener it) {
        it.getClass();
        return Boolean.valueOf(it == this.target);
    }

    @Override
    public Object invoke(Object o) {
        // The untyped Function1 entry point casts and delegates, so a non-listener argument throws
        // ClassCastException.
        return invoke((AnalyticsEventListener) o);
    }
}
