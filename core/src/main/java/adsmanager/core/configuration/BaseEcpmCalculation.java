/*
 * Defines six serializable constants and gives kotlinx.serialization a serializer for them, either
 * cached through the Companion or freshly built by createSerializer(). Both paths use the same
 * private builder, so both encode each constant by its declared name.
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
 * Algorithm used to pick the base eCPM.
 */
@Serializable
public enum BaseEcpmCalculation {
    AUTO,
    LAST_CACHED_AD,
    LAST_IMPRESSION_AD,
    MEAN_CACHED_ADS,
    MEAN_IMPRESSION_ADS,
    DEFAULT;

    /**
     * Immutable list of the constants in declaration order, built once from values().
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private static final Lazy $cachedSerializer$delegate;

    // The serializer is built lazily, once, on first use.
    static {
        Function0<KSerializer> initializer = () -> _init_$_anonymous_();
        // PUBLICATION mode lets threads that race on first access each run the builder, but only
        // one result is stored and returned afterwards.
        $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, initializer);
    }

    private static final KSerializer _init_$_anonymous_() {
        // The serial names and the null annotation rows need one entry per constant, in the order
        // of values(); adding or reordering constants requires editing both arrays.
        return EnumsKt.createMarkedEnumSerializer("adsmanager.core.configuration.BaseEcpmCalculation", values(),
                new String[]{"AUTO", "LAST_CACHED_AD", "LAST_IMPRESSION_AD", "MEAN_CACHED_ADS", "MEAN_IMPRESSION_ADS",
                "DEFAULT"}, new Annotation[][]{null, null, null, null, null, null});
    }

    /** Builds the enum serializer. */
    public static KSerializer createSerializer() {
        // Returns a new serializer on each call, unlike Companion.serializer(), which reuses the
        // lazily stored one.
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
            return (KSerializer) BaseEcpmCalculation.$cachedSerializer$delegate.getValue();
        }

        public final KSerializer serializer() {
            return get$cachedSerializer();
        }
    }
}
