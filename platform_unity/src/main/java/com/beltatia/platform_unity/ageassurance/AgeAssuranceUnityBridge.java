/*
 * Exposes one process-wide age assurance manager to Unity through static methods that return plain
 * ints, booleans or nothing. initialize() must run first: it builds the manager from a platform
 * id, an environment parsed from a string and an analytics adapter, then sets isInitialized. Every
 * other method checks that flag first. All of them except isAgeVerificationAvailable also check
 * the manager, and they log and return -1, false or nothing when either is missing.
 * requestAgeSignals reports later through an IAgeAssuranceCallback, turning bounds, statuses and
 * Play errors into ints and strings.
 */
package com.beltatia.platform_unity.ageassurance;

import android.content.Context;
import android.util.Log;

import com.beltatia.ageassurance.AgeAssuranceManager;
import com.beltatia.ageassurance.AgeSignalsError;
import com.beltatia.ageassurance.AgeVerificationStatus;
import com.beltatia.ageassurance.IAgeAssuranceManager;
import com.beltatia.ageassurance.PlatformEnvironment;
import com.beltatia.ageassurance.ResolutionStatus;
import com.google.android.play.agesignals.AgeSignalsException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class AgeAssuranceUnityBridge {
    private static final String TAG = "AgeAssuranceUnityBridge";
    /**
     * Shared by every static method and written only by initialize(). A later call replaces it,
     * but a later failed call leaves the earlier manager and flag in place.
     */
    private static IAgeAssuranceManager ageAssuranceManager;
    public static final AgeAssuranceUnityBridge INSTANCE = new AgeAssuranceUnityBridge();
    /**
     * Set only after the manager was built without throwing. Nothing shown here resets it to
     * false.
     */
    private static boolean isInitialized;

    private AgeAssuranceUnityBridge() {
    }

    public static final int getAgeLower() {
        Integer ageLower;
        // Checks run in a fixed order, the flag and then the manager, and both failures give Unity
        // the same -1 sentinel.
        if (!isInitialized) {
            Log.e(TAG, "Age Assurance Unity Bridge not initialized");
            return -1;
        }
        IAgeAssuranceManager manager = ageAssuranceManager;
        if (manager == null) {
            Log.e(TAG, "Age Assurance manager not available");
            return -1;
        }
        // A null lower bound from the manager is also sent as -1, so a missing age and a bridge
        // error share one value.
        if ((ageLower = manager.getAgeLower()) == null) {
            return -1;
        }
        return ageLower.intValue();
    }

    public static final int getAgeUpper() {
        Integer ageUpper;
        if (!isInitialized) {
            Log.e(TAG, "Age Assurance Unity Bridge not initialized");
            return -1;
        }
        IAgeAssuranceManager manager = ageAssuranceManager;
        if (manager == null) {
            Log.e(TAG, "Age Assurance manager not available");
            return -1;
        }
        // Same mapping as getAgeLower: a null upper bound becomes -1.
        if ((ageUpper = manager.getAgeUpper()) == null) {
            return -1;
        }
        return ageUpper.intValue();
    }

    public static final int getResolutionStatus() {
        if (!isInitialized) {
            Log.e(TAG, "Age Assurance Unity Bridge not initialized");
            return -1;
        }
        IAgeAssuranceManager manager = ageAssuranceManager;
        if (manager != null) {
            // Unity receives the status's integer value from getValue(), not the enum itself.
            return manager.getResolutionStatus().getValue();
        }
        Log.e(TAG, "Age Assurance manager not available");
        return -1;
    }

    public static final int getVerificationStatus() {
        if (!isInitialized) {
            Log.e(TAG, "Age Assurance Unity Bridge not initialized");
            return -1;
        }
        IAgeAssuranceManager manager = ageAssuranceManager;
        if (manager != null) {
            AgeVerificationStatus verificationStatus = manager.getVerificationStatus();
            // A null verification status maps to -1, the same value used for the error paths.
            if (verificationStatus != null) {
                return verificationStatus.getValue();
            }
            return -1;
        }
        Log.e(TAG, "Age Assurance manager not available");
        return -1;
    }

    public static final boolean initialize(String platformId, String environment) {
        try {
            // The environment string is parsed by PlatformEnvironment.Companion.fromValue. An
            // exception from that parse or from the manager constructor is caught below, so the
            // method returns false without changing isInitialized.
            ageAssuranceManager = new AgeAssuranceManager(platformId, PlatformEnvironment.Companion.fromValue(environment), new PlatformAnalyticsAdapter());
            isInitialized = true;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize Age Assurance Unity Bridge", e);
            return false;
        }
    }

    /**
     * Reports only whether initialize() has succeeded. It neither checks the manager nor asks it
     * anything.
     */
    public static final boolean isAgeVerificationAvailable() {
        if (isInitialized) {
            return true;
        }
        Log.e(TAG, "Age Assurance Unity Bridge not initialized");
        return false;
    }

    public static final boolean isChild() {
        if (!isInitialized) {
            Log.e(TAG, "Age Assurance Unity Bridge not initialized");
            return false;
        }
        IAgeAssuranceManager manager = ageAssuranceManager;
        if (manager == null) {
            Log.e(TAG, "Age Assurance manager not available");
            return false;
        }
        return manager.isChild();
    }

    public static final void openSettings(Context context) {
        if (!isInitialized) {
            Log.e(TAG, "Age Assurance Unity Bridge not initialized");
            return;
        }
        IAgeAssuranceManager manager = ageAssuranceManager;
        if (manager == null) {
            Log.e(TAG, "Age Assurance manager not available");
        } else {
            manager.openSettings(context);
        }
    }

    public static final void requestAgeSignals(Context context, final IAgeAssuranceCallback callback) {
        if (!isInitialized) {
            Log.e(TAG, "Age Assurance Unity Bridge not initialized");
            // Errors here are both logged and sent to Unity with code -1. With a null callback,
            // the method just returns.
            if (callback != null) {
                callback.OnRequestAgeSignalsFailure(-1, "unity bridge not initialized");
                return;
            }
            return;
        }
        IAgeAssuranceManager manager = ageAssuranceManager;
        if (manager == null) {
            Log.e(TAG, "Age Assurance manager not available");
            if (callback != null) {
                callback.OnRequestAgeSignalsFailure(-1, "manager not available");
                return;
            }
            return;
        }
        try {
            // The manager reports through two Kotlin function objects, one for results and one for
            // failures. Each generic invoke casts its raw Object arguments, calls a typed invoke
            // and returns Unit.
            manager.requestAgeSignals(context, new Function3() {
                @Override
                public Object invoke(Object first, Object second, Object third) {
                    // Arguments arrive as (verification status, lower, upper) and are reordered
                    // into the typed invoke's (lower, upper, status).
                    invoke((Integer) second, (Integer) third, (AgeVerificationStatus) first);
                    return Unit.INSTANCE;
                }

                public final void invoke(Integer ageLower, Integer ageUpper, AgeVerificationStatus verificationStatus) {
                    if (callback != null) {
                        // Missing age bounds are reported to Unity as -1
                        callback.OnRequestAgeSignalsSuccess(ageLower != null ? ageLower.intValue() : -1, ageUpper != null ? ageUpper.intValue() : -1, verificationStatus.getValue());
                    }
                }
            }, new Function2() {
                @Override
                public Object invoke(Object first, Object second) {
                    invoke((ResolutionStatus) first, (Throwable) second);
                    return Unit.INSTANCE;
                }

                // Only a failure is forwarded, as the Play error it carries (code and description).
                public final void invoke(ResolutionStatus status, Throwable failure) {
                    // A call with a null throwable sends nothing to Unity, whatever the resolution
                    // status. A throwable that is not an AgeSignalsException is passed to fromCode
                    // as code 0.
                    if (callback != null && failure != null) {
                        AgeSignalsError error = AgeSignalsError.Companion.fromCode(failure instanceof AgeSignalsException ? ((AgeSignalsException) failure).getErrorCode() : 0);
                        callback.OnRequestAgeSignalsFailure(error.getCode(), error.getDescription());
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while starting the request, before any callback runs. The
            // exception message is appended to the failure text sent to Unity.
            Log.e(TAG, "Failed to request age signals", e);
            if (callback != null) {
                callback.OnRequestAgeSignalsFailure(-1, "Failed to request age signals: " + e.getMessage());
            }
        }
    }

    public static final void setPlayerId(String playerId) {
        if (!isInitialized) {
            Log.e(TAG, "Age Assurance Unity Bridge not initialized");
            return;
        }
        IAgeAssuranceManager manager = ageAssuranceManager;
        if (manager == null) {
            Log.e(TAG, "Age Assurance manager not available");
        } else {
            // The id is passed to the manager as given, with no check on its value.
            manager.setPlayerId(playerId);
        }
    }
}
