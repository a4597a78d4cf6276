/*
 * Maps billing client integer response codes to named constants. Each constant carries its numeric
 * code and a text label naming the matching BillingClient.BillingResponseCode constant. Callers
 * look a code up through the companion's getByCode, and the static getByCode forwards to it.
 */
package com.beltatia.platform.services.purchases.google;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.enums.EnumEntries;


public enum BillingResponse {
    SERVICE_TIMEOUT(-3, "BillingClient.BillingResponseCode.SERVICE_TIMEOUT"),
    FEATURE_NOT_SUPPORTED(-2, "BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED"),
    SERVICE_DISCONNECTED(-1, "BillingClient.BillingResponseCode.SERVICE_DISCONNECTED"),
    OK(0, "BillingClient.BillingResponseCode.OK"),
    USER_CANCELED(1, "BillingClient.BillingResponseCode.USER_CANCELED"),
    SERVICE_UNAVAILABLE(2, "BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE"),
    BILLING_UNAVAILABLE(3, "BillingClient.BillingResponseCode.BILLING_UNAVAILABLE"),
    ITEM_UNAVAILABLE(4, "BillingClient.BillingResponseCode.ITEM_UNAVAILABLE"),
    DEVELOPER_ERROR(5, "BillingClient.BillingResponseCode.DEVELOPER_ERROR"),
    ERROR(6, "BillingClient.BillingResponseCode.ERROR"),
    ITEM_ALREADY_OWNED(7, "BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED"),
    ITEM_NOT_OWNED(8, "BillingClient.BillingResponseCode.ITEM_NOT_OWNED"),
    /**
     * Integer.MAX_VALUE keeps this fallback's code apart from the other codes, which all lie in
     * -3..8.
     */
    UNKOWN(Integer.MAX_VALUE, "BillingClient.BillingResponseCode.UNKOWN");

    /**
     * The entries list is built once from values() and is what getEntries returns.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private final int code;

    private final String label;

    public static final class Companion {
        private Companion () {
        }

        public Companion (DefaultConstructorMarker x0) {
            this ();
        }

        /**
         * Scans values() in declaration order and returns the first constant whose code matches.
         * Any code without a match falls back to UNKOWN, so the result is never null: getByCode(7)
         * gives ITEM_ALREADY_OWNED and getByCode(42) gives UNKOWN.
         */
        public final BillingResponse getByCode (int code) {
            for (BillingResponse enumObject: values()) {
                boolean predicate = enumObject.getCode() == code;
                if (predicate == true) {
                    return enumObject;
                }
            }

            return BillingResponse.UNKOWN;
        }
    }

    private BillingResponse (int code, String label) {
        this.code = code;
        this.label = label;
    }

    public static BillingResponse getByCode (int code) {
        return Companion.getByCode(code);
    }

    public static EnumEntries getEntries () {
        return $ENTRIES;
    }

    public final int getCode () {
        return code;
    }

    /**
     * The label is descriptive text only; lookups go by code.
     */
    public final String getLabel () {
        return label;
    }
}
