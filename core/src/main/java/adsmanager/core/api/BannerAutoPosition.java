/*
 * Defines eight serializable banner placement constants, each serialized under its own constant
 * name. Companion.serializer() returns one lazily built enum serializer that is shared by all
 * callers. getSerialDescriptor() calls the factory directly, so it builds a new serializer on each
 * call.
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
public enum BannerAutoPosition {
    LEFT_RIGHT, TOP_BOTTOM, TOP, BOTTOM, LEFT, RIGHT, TOP_RIGHT, TOP_LEFT;

    /**
     * Built once from values() when the class loads, so getEntries() returns the same list object
     * on every call, in declaration order.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static final Companion Companion = new Companion(null);

    /**
     * PUBLICATION mode lets threads that race on first use each build a serializer; the first
     * stored value is kept and every later call returns it.
     */
    private static final Lazy cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> cachedSerializer_delegate$createSerialDescriptor());

    public static EnumEntries getEntries() {
        return entries;
    }

    private static KSerializer cachedSerializer_delegate$createSerialDescriptor() {
        // The name array and the annotation array each hold one slot per constant, aligned with
        // values() order, so renaming a constant also changes its serialized name.
        return EnumsKt.createMarkedEnumSerializer("adsmanager.core.api.BannerAutoPosition", values(), new String[]{"LEFT_RIGHT", "TOP_BOTTOM", "TOP", "BOTTOM", "LEFT", "RIGHT", "TOP_RIGHT", "TOP_LEFT"}, new Annotation[][]{null, null, null, null, null, null, null, null});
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
            return (KSerializer) BannerAutoPosition.cachedSerializer$delegate.getValue();
        }

        public final KSerializer serializer() {
            return getCachedSerializer();
        }
    }
}
