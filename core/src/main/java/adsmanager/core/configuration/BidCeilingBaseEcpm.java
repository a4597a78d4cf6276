/*
 * Three serializable constants plus their kotlinx.serialization serializer. Companion.serializer()
 * hands out one lazily stored instance, while createSerializer() builds a new one each time. Both
 * share the private builder, which uses each constant's own name as its serial name.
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
 * Source of the base eCPM used for the bid ceiling.
 */
@Serializable
public enum BidCeilingBaseEcpm {
    FIRST_CACHED,
    LAST_CACHED,
    LAST_PAID;

    /**
     * Fixed, declaration-ordered view of the three constants, created once at class
     * initialisation.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private static final Lazy $cachedSerializer$delegate;

    // The serializer is built lazily, once, on first use.
    static {
        Function0<KSerializer> initializer = () -> _init_$_anonymous_();
        // PUBLICATION lets racing threads run the builder concurrently on first access; only one
        // stored result is kept and returned.
        $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, initializer);
    }

    private static final KSerializer _init_$_anonymous_() {
        // The names array and the null annotation rows must stay aligned with values(), one entry
        // per constant.
        return EnumsKt.createMarkedEnumSerializer("adsmanager.core.configuration.BidCeilingBaseEcpm", values(),
                new String[]{"FIRST_CACHED", "LAST_CACHED", "LAST_PAID"}, new Annotation[][]{null, null, null});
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
            return (KSerializer) BidCeilingBaseEcpm.$cachedSerializer$delegate.getValue();
        }

        public final KSerializer serializer() {
            return get$cachedSerializer();
        }
    }
}
