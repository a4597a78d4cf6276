/*
 * Defines three ways a swap threshold can be expressed and supplies a kotlinx.serialization
 * serializer for them. The serializer is created lazily on first request and shared afterwards.
 * Encoded names are camel-case strings rather than the constant names. Companion.serializer()
 * returns the cached instance, and createSerializer() builds a fresh one on each call.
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
public enum SwapThresholdType {

    PERCENTAGE,

    FIXED,

    PERCENTAGE_AND_FIXED;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    /**
     * Filled in by the static block below, in PUBLICATION mode, so concurrent first reads may each
     * build a serializer but only one is kept.
     */
    private static final Lazy $cachedSerializer$delegate;

    static {
        // The enum serializer is created lazily on first use.
        Function0<KSerializer> serializerInitializer = () -> _init_$_anonymous_();
        $cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, serializerInitializer);
    }

    private static final KSerializer _init_$_anonymous_() {
        // Names match values() by position: PERCENTAGE becomes "percentage" and
        // PERCENTAGE_AND_FIXED becomes "percentageAndFixed". The upper-case constant name itself
        // is not one of the listed names, so input must use these forms.
        return EnumsKt.createMarkedEnumSerializer("adsmanager.core.configuration.SwapThresholdType", values(),
                new String[]{"percentage", "fixed", "percentageAndFixed"}, new Annotation[][]{null, null, null});
    }

    /** Builds the serializer for this enum. */
    public static KSerializer createSerializer() {
        // Returns a new serializer on each call instead of the cached one.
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
            return (KSerializer) SwapThresholdType.$cachedSerializer$delegate.getValue();
        }

        public final KSerializer serializer() {
            return get$cachedSerializer();
        }
    }
}
