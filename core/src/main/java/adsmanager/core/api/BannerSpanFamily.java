/*
 * Defines two serializable constants, TOP_BOTTOM and LEFT_RIGHT, each serialized under its own
 * constant name. Companion.serializer() returns a single lazily built serializer.
 * getSerialDescriptor() builds a new serializer on every call instead of reading that cache.
 */
package adsmanager.core.api;

import java.lang.annotation.Annotation;

import kotlin.enums.EnumEntries;
import kotlinx.serialization.Serializable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.enums.EnumEntriesKt;
import kotlinx.serialization.internal.EnumsKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.serialization.KSerializer;

@Serializable
public enum BannerSpanFamily {
    TOP_BOTTOM, LEFT_RIGHT;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static final Companion Companion = new Companion(null);

    /**
     * Created on the first Companion.serializer() call; under PUBLICATION mode, concurrent first
     * calls may each build one, but all callers then get the single stored value.
     */
    private static final Lazy cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> cachedSerializer_delegate$createSerialDescriptor());

    public static EnumEntries getEntries() {
        return entries;
    }

    private static KSerializer cachedSerializer_delegate$createSerialDescriptor() {
        // Serial names equal the constant names, and both arrays line up one slot per constant in
        // values() order.
        return EnumsKt.createMarkedEnumSerializer("adsmanager.core.api.BannerSpanFamily", values(), new String[]{"TOP_BOTTOM", "LEFT_RIGHT"}, new Annotation[][]{null, null});
    }

    public static KSerializer getSerialDescriptor() {
        return cachedSerializer_delegate$createSerialDescriptor();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final KSerializer getCachedSerializer() {
            return (KSerializer) BannerSpanFamily.cachedSerializer$delegate.getValue();
        }

        public final KSerializer serializer() {
            return getCachedSerializer();
        }
    }
}
