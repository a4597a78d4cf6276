/*
 * Two serializable constants backed by a kotlinx.serialization enum serializer. The Companion
 * keeps one lazily created instance for reuse, and createSerializer() bypasses that cache. Both
 * get it from the private builder, which encodes each constant under its declared name.
 */
package adsmanager.core.configuration;

import java.lang.annotation.Annotation;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;
import kotlinx.serialization.internal.EnumsKt;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.enums.EnumEntriesKt;
import kotlinx.serialization.KSerializer;
import kotlin.jvm.functions.Function0;
import kotlinx.serialization.Serializable;

/**
 * Controls how the bid floor is computed.
 */
@Serializable
public enum BidFloorAlgorithm {
    CORRIDORS,
    DYNAMIC;

    /**
     * Built from values() at class load, ordered CORRIDORS then DYNAMIC.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private static final Lazy $cachedSerializer$delegate;

    // The serializer is built lazily, once, on first use.
    static {
        Function0<KSerializer> initializer = () -> _init_$_anonymous_();
        // With PUBLICATION, concurrent first calls may each build a serializer, but the lazy
        // holder keeps and returns a single one.
        $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, initializer);
    }

    private static final KSerializer _init_$_anonymous_() {
        // Two names and two null annotation rows match the two constants; adding a constant
        // requires a third entry in each.
        return EnumsKt.createMarkedEnumSerializer("adsmanager.core.configuration.BidFloorAlgorithm", values(),
                new String[]{"CORRIDORS", "DYNAMIC"}, new Annotation[][]{null, null});
    }

    /** Builds the enum serializer. */
    public static KSerializer createSerializer() {
        return _init_$_anonymous_();
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final KSerializer get$cachedSerializer() {
            return (KSerializer) BidFloorAlgorithm.$cachedSerializer$delegate.getValue();
        }

        public final KSerializer serializer() {
            return get$cachedSerializer();
        }
    }
}
