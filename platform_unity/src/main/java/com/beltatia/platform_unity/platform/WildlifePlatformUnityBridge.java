/*
 * Deserializes a JSON config from Unity, builds a WildlifePlatform with optional analytics,
 * purchases and Singular, and keeps the result in static volatile fields next to the managed
 * logger bridge and custom analytics forwarder. Once the config and Activity checks pass, build
 * disposes any previous platform before building a new one. Every outcome goes back to Unity as a
 * serialized BridgeResult string instead of an exception. Preparing the analytics options can swap
 * AnalyticsWrapper.instance to a forwarder. restoreAnalyticsWrapper undoes that swap after a
 * failed build and on dispose.
 */
package com.beltatia.platform_unity.platform;

import android.app.Activity;
import android.util.Log;

import kotlin.NoWhenBranchMatchedException;
import com.unity3d.player.UnityPlayer;
import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.PlatformBuildError;
import com.beltatia.platform.api.WildlifePlatform;
import com.beltatia.platform.api.WildlifePlatformBuilder;
import com.beltatia.platform.api.analytics.AnalyticsOptions;
import com.beltatia.platform.services.analytics.AnalyticsManager;
import com.beltatia.platform.services.platform.PlatformBuildErrorsKt;
import com.beltatia.platform_unity.services.analytics.AnalyticsUnityBridge;
import com.beltatia.platform_unity.services.analytics.AnalyticsWrapper;
import com.beltatia.platform_unity.services.analytics.CustomAnalyticsForwarder;
import com.beltatia.platform_unity.services.authentication.AuthenticationUnityBridge;
import com.beltatia.platform_unity.services.purchases.PurchasesUnityBridge;
import com.beltatia.platform_unity.utilities.bridging.BridgeResult;
import com.beltatia.platform_unity.utilities.bridging.GsonBridgingSerializer;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * Unity entry point: builds the native platform from a JSON config and wires the results onto
 * the feature bridges.
 *
 * <p>The Android {@code Context} is taken from the current Unity {@code Activity}.
 */
public final class WildlifePlatformUnityBridge {
    private static final String TAG = "WildlifePlatformBridge";
    public static final WildlifePlatformUnityBridge INSTANCE = new WildlifePlatformUnityBridge();
    private static final GsonBridgingSerializer serializer = new GsonBridgingSerializer();

    /**
     * Set only through hold after a successful build and cleared by dispose. It is volatile so
     * that unsynchronized readers such as getPlatform see the latest write.
     */
    private static volatile WildlifePlatform platform;
    /**
     * Non-null only when analyticsOptions picked the managed logger path; dispose clears it.
     */
    private static volatile AnalyticsUnityBridge.ManagedLoggerBridge managedLoggers;
    /**
     * The forwarder that analyticsOptions installed into AnalyticsWrapper. restoreAnalyticsWrapper
     * reads it to undo that swap and then clears it.
     */
    private static volatile CustomAnalyticsForwarder customAnalyticsForwarder;

    private WildlifePlatformUnityBridge() {
    }

    public final CustomAnalyticsForwarder getCustomAnalyticsForwarder$platform_unity_release() {
        return customAnalyticsForwarder;
    }

    public final AnalyticsUnityBridge.ManagedLoggerBridge getManagedLoggers$platform_unity_release() {
        return managedLoggers;
    }

    public final WildlifePlatform getPlatform() {
        return platform;
    }

    public final void setManagedLoggers$platform_unity_release(AnalyticsUnityBridge.ManagedLoggerBridge managedLoggerBridge) {
        managedLoggers = managedLoggerBridge;
    }

    public final synchronized void hold$platform_unity_release(WildlifePlatform platform) {
        WildlifePlatformUnityBridge.platform = platform;
    }

    /**
     * Authentication is always attached. The native AnalyticsManager singleton is put into
     * AnalyticsWrapper only when the platform has analytics, Unity supplied no external analytics
     * manager, and the singleton exists.
     */
    private final void startServices(WildlifePlatform platform) {
        AuthenticationUnityBridge.INSTANCE.attach$platform_unity_release(platform);
        if (platform.getAnalytics() == null || AnalyticsUnityBridge.INSTANCE.externalAnalyticsManager$platform_unity_release() != null) {
            return;
        }
        AnalyticsManager manager = AnalyticsManager.instance;
        if (manager != null) {
            AnalyticsWrapper.instance = manager;
        }
    }

    /**
     * Each optional feature is added only when its config block is present. For Singular only the
     * block's presence is tested; none of its contents are passed to the builder here.
     */
    private final WildlifePlatformBuilder builder(Activity activity, String projectId, WildlifePlatformConfigPayload payload) {
        WildlifePlatformBuilder builder = new WildlifePlatformBuilder(activity, projectId, payload.resolveEnvironment(), payload.toOptions());

        WildlifePlatformConfigPayload.AnalyticsConfig analyticsConfig;
        analyticsConfig = payload.getAnalytics();
        if (analyticsConfig != null) {
            builder.withAnalytics(INSTANCE.analyticsOptions$platform_unity_release(analyticsConfig));
        }

        WildlifePlatformConfigPayload.PurchasesConfig purchasesConfig;
        purchasesConfig = payload.getPurchases();
        if (purchasesConfig != null) {
            builder.withPurchases(purchasesConfig.toOptions(PurchasesUnityBridge.INSTANCE.catalogListener$platform_unity_release()));
        }

        if (payload.getSingular() != null) {
            builder.withSingular();
        }

        return builder;
    }

