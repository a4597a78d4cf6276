package com.beltatia.platform_unity.services.identification;

import android.util.Log;

import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.PlatformEnvironment;
import com.beltatia.platform.api.WildlifePlatform;
import com.beltatia.platform.api.identification.Identification;
import com.beltatia.platform.api.identification.InstallInfo;
import com.beltatia.platform.api.identification.Player;
import com.beltatia.platform.services.identification.IdentificationBinding;
import com.beltatia.platform.services.identification.InstallInfoWire;
import com.beltatia.platform.services.identification.PlayerWire;
import com.beltatia.platform_unity.platform.WildlifePlatformUnityBridge;
import com.beltatia.platform_unity.utilities.bridging.BridgingSerializer;
import com.beltatia.platform_unity.utilities.bridging.GsonBridgingSerializer;
import com.beltatia.platform_unity.utilities.bridging.UnityCallbackGuard;

import kotlin.Unit;

/**
 * The Unity-facing bridging facade of the identification module.
 *
 * Structured values cross the boundary as JSON produced by Gson here. One push channel runs in
 * the other direction: [subscribe] wires the module's player-updated event to the single
 * [nativeOnPlayerUpdated] up-call.
 */
public final class IdentificationUnityBridge {

    public static final IdentificationUnityBridge INSTANCE = new IdentificationUnityBridge();

    private static final String TAG = "IdentificationUnityBridge";
    private static final BridgingSerializer serializer = new GsonBridgingSerializer();

    /**
     * Guards the native up-call so it only runs while the Unity engine is alive.
     */
    private static volatile UnityCallbackGuard callbackGuard = UnityCallbackGuard.shared;

    /**
     * Whether the [subscribe]d push may reach the native up-call.
     */
    static volatile boolean callbackEnabled;

    private IdentificationUnityBridge() {
    }

    public final UnityCallbackGuard getCallbackGuard$platform_unity_release() {
        return callbackGuard;
    }

    public final void setCallbackGuard$platform_unity_release(UnityCallbackGuard value) {
        // A null guard throws before it replaces the current one.
        value.getClass();
        callbackGuard = value;
    }

    public final Identification getIdentification() {
        WildlifePlatform platform = WildlifePlatformUnityBridge.INSTANCE.getPlatform();
        return platform == null ? null : platform.getIdentification();
    }

    /** The persisted player as JSON, or an empty string when there is none. */
    public static final synchronized String getPlayerJson() {
        Identification i = IdentificationUnityBridge.INSTANCE.getIdentification();
        Player player = i == null ? null : i.getPlayer();
        return player == null ? "" : serializer.serialize(PlayerWire.Companion.from(player));
    }

    /** The current install record as JSON, or an empty string when there is none. */
    public static final synchronized String getCurrentInstallJson() {
        Identification i = IdentificationUnityBridge.INSTANCE.getIdentification();
        var installInfo = i == null ? null : i.getCurrentInstall();
        return installInfo == null ? "" : serializer.serialize(InstallInfoWire.Companion.from(installInfo));
    }

    /** The first install record as JSON, or an empty string when there is none. */
    public static final synchronized String getFirstInstallJson() {
        Identification i = IdentificationUnityBridge.INSTANCE.getIdentification();
        var installInfo = i == null ? null : i.getFirstInstall();
        return installInfo == null ? "" : serializer.serialize(InstallInfoWire.Companion.from(installInfo));
    }

    public static final synchronized String getDeviceId() {
        Identification i = IdentificationUnityBridge.INSTANCE.getIdentification();
        String v = i == null ? null : i.getDeviceId();
        return v == null ? "" : v;
    }

    public static final synchronized String getTenantId() {
        Identification i = IdentificationUnityBridge.INSTANCE.getIdentification();
        String v = i == null ? null : i.getTenantId();
        return v == null ? "" : v;
    }

    public static final String getProjectId() {
        Identification i = IdentificationUnityBridge.INSTANCE.getIdentification();
        String v = i == null ? null : i.getProjectId();
        return v == null ? "" : v;
    }

    public static final String getEnvironment() {
        Identification i = IdentificationUnityBridge.INSTANCE.getIdentification();
        var env = i == null ? null : i.getEnvironment();
        // Unity receives the lowercased environment name.
        var name = env == null ? null : env.toLowercaseString();
        return name == null ? "" : name;
    }

    public static final synchronized String getPlatformVersion() {
        Identification i = IdentificationUnityBridge.INSTANCE.getIdentification();
        String v = i == null ? null : i.getPlatformVersion();
        return v == null ? "" : v;
    }

    public static final synchronized String getBundleId() {
        Identification i = IdentificationUnityBridge.INSTANCE.getIdentification();
        String v = i == null ? null : i.getBundleId();
        return v == null ? "" : v;
    }

