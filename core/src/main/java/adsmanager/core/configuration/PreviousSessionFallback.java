/*
 * Defines the four fallback choices as a serializable enum and hands out a kotlinx.serialization
 * serializer for them. The serializer is built on the first request through a lazy holder and the
 * same instance is returned after that. Each constant is encoded under its own name.
 * Companion.serializer() returns the cached instance, while createSerializer() builds a new one on
 * every call.
 */
package adsmanager.core.configuration;

import java.lang.annotation.Annotation;

import kotlin.enums.EnumEntries;
import kotlinx.serialization.Serializable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.functions.Function0;
import kotlinx.serialization.internal.EnumsKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.serialization.KSerializer;

@Serializable
public enum PreviousSessionFallback {

    NONE,

    LAST_IMPRESSION,

    LAST_CACHED,

    LAST_IMPRESSION_ANY_TYPE;

    /**
     * Built once when the class loads, from values(), so it lists the constants in declaration
     * order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    /**
     * In PUBLICATION mode, threads that race on the first read may each run the initializer, but
     * only one result is stored and every later read gets that result.
     */
    private static final Lazy $cachedSerializer$delegate;

    static {
        // The enum serializer is created lazily on first use.
        Function0<KSerializer> serializerInitializer = () -> _init_$_anonymous_();
        $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, serializerInitializer);
    }

    private static final KSerializer _init_$_anonymous_() {
        // The names array matches values() by position, so LAST_CACHED is encoded as
        // "LAST_CACHED". Reordering the constants without reordering this array would swap their
        // encodings. The null entries mean no constant carries annotations.
        return EnumsKt.createMarkedEnumSerializer("adsmanager.core.configuration.PreviousSessionFallback", values(),
                new String[]{"NONE", "LAST_IMPRESSION", "LAST_CACHED", "LAST_IMPRESSION_ANY_TYPE"},
                new Annotation[][]{null, null, null, null});
    }

    /** Builds the serializer for this enum. */
    public static KSerializer createSerializer() {
        // Skips the lazy cache, so every call builds a separate serializer.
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
            return (KSerializer) PreviousSessionFallback.$cachedSerializer$delegate.getValue();
        }

        public final KSerializer serializer() {
            return get$cachedSerializer();
        }
    }
}