    /**
     * Sets static state as a side effect, even if the build later fails. When
     * forwardToCustomAnalytics is true, a forwarder wraps the external manager, becomes
     * AnalyticsWrapper.instance and serves as the options' external manager, and no managed logger
     * bridge is created. Otherwise a bridge is created only when hasManagedLoggers is true. For
     * example, forward false with hasManagedLoggers true yields a one-element logger list.
     */
    public final AnalyticsOptions analyticsOptions$platform_unity_release(WildlifePlatformConfigPayload.AnalyticsConfig payload) {
        managedLoggers = !payload.getForwardToCustomAnalytics() && payload.getHasManagedLoggers() ? new AnalyticsUnityBridge.ManagedLoggerBridge() : null;
        if (payload.getForwardToCustomAnalytics()) {
            CustomAnalyticsForwarder forwarder = new CustomAnalyticsForwarder(AnalyticsUnityBridge.INSTANCE.externalAnalyticsManager$platform_unity_release(), payload.getForwardToNativeClient());
            customAnalyticsForwarder = forwarder;
            AnalyticsWrapper.instance = forwarder;
            AnalyticsOptions analyticsOptions = payload.toForwardOptions();
            analyticsOptions.setExternalManager(forwarder);
            return analyticsOptions;
        }
        AnalyticsUnityBridge.ManagedLoggerBridge loggerBridge = managedLoggers;
        // Without a managed logger bridge no extra loggers are registered.
        final AnalyticsOptions options = payload.toOptions(loggerBridge != null ? CollectionsKt.listOf(loggerBridge) : CollectionsKt.emptyList());
        options.setExternalManager(AnalyticsUnityBridge.INSTANCE.externalAnalyticsManager$platform_unity_release());
        return options;
    }

    /**
     * AnalyticsWrapper is handed back to the forwarder's native client only if it still points at
     * that forwarder, so a wrapper replaced since then is left alone. The forwarder reference is
     * cleared either way, so a second call does nothing.
     */
    public final synchronized void restoreAnalyticsWrapper$platform_unity_release() {
        CustomAnalyticsForwarder forwarder = customAnalyticsForwarder;
        if (forwarder == null) {
            return;
        }
        customAnalyticsForwarder = null;
        if (AnalyticsWrapper.instance == forwarder) {
            AnalyticsWrapper.instance = forwarder.getNativeClient();
        }
    }

    /**
     * A null payload, a blank project id or a missing Activity returns a failure before dispose
     * runs, so the currently held platform survives a bad config.
     */
    public static final synchronized String build(String configJson) {
        String failure;
        try {
            WildlifePlatformConfigPayload payload = (WildlifePlatformConfigPayload) serializer.deserialize(configJson, WildlifePlatformConfigPayload.class);
            String projectId;
            if (payload != null) {
                projectId = payload.getProjectId();
            } else {
                projectId = null;
            }
            if (projectId == null || StringsKt.isBlank(projectId)) {
                Log.e(TAG, "The platform config JSON carries no project id.");
                return INSTANCE.failure("INVALID_CONFIG", "The platform config requires a project id.");
            }
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null) {
                Log.e(TAG, "No current Unity Activity; cannot resolve the Android Context.");
                return INSTANCE.failure("NO_CONTEXT", "No current Unity Activity; cannot resolve the Android Context.");
            }

            // The old platform is released before building, so a failed build leaves no platform
            // held.
            dispose();
            Outcome<WildlifePlatform, PlatformBuildError> result = INSTANCE.builder(activity, projectId, payload).build();
            if (result instanceof Outcome.Failure) {
                // analyticsOptions may already have installed a forwarder while the builder was
                // prepared, so a failed build restores the wrapper.
                INSTANCE.restoreAnalyticsWrapper$platform_unity_release();
                failure = INSTANCE.failure(PlatformBuildErrorsKt.getWireCode(((Outcome.Failure<PlatformBuildError>) result).getError()), ((Outcome.Failure<PlatformBuildError>) result).getError().getMessage());
            } else if (result instanceof Outcome.Success) {
                WildlifePlatform built = ((Outcome.Success<WildlifePlatform>) result).getValue();
                // hold runs before startServices. If startServices throws, the catch below finds a
                // platform held and keeps its forwarder installed.
                INSTANCE.hold$platform_unity_release(built);
                INSTANCE.startServices(built);
                failure = serializer.serialize(BridgeResult.Companion.succeeded());
            } else {
                throw new NoWhenBranchMatchedException();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to build the platform", e);
            // The wrapper is restored only when no platform is held, since a held platform keeps
            // its forwarder in place.
            if (platform == null) {
                INSTANCE.restoreAnalyticsWrapper$platform_unity_release();
            }
            failure = INSTANCE.failure("UNAVAILABLE", "The platform is unavailable: " + (e.getMessage() != null ? e.getMessage() : e));
        }
        return failure;
    }

    /**
     * With no platform held, it still restores the wrapper, which clears a forwarder left by a
     * failed build. Otherwise it clears the static references and the purchases catalog before
     * disposing the old platform, and then restores the wrapper.
     */
    public static final synchronized void dispose() {
        WildlifePlatform previous = platform;
        if (previous == null) {
            INSTANCE.restoreAnalyticsWrapper$platform_unity_release();
            return;
        }

        managedLoggers = null;
        platform = null;
        PurchasesUnityBridge.INSTANCE.forgetCatalog$platform_unity_release();
        previous.dispose();
        INSTANCE.restoreAnalyticsWrapper$platform_unity_release();
    }

    /**
     * Pairs a wire code such as INVALID_CONFIG, NO_CONTEXT, UNAVAILABLE, or a build error's code
     * with its message in the serialized failure result.
     */
    private final String failure(String str, String str2) {
        return serializer.serialize(BridgeResult.Companion.failed(str, str2));
    }
}
