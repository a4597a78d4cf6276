/*
 * Represents each SDK failure as an exception carrying a message, a short camelCase code, a map of
 * waterfall parameters and an optional mediation code. Each nested subclass fixes one code. Cases
 * without arguments use a fixed message; the others take their message, or a provider id, from the
 * caller. Only MediationNoFill and FailedToLoad accept waterfall parameters and a mediation code;
 * every other case passes an empty map and null. Callers can branch on getCode or on the subclass,
 * and isConnectionError separates a plain no-fill from all other codes.
 */
package adsmanager.core.api;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * SDK error carrying an error code, waterfall parameters and an optional
 * mediation code. Each nested class is one error case.
 */
public class AdError extends Exception {

    public static final class ConfigNotReady extends AdError {
        public ConfigNotReady() {
            super("Remote Config not loaded", "configNotReady",
                    MapsKt.emptyMap(), null);
        }
    }

    public static final class MediationNoFill extends AdError {
        public MediationNoFill(Map<String, String> waterfallParams, String mediationCode) {
            super("No fill for the ad unit", "mediationNoFill",
                    waterfallParams, mediationCode);
        }
        /**
         * The mask selects defaults: bit 1 replaces waterfallParams with an empty map, and bit 2
         * replaces mediationCode with null. Mask 3 therefore behaves like the no-argument
         * constructor; the marker is ignored.
         */
        public MediationNoFill(Map waterfallParams, String mediationCode, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? MapsKt.emptyMap() : waterfallParams, (mask & 2) != 0 ? null : mediationCode);
        }
        public MediationNoFill() {
            this(MapsKt.emptyMap(), null);
        }
    }

    public static final class FailedToLoad extends AdError {
        public FailedToLoad(String message, Map<String, String> waterfallParams, String mediationCode) {
            super(message, "failedToLoad", waterfallParams, mediationCode);
        }
        /**
         * Bits count by parameter position, so here bit 2 defaults waterfallParams and bit 4
         * defaults mediationCode, while message is always passed through. Example: mask 6 gives
         * FailedToLoad(message, empty map, null).
         */
        public FailedToLoad(String message, Map waterfallParams, String mediationCode, int mask, DefaultConstructorMarker marker) {
            this(message, (mask & 2) != 0 ? MapsKt.emptyMap() : waterfallParams, (mask & 4) != 0 ? null : mediationCode);
        }
        public FailedToLoad(String message) {
            this(message, MapsKt.emptyMap(), null);
        }
    }

    public static final class AdNotReady extends AdError {
        public AdNotReady() {
            super("Ad is not ready", "adNotReady", MapsKt.emptyMap(), null);
        }
    }

    public static final class BreaksIntervalRule extends AdError {
        public BreaksIntervalRule() {
            super("Showed another ad too recently", "breaksIntervalRule",
                    MapsKt.emptyMap(), null);
        }
    }

    public static final class BreaksPayingUserRule extends AdError {
        public BreaksPayingUserRule() {
            super("Is paying user", "breaksPayingUserRule",
                    MapsKt.emptyMap(), null);
        }
    }

    public static final class BreaksFirstSessionRule extends AdError {
        public BreaksFirstSessionRule() {
            super("User is in first session", "breaksFirstSessionRule",
                    MapsKt.emptyMap(), null);
        }
    }

    public static final class AlreadyShowingAd extends AdError {
        public AlreadyShowingAd() {
            super("Ad already being shown", "alreadyShowingAd",
                    MapsKt.emptyMap(), null);
        }
    }

    public static final class MediationNotInitialized extends AdError {
        public MediationNotInitialized() {
            super("Mediation not initialized", "mediationNotInitialized",
                    MapsKt.emptyMap(), null);
        }
    }

    public static final class MediationNotAvailable extends AdError {
        /**
         * The provider id is quoted inside the message as given; the code stays
         * mediationNotAvailable whatever the id.
         */
        public MediationNotAvailable(String providerId) {
            super("No mediation adapter on classpath for '" + providerId
                            + "'. Add the matching mediation module to the build.",
                    "mediationNotAvailable", MapsKt.emptyMap(), null);
        }
    }

    public static final class MemoryLimitReached extends AdError {
        public MemoryLimitReached() {
            super("Memory limit reached", "memoryLimitReached",
                    MapsKt.emptyMap(), null);
        }
    }

    public static final class LoadCanceled extends AdError {
        public LoadCanceled() {
            super("Load canceled", "loadCanceled",
                    MapsKt.emptyMap(), null);
        }
    }

    public static final class NotEnoughTimeInBackground extends AdError {
        public NotEnoughTimeInBackground() {
            super("Not enough time in background", "notEnoughTimeInBackground",
                    MapsKt.emptyMap(), null);
        }
    }

    public static final class AdPresentationFailed extends AdError {
        /**
         * Holds the same text passed to the superclass as the exception message, so
         * getErrorMessage and getMessage return the same string.
         */
        private final String errorMessage;

        public AdPresentationFailed(String errorMessage) {
            super(errorMessage, "adPresentationFailed",
                    MapsKt.emptyMap(), null);
            this.errorMessage = errorMessage;
        }

        public final String getErrorMessage() {
            return errorMessage;
        }
    }

    public static final class DailyLimitReached extends AdError {
        public DailyLimitReached() {
            super("Daily limit reached for placement", "dailyLimitReached",
                    MapsKt.emptyMap(), null);
        }
    }

    public static final class DisabledPlacement extends AdError {
        public DisabledPlacement() {
            super("Placement is disabled", "disabledPlacement",
                    MapsKt.emptyMap(), null);
        }
    }

    public static final class FailedToInitializeSDK extends AdError {
        public FailedToInitializeSDK(String message) {
            super(message, "failedToInitializeSDK",
                    MapsKt.emptyMap(), null);
        }
    }

    public static final class FailedToInitializeMediation extends AdError {
        public FailedToInitializeMediation(String message) {
            super(message, "failedToInitializeMediation",
                    MapsKt.emptyMap(), null);
        }
    }

    public static final class IncompatibleConfig extends AdError {
        public IncompatibleConfig(String message) {
            super(message, "incompatibleConfig",
                    MapsKt.emptyMap(), null);
        }
    }

    public static final class OpportunityFailed extends AdError {
        public OpportunityFailed(String message) {
            super(message, "opportunityFailed",
                    MapsKt.emptyMap(), null);
        }
    }

    /**
     * The camelCase code each subclass passes; isConnectionError and errorCode both read it.
     */
    private final String code;
    /**
     * Stored as passed, with no copy. Subclasses other than MediationNoFill and FailedToLoad
     * always store an empty map here.
     */
    private final Map<String, String> waterfallParams;
    private final String mediationCode;

    public AdError(String message, String code, Map<String, String> waterfallParams, String mediationCode) {
        super(message);
        this.code = code;
        this.waterfallParams = waterfallParams;
        this.mediationCode = mediationCode;
    }

    /**
     * Bit 4 defaults waterfallParams to an empty map and bit 8 defaults mediationCode to null,
     * matching their positions as third and fourth parameters. Mask 12 gives both defaults.
     */
    public AdError(String message, String code, Map waterfallParams, String mediationCode, int mask, DefaultConstructorMarker marker) {
        this(message, code, (mask & 4) != 0 ? MapsKt.emptyMap() : waterfallParams, (mask & 8) != 0 ? null : mediationCode);
    }

    public final String getCode() {
        return code;
    }

    public final Map<String, String> getWaterfallParams() {
        return waterfallParams;
    }

    public final String getMediationCode() {
        return mediationCode;
    }

    public final boolean isConnectionError() {
        // True for every code except "mediationNoFill", including rule codes such as
        // breaksIntervalRule and a null code. Only a plain no-fill counts as not being a
        // connection error.
        return !Intrinsics.areEqual(code, "mediationNoFill");
    }

    /** Same as {@link #getCode()}. */
    public final String errorCode() {
        return code;
    }
}
