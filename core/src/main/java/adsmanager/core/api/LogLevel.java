/*
 * Defines five log levels ordered from VERBOSE to ERROR and makes them serializable with
 * kotlinx.serialization by their constant names. Companion.serializer() returns one serializer,
 * created lazily on first use from the shared factory method and then reused by every later call.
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
public enum LogLevel {
    /**
     * Declaration order sets ordinal(). The names array in the descriptor below repeats this order
     * and must change with it.
     */
    VERBOSE, DEBUG, INFO, WARNING, ERROR;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static final Companion Companion = new Companion(null);

    /**
     * PUBLICATION mode lets racing first calls each build a serializer, but only the first one
     * stored is returned to every caller.
     */
    private static final Lazy cachedSerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, () -> cachedSerializer_delegate$createSerialDescriptor());

    public static EnumEntries getEntries() {
        return entries;
    }

    private static KSerializer cachedSerializer_delegate$createSerialDescriptor() {
        // The annotation array has one null slot per constant, five in all, and must stay the same
        // length as the names array.
        return EnumsKt.createMarkedEnumSerializer("adsmanager.core.api.LogLevel", values(), new String[]{"VERBOSE", "DEBUG", "INFO", "WARNING", "ERROR"}, new Annotation[][]{null, null, null, null, null});
    }

    public static KSerializer getSerialDescriptor() {
        // Returns a newly built descriptor on each call, while Companion.serializer() returns the
        // cached one.
        return cachedSerializer_delegate$createSerialDescriptor();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private final KSerializer getCachedSerializer() {
            return (KSerializer) LogLevel.cachedSerializer$delegate.getValue();
        }

        public final KSerializer serializer() {
            return getCachedSerializer();
        }
    }
}
