/*
 * Five serializable constants and their kotlinx.serialization serializer. Callers can reuse the
 * lazily cached one through Companion.serializer() or get a freshly built one from
 * createSerializer(). Both use the same private builder, which writes each constant as its own
 * name.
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
 * Mediation provider.
 */
@Serializable
public enum MediationId {
    LEVEL_PLAY,
    MAX,
    X3M,
    TEST_MEDIATION,
    HEADLESS;

    /**
     * Immutable, declaration-ordered list of all five constants, built once from values().
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private static final Lazy $cachedSerializer$delegate;

    // The serializer is built lazily, once, on first use.
    static {
        Function0<KSerializer> provider = () -> _init_$_anonymous_();
        // In PUBLICATION mode a first-access race can run the provider more than once, though only
        // one serializer is kept.
        $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, provider);
    }

    private static final KSerializer _init_$_anonymous_() {
        // Five serial names and five null annotation rows, index-aligned with values(); they must
        // change together with the constants.
        return EnumsKt.createMarkedEnumSerializer("adsmanager.core.configuration.MediationId", values(),
                new String[]{"LEVEL_PLAY", "MAX", "X3M", "TEST_MEDIATION", "HEADLESS"},
                new Annotation[][]{null, null, null, null, null});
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
            return (KSerializer) MediationId.$cachedSerializer$delegate.getValue();
        }

        public final KSerializer serializer() {
            return get$cachedSerializer();
        }
    }
}