    public static final synchronized String getGameVersion() {
        Identification i = IdentificationUnityBridge.INSTANCE.getIdentification();
        String v = i == null ? null : i.getGameVersion();
        return v == null ? "" : v;
    }

    public static final synchronized String getGameBuildNumber() {
        Identification i = IdentificationUnityBridge.INSTANCE.getIdentification();
        String v = i == null ? null : i.getGameBuildNumber();
        return v == null ? "" : v;
    }

    /** The current session's start in epoch seconds, or 0 without an identification. */
    public static final synchronized long getCurrentSessionStartTimestamp() {
        Identification i = IdentificationUnityBridge.INSTANCE.getIdentification();
        // Milliseconds are divided down to seconds, truncating: 12345 ms gives 12 s.
        return i == null ? 0L : i.getCurrentSessionStartEpochMillis() / 1000L;
    }

    /** The previous session's start in epoch seconds, or 0 without an identification. */
    public static final synchronized long getLastSessionStartTimestamp() {
        Identification i = IdentificationUnityBridge.INSTANCE.getIdentification();
        // The same truncation to whole seconds as the current session's start.
        return i == null ? 0L : i.getPreviousSessionStartEpochMillis() / 1000L;
    }

    public static final synchronized long getSessionCount() {
        Identification i = IdentificationUnityBridge.INSTANCE.getIdentification();
        return i == null ? 0L : i.getSessionCount();
    }

    /**
     * Decodes a player from JSON and persists it. Unparsable JSON or a missing identification
     * is logged and ignored; a failed persist is logged.
     */
    public static final synchronized void setPlayer(String jsonObject) {
        // Null JSON throws rather than being logged and ignored.
        jsonObject.getClass();
        // A null from deserialize and a null from toPlayer both count as unparsable JSON.
        PlayerWire wire = (PlayerWire) serializer.deserialize(jsonObject, PlayerWire.class);
        Player player = wire == null ? null : wire.toPlayer();
        if (player == null) {
            Log.w(TAG, "Failed to parse player JSON; keeping the current player.");
            return;
        }

        // Parsing comes first, so bad JSON is reported even before the identification is built.
        Identification identification = IdentificationUnityBridge.INSTANCE.getIdentification();
        if (identification == null) {
            Log.w(TAG, "Identification is not built yet; ignoring the player.");
            return;
        }

        // Only a failure outcome is acted on. Any other outcome is ignored.
        var outcome = IdentificationBinding.INSTANCE.setPlayer(identification, player);
        if (outcome instanceof Outcome.Failure) {
            Log.e(TAG, "Failed to persist the player: " + ((Outcome.Failure) outcome).getError());
        }
    }

    /**
     * Clears the identification data, if the identification is built.
     */
    public static final void clear() {
        Identification i = IdentificationUnityBridge.INSTANCE.getIdentification();
        if (i != null) {
            IdentificationBinding.INSTANCE.clear(i);
        }
    }

    /**
     * Enables the player-updated up-call and subscribes to the player-updated event.
     */
    public static final synchronized void enablePlayerUpdatedCallback() {
        // The flag is set before subscribing, so an event raised during subscription can already
        // reach the up-call. Without an identification the flag stays set but nothing subscribes,
        // so this must be called again once it is built. Each call with a built identification
        // subscribes again.
        callbackEnabled = true;
        IdentificationUnityBridge irreplaceable = IdentificationUnityBridge.INSTANCE;
        Identification i = irreplaceable.getIdentification();
        if (i != null) {
            irreplaceable.subscribe(i);
        }
    }

    public static final synchronized void disablePlayerUpdatedCallback() {
        // This only clears the flag. The subscription stays, and later events are dropped without
        // a log.
        callbackEnabled = false;
    }

    /**
     * Forwards player updates to the native up-call while it is enabled; an update that
     * arrives when the engine is gone is dropped and logged.
     */
    private final void subscribe(Identification i) {
        // This instance is passed as the subscriber and comes back to the handler as its first
        // argument.
        i.getPlayerUpdatedEvent().subscribe(this, (bridge, player) -> {
            bridge.getClass();
            player.getClass();
            // runIfEngineAlive returning false means the up-call did not run. Only then is the
            // drop logged. Events arriving while the flag is off are skipped silently.
            if (callbackEnabled
                    && !IdentificationUnityBridge.INSTANCE.getCallbackGuard$platform_unity_release()
                            .runIfEngineAlive(() -> {
                                IdentificationUnityBridge.INSTANCE.nativeOnPlayerUpdated();
                                return Unit.INSTANCE;
                            })) {
                Log.d(TAG, "A player change arrived after the player quit; dropping the up-call.");
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Notifies the native side that the player changed.
     */
    final native void nativeOnPlayerUpdated();
}
