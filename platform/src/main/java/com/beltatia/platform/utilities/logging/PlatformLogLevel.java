/*
 * Defines six log severities, each tied to a fixed integer from 0 for FATAL up to 5 for TRACE, so
 * a lower number means a more severe level. The companion's from() turns an integer back into a
 * level by scanning the cached entries in declaration order.
 */
package com.beltatia.platform.utilities.logging;

import java.util.Iterator;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public enum PlatformLogLevel {
    FATAL(0),
    ERROR(1),
    WARN(2),
    INFO(3),
    DEBUG(4),
    TRACE(5);

    private static final EnumEntries entries;
    public static final Companion Companion = new Companion(null);
    private final int value;

    static {
        // Built once when the class loads, so each from() call walks the same cached list rather
        // than calling values() again.
        entries = EnumEntriesKt.enumEntries(values());
    }

    private PlatformLogLevel(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        /** Returns the level with the given numeric value, or null if there is none. */
        public final PlatformLogLevel from(int i) {
            Object next;
            Iterator it = PlatformLogLevel.getEntries().iterator();
            // Linear search that stops at the first constant whose value matches. For example, 3
            // stops at INFO, while 6 or -1 runs past TRACE and leaves next null.
            while (true) {
                if (!it.hasNext()) {
                    next = null;
                    break;
                }
                next = it.next();
                if (((PlatformLogLevel) next).getValue() == i) {
                    break;
                }
            }
            return (PlatformLogLevel) next;
        }
    }

    public static EnumEntries getEntries() {
        return entries;
    }
}
