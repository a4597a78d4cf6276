/*
 * Status codes for configuration operations, each pairing an integer code with a wire name; the
 * companion looks a constant up by its integer.
 */
package com.beltatia.platform.services.configuration;

import java.util.Iterator;

import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;

public enum ConfigurationStatusCode {
    OK(0, "Ok"),
    CANCELLED(1, "Cancelled"),
    UNKNOWN(2, "Unknown"),
    INVALID_ARGUMENT(3, "InvalidArgument"),
    DEADLINE_EXCEEDED(4, "DeadlineExceeded"),
    NOT_FOUND(5, "NotFound"),
    ALREADY_EXISTS(6, "AlreadyExists"),
    PERMISSION_DENIED(7, "PermissionDenied"),
    RESOURCE_EXHAUSTED(8, "ResourceExhausted"),
    FAILED_PRECONDITION(9, "FailedPrecondition"),
    ABORTED(10, "Aborted"),
    OUT_OF_RANGE(11, "OutOfRange"),
    UNIMPLEMENTED(12, "Unimplemented"),
    INTERNAL(13, "Internal"),
    UNAVAILABLE(14, "Unavailable"),
    DATA_LOSS(15, "DataLoss"),
    UNAUTHENTICATED(16, "Unauthenticated"),
    /**
     * Sits outside the 0 to 16 range of the other constants; fromCode(-1) returns it.
     */
    DO_NOT_USE(-1, "DoNotUse");

    /**
     * Cached entry list that fromCode scans in declaration order.
     */
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private final int code;
    /**
     * Name form of the code, e.g. "InvalidArgument" for INVALID_ARGUMENT; nothing here maps a wire
     * name back to a constant.
     */
    private final String wireName;

    ConfigurationStatusCode(int code, String wireName) {
        this.code = code;
        this.wireName = wireName;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getWireName() {
        return this.wireName;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Linear scan that returns the constant whose code matches, or null when none does. For
         * example, fromCode(5) gives NOT_FOUND and fromCode(17) gives null. Every code is
         * distinct, so the first match is the only one.
         */
        public static ConfigurationStatusCode fromCode(int code) {
            Iterator it = getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    return null;
                }
                Object next = it.next();
                if (((ConfigurationStatusCode) next).getCode() == code) {
                    return (ConfigurationStatusCode) next;
                }
            }
        }

    }
}
