/*
 * Three serializable constants with a kotlinx.serialization serializer obtained either from the
 * Companion, which caches it lazily, or from createSerializer(), which makes a new one per call.
 * The private builder behind both encodes each constant by its declared name.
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
 * How ads are cached: one at a time, all at once, or a mix of both.
 */
@Serializable
public enum CacheStrategy {
    SERIAL,
    PARALLEL,
    HYBRID;

    /**
     * Created once from values(), preserving the SERIAL, PARALLEL, HYBRID order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private static final Lazy $cachedSerializer$delegate;

    // The serializer is built lazily, once, on first use.
    static {
        Function0<KSerializer> initializer = () -> _init_$_anonymous_();
        // PUBLICATION permits the builder to run on several threads during a first-access race;
        // only one serializer ends up stored.
        $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, initializer);
    }

    private static final KSerializer _init_$_anonymous_() {
        // Entries in both arrays line up by index with values(), so a new or reordered constant
        // needs matching edits here.
        return EnumsKt.createMarkedEnumSerializer("adsmanager.core.configuration.CacheStrategy", values(),
                new String[]{"SERIAL", "PARALLEL", "HYBRID"}, new Annotation[][]{null, null, null});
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
            return (KSerializer) CacheStrategy.$cachedSerializer$delegate.getValue();
        }

        public final KSerializer serializer() {
            return get$cachedSerializer();
        }
    }
}
