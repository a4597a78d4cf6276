package com.beltatia.platform_unity.services.authentication;

import android.util.Log;

import com.beltatia.platform.api.Event;
import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.WildlifePlatform;
import com.beltatia.platform.api.authentication.Authentication;
import com.beltatia.platform.api.authentication.AuthenticationError;
import com.beltatia.platform.api.authentication.AuthenticationSuccess;
import com.beltatia.platform.services.authentication.AccountAdoption;
import com.beltatia.platform.services.authentication.AccountSwitchSource;
import com.beltatia.platform.services.authentication.AuthenticationAnswerOrigin;
import com.beltatia.platform.services.authentication.AuthenticationInternal;
import com.beltatia.platform.services.authentication.AuthenticationOutcomesKt;
import com.beltatia.platform.services.authentication.AuthenticationStorage;
import com.beltatia.platform.services.authentication.PlayerAccount;
import com.beltatia.platform_unity.platform.WildlifePlatformUnityBridge;
import com.beltatia.platform_unity.utilities.bridging.BridgeResult;
import com.beltatia.platform_unity.utilities.bridging.BridgingSerializer;
import com.beltatia.platform_unity.utilities.bridging.GsonBridgingSerializer;
import com.beltatia.platform_unity.utilities.bridging.UnityCallbackGuard;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Exposes the authentication domain to a Unity game through the bridging payload contract.
 *
 * <p>There is exactly one authentication domain per process, so every exported function is a
 * static.
 *
 * <p>Reads are synchronous — current state and current account ({@link #readState},
 * {@link #loadCurrentAccount}). Commands never throw back into Unity: a failure is reported back
 * in the returned {@link BridgeResult} envelope. An operation settles exactly once — either its
 * outcome rides the returned payload, or the payload reports it in flight and the outcome later
 * reaches Unity through the completion up-call paired with the operation handle.
 *
 * <p>Account adoptions and current-account publications reach Unity through their own up-calls,
 * both gated on a single enable flag that
 * {@link #enableEventCallbacks()}/{@link #disableEventCallbacks()} control. The subscriptions are
 * made in {@link #attach$platform_unity_release}.
 *
 * <p>Every Unity-bound payload crosses as a single JSON string, encoded and decoded with the same
 * gson that account storage uses.
 */
public final class AuthenticationUnityBridge {
    private static final String TAG = "AuthenticationUnityBridge";

    /** The authentication domain this bridge drives; one per process. */
    public static final AuthenticationUnityBridge INSTANCE = new AuthenticationUnityBridge();

    /** Parses every payload crossing with the same registered gson persistence uses. */
    private static final BridgingSerializer serializer =
            new GsonBridgingSerializer(AuthenticationStorage.INSTANCE.getAccountGson());

    /**
     * Set once Unity has bound its natives; until then an operation completing through the
     * up-call drops its answer.
     */
    private static volatile boolean callbacksEnabled = false;

    /** Set while native event callbacks are enabled; read from any publishing thread. */
    private static volatile boolean nativeEventsEnabled = false;

    /**
     * Set by {@link #dispose()}; forces {@link #getAuthentication()} to null so every command
     * reports a not-initialized envelope afterwards. Cleared only by a fresh
     * {@link #attach$platform_unity_release}.
     */
    private static volatile boolean isReleased = false;

    /** Performs every native up-call; defaults to the shared guard so an event racing engine teardown is dropped rather than crashing. */
    private static volatile UnityCallbackGuard callbackGuard = UnityCallbackGuard.shared;

    /**
     * The private constructor keeps INSTANCE as the only instance, so the owner passed as this
     * when subscribing is the same object dispose unsubscribes.
     */
    private AuthenticationUnityBridge() {}

    // Commands

    /**
     * Authenticates with the given account id and security token.
     *
     * @param accountId the account id to authenticate
     * @param securityToken the security token to authenticate with
     * @param operationHandle the handle a later completion up-call carries
     * @return the outcome payload of the request
     */
    public static String authenticate(String accountId, String securityToken, long operationHandle) {
        return INSTANCE.start(operationHandle, (internal, callback) -> {
            ((AuthenticationInternal) internal).authenticate(accountId, securityToken, (Function1) callback);
            return Unit.INSTANCE;
        });
    }

    /**
     * Authenticates against the account stored on the device.
     *
     * @param operationHandle the handle a later completion up-call carries
     * @return the outcome payload of the request
     */
    public static String authenticateStoredAccount(long operationHandle) {
        return INSTANCE.start(operationHandle, (internal, callback) -> {
            ((AuthenticationInternal) internal).authenticateStoredAccount((Function1) callback);
            return Unit.INSTANCE;
        });
    }

    /**
     * Creates an account.
     *
     * @param operationHandle the handle a later completion up-call carries
     * @return the outcome payload of the request
     */
    public static String create(long operationHandle) {
        return INSTANCE.start(operationHandle, (internal, callback) -> {
            ((AuthenticationInternal) internal).create((Function1) callback);
            return Unit.INSTANCE;
        });
    }

    /**
     * Creates an account or authenticates the existing one.
     *
     * @param operationHandle the handle a later completion up-call carries
     * @return the outcome payload of the request
     */
    public static String createOrAuthenticate(long operationHandle) {
        return INSTANCE.start(operationHandle, (internal, callback) -> {
            ((AuthenticationInternal) internal).createOrAuthenticate((Function1) callback);
            return Unit.INSTANCE;
        });
    }

    /**
     * Switches to a local account.
     *
     * @param accountId the stored id to switch to. Absent is an empty id
     * @param operationHandle the handle a later completion up-call carries
     * @return the outcome payload of the request
     */
    public static String switchToLocalAccount(String accountId, long operationHandle) {
        return INSTANCE.start(operationHandle, (internal, callback) -> {
            ((AuthenticationInternal) internal).switchToLocalAccount(accountId != null ? accountId : "", (Function1) callback);
            return Unit.INSTANCE;
        });
    }

    /**
     * Switches to a remote account.
     *
     * @param accountId the stored id to switch to. Absent is an empty id
     * @param securityToken the stored token to authenticate with. Absent is an empty token
     * @param operationHandle the handle a later completion up-call carries
     * @return the outcome payload of the request
     */
    public static String switchToRemoteAccount(String accountId, String securityToken, long operationHandle) {
        return INSTANCE.start(operationHandle, (internal, callback) -> {
            ((AuthenticationInternal) internal).switchToRemoteAccount(
                    accountId != null ? accountId : "",
                    securityToken != null ? securityToken : "",
                    (Function1) callback);
            return Unit.INSTANCE;
        });
    }

    /**
     * Adopts the account carried by an adopt request.
     *
     * @param dtoJson JSON of the adopt-account request payload
     * @return a success envelope, or a failure envelope otherwise
     */
    public static String adoptAccount(String dtoJson) {
        final AuthenticationInternal auth = INSTANCE.getAuthentication();
        // Initialization is checked before parsing, so an uninitialized bridge reports
        // NOT_INITIALIZED even for a malformed payload.
        if (auth == null) return INSTANCE.notInitialized("adopt an account");

        final AuthenticationAdoptRequestPayload dto =
                serializer.deserialize(dtoJson, AuthenticationAdoptRequestPayload.class);
        if (dto == null) return INSTANCE.unreadable("the adopt request payload did not parse");
        final PlayerAccount account = dto.getAccount();
        if (account == null) return INSTANCE.unreadable("the adopt request payload carried no account");
        // The source crosses as an ordinal. One outside the enum's range yields an UNAVAILABLE
        // envelope rather than an exception.
        final AccountSwitchSource switchSource = INSTANCE.switchSource(dto.getSource());
        if (switchSource == null) {
            return INSTANCE.unreadable("the adopt request source " + dto.getSource()
                    + " is not an AccountSwitchSource");
        }

        // An empty override counts as no override.
        final String override = dto.getOldAccountIdOverride();
        auth.adoptAccount(account, switchSource, override != null && override.length() > 0 ? override : null, dto.getAssociatedProviders());
        return serializer.serialize(BridgeResult.Companion.succeeded());
    }

    /**
     * Replaces the current account with the given one.
     *
     * @param accountJson JSON of the account payload to install
     * @return a success envelope, or a failure envelope otherwise
     */
    public static String updateCurrentAccount(String accountJson) {
        final AuthenticationInternal auth = INSTANCE.getAuthentication();
        if (auth == null) return INSTANCE.notInitialized("update the current account");
        final PlayerAccount account = serializer.deserialize(accountJson, PlayerAccount.class);
        // A payload that does not parse yields UNAVAILABLE and leaves the current account
        // untouched.
        if (account == null) return INSTANCE.unreadable("the account payload of updateCurrentAccount did not parse");
        auth.updateCurrentAccount(account);
        return serializer.serialize(BridgeResult.Companion.succeeded());
    }

    /**
     * Records a failed account switch.
     *
     * @param code the numeric code of the failure
     * @param switchSource the {@link AccountSwitchSource} ordinal of the intended switch
     * @param message the failure message
     * @param detail further failure detail, may be null
     * @return a success envelope, or a failure envelope otherwise
     */
    public static String recordAccountSwitchFailed(int code, int switchSource, String message, String detail) {
        final AuthenticationInternal auth = INSTANCE.getAuthentication();
        if (auth == null) return INSTANCE.notInitialized("record a failed account switch");
        final AccountSwitchSource source = INSTANCE.switchSource(switchSource);
        if (source == null) {
            // Only the source is validated. The code, message and detail are passed on as given,
            // and detail may be null.
            return INSTANCE.unreadable("the switch-failure source " + switchSource + " is not an AccountSwitchSource");
        }
        auth.recordAccountSwitchFailed(code, source, message, detail);
        return serializer.serialize(BridgeResult.Companion.succeeded());
    }

    // State reads

    /**
     * The current account, or an empty string when none is stored. Callable before the SDK
     * initializes, where it reports no account.
     *
     * @return the account payload JSON, or an empty string
     */
    public static String loadCurrentAccount() {
        final AuthenticationInternal auth = INSTANCE.getAuthentication();
        if (auth == null) {
            Log.w(TAG, "Authentication is not initialized; reporting no current account.");
            // This returns a bare empty string rather than an envelope. Unity therefore sees "no
            // account" the same way before initialization, after dispose and when nothing is
            // stored.
            return "";
        }
        final PlayerAccount account = auth.loadCurrentAccount();
        return account == null ? "" : serializer.serialize(account);
    }

    /**
     * The current authentication status and account, as one envelope: status first, account
     * second.
     *
     * @return the state payload JSON, or a failure envelope before initialization
     */
    public static synchronized String readState() {
        final AuthenticationInternal auth = INSTANCE.getAuthentication();
        if (auth == null) return INSTANCE.notInitialized("read the authentication state");
        return serializer.serialize(BridgeResult.Companion.succeeded(
                new AuthenticationStatePayload(auth.getAuthenticationStatus().getRawValue(), auth.getAccount())));
    }

    // Event callbacks → Unity

    /** Activates emission of the two authentication event up-calls. */
    public static void enableEventCallbacks() { nativeEventsEnabled = true; }

    /** Deactivates emission of the two authentication event up-calls. */
    public static void disableEventCallbacks() { nativeEventsEnabled = false; }

    /**
     * Activates the completion up-call; Unity calls this once its natives are bound. While
     * inactive, an operation answering through the up-call drops its answer.
     */
    public static void enableCallbacks() {
        callbacksEnabled = true;
    }

    /** Disables the event up-calls, unsubscribes from the domain's events and releases the bridge until the next attach. */
    public static synchronized void dispose() {
        // Events are gated off first, so a publication racing the unsubscriptions is dropped by
        // the emit methods instead of reaching Unity.
        nativeEventsEnabled = false;
        // The domain is resolved before isReleased is set. If the flag were set first,
        // getAuthentication would return null and both subscriptions would stay live.
        AuthenticationInternal bridgedAuth = INSTANCE.getAuthentication();
        if (bridgedAuth != null) {
            Event accountAdopted = bridgedAuth.getAccountAdopted();
            if (accountAdopted != null) {
                accountAdopted.unsubscribe(INSTANCE);
            }
        }
        if (bridgedAuth != null) {
            Event currentPlayerAccountUpdated = bridgedAuth.getCurrentPlayerAccountUpdated();
            if (currentPlayerAccountUpdated != null) {
                currentPlayerAccountUpdated.unsubscribe(INSTANCE);
            }
        }
        // From here every command reports NOT_INITIALIZED until attach runs again.
        // callbacksEnabled keeps its value, so completions of operations already in flight still
        // go through the up-call.
        isReleased = true;
    }

    /** The native up-call a current-account publication arrives through. */
    final native void nativeOnCurrentAccountUpdated(String payloadJson);

    final void emitCurrentAccountUpdated(PlayerAccount account, int status) {
        // This flag is read on whichever thread publishes. When it is off, the publication is
        // dropped without serializing anything.
        if (nativeEventsEnabled) {
            final String payload = serializer.serialize(new AuthenticationStatePayload(status, account));
            // The guard reports whether the up-call ran. A false result means the engine was gone
            // and the payload is discarded.
            final boolean delivered = callbackGuard.runIfEngineAlive(() -> {
                INSTANCE.nativeOnCurrentAccountUpdated(payload);
                return Unit.INSTANCE;
            });
            if (!delivered) {
                Log.d(TAG, "An account publication arrived after the player quit; dropping the up-call.");
            }
        }
    }

    /** The native up-call a completed adoption arrives through. */
    final native void nativeOnAccountAdopted(String payloadJson);

    final void emitAccountAdopted(AccountAdoption adoption) {
        if (nativeEventsEnabled) {
            final String payload = serializer.serialize(
                    new AuthenticationAdoptionPayload(adoption.getAccountId(), adoption.getAssociatedProviders()));
            final boolean delivered = callbackGuard.runIfEngineAlive(() -> {
                INSTANCE.nativeOnAccountAdopted(payload);
                return Unit.INSTANCE;
            });
            if (!delivered) {
                Log.d(TAG, "An account adoption arrived after the player quit; dropping the up-call.");
            }
        }
    }

    /** The native up-call a decided operation answer arrives through, carrying the handle the call was given. */
    final native void nativeOnAuthenticationCompleted(long operationHandle, String payloadJson);

    /**
     * Delivers an operation's outcome to Unity through the completion up-call, or drops it when
     * Unity has not bound its natives yet or the engine is gone.
     */
    final void answerCompletion(long operationHandle, Outcome<AuthenticationSuccess, ? extends AuthenticationError> outcome) {
        // Nothing shown clears this flag once enableCallbacks sets it, not even dispose. An answer
        // dropped here is lost, because the gate has already marked its handle answered.
        if (!callbacksEnabled) {
            Log.e(TAG, "An authentication operation completed before Unity bound its natives; dropping the answer.");
            return;
        }
        // The envelope reports success whenever an outcome exists. A failed operation rides inside
        // the outcome payload, not in the envelope.
        final String payload = serializer.serialize(BridgeResult.Companion.succeeded(
                AuthenticationOutcomePayload.Companion.completed(outcome)));
        final boolean delivered = callbackGuard.runIfEngineAlive(() -> {
            INSTANCE.nativeOnAuthenticationCompleted(operationHandle, payload);
            return Unit.INSTANCE;
        });
        if (!delivered) {
            Log.d(TAG, "An authentication operation completed after the player quit; dropping the answer.");
        }
    }

    // Controller access

    /**
     * Resolves the authentication domain of the platform — null before initialization or after
     * dispose, so every command reports a not-initialized envelope instead of reaching a
     * torn-down controller.
     *
     * @return the authentication domain, or null when unavailable
     */
    public final AuthenticationInternal getAuthentication() {
        // This is checked first, so a disposed bridge refuses commands even while the platform
        // still holds its domain.
        if (isReleased) return null;
        final WildlifePlatform platform = WildlifePlatformUnityBridge.INSTANCE.getPlatform();
        Authentication service = platform != null ? platform.getAuthentication() : null;
        // A null platform, or a domain of any other Authentication type, counts as unavailable.
        if (service instanceof AuthenticationInternal) {
            return (AuthenticationInternal) service;
        }
        return null;
    }

    /**
     * Subscribes the two event up-calls to the domain. {@code isReleased} is cleared only after
     * subscription completes.
     *
     * @param platform the platform that just connected
     */
    public final void attach$platform_unity_release(WildlifePlatform platform) {
        synchronized (AuthenticationUnityBridge.class) {
            Authentication service = platform.getAuthentication();
            AuthenticationInternal auth = service instanceof AuthenticationInternal
                    ? (AuthenticationInternal) service : null;
            if (auth == null) return;
            subscribeToNativeEvents(auth);
            // This is cleared only after subscribing, so commands stay refused until the event
            // up-calls are wired. When the platform's domain is not an AuthenticationInternal, the
            // method returns early and a released bridge stays released.
            isReleased = false;
        }
    }

    public final UnityCallbackGuard getCallbackGuard$platform_unity_release() {
        return callbackGuard;
    }

    /**
     * The field is volatile, so a guard swapped in here is used by the next up-call on any thread.
     */
    public final void setCallbackGuard$platform_unity_release(UnityCallbackGuard callbackGuard) {
        AuthenticationUnityBridge.callbackGuard = callbackGuard;
    }

    /**
     * Wires the authentication domain's two published events — account adoption and the
     * published current account — to their up-calls, both gated on the event enable flag.
     */
    private void subscribeToNativeEvents(AuthenticationInternal auth) {
        auth.getAccountAdopted().subscribe(this, (bridge, adoption) -> {
            INSTANCE.emitAccountAdopted((AccountAdoption) adoption);
            return Unit.INSTANCE;
        });
        auth.getCurrentPlayerAccountUpdated().subscribe(this, (bridge, account) -> {
            // The status is read on the publishing thread when the publication arrives, and it is
            // sent in the same payload as the account.
            INSTANCE.emitCurrentAccountUpdated((PlayerAccount) account, auth.getAuthenticationStatus().getRawValue());
            return Unit.INSTANCE;
        });
    }

    /**
     * Runs a controller-bound command that may answer later, returning the initial reply the
     * caller awaits: the outcome when it completed inside the request, otherwise the in-flight
     * state.
     *
     * @param operationHandle the handle a later completion up-call carries
     * @param command the command call, invoked once with the controller and the settle callback
     * @return the outcome payload when settled, otherwise an in-flight payload with the live state
     */
    private String start(long operationHandle, Function2 command) {
        final AuthenticationInternal auth = getAuthentication();
        if (auth == null) return notInitialized("run an authentication operation");

        // A fresh gate per call keeps the answers of concurrent operations apart. Each handle gets
        // at most one answer, and a second answer from the same command is dropped with a warning.
        final CompletionGate gate = new CompletionGate();
        final Function1 deliver = outcome -> {
            final Outcome answer = (Outcome) outcome;
            switch (gate.accept(answer)) {
                case UpCall:
                    INSTANCE.answerCompletion(operationHandle, answer);
                    break;
                case Repeated:
                    Log.w(TAG, "An authentication operation answered twice; dropping the second answer.");
                    break;
                case ReturnValue:
                    break;
            }
            return Unit.INSTANCE;
        };
        // The command runs on this thread. It may answer before it returns, or later from any
        // thread, and the gate sorts out both cases.
        command.invoke(auth, deliver);

        // Only an answer that is not stamped FROM_REQUEST and arrives before this read is returned
        // inline. A FROM_REQUEST answer leaves the gate empty, even if it came during the call.
        // The caller then gets an in-flight payload, and the outcome follows through the up-call
        // for this handle.
        final Outcome<AuthenticationSuccess, ? extends AuthenticationError> inline = gate.settle();
        // The in-flight payload carries the status read after the command returned, not the status
        // before it started.
        return inline != null
                ? serializer.serialize(BridgeResult.Companion.succeeded(
                        AuthenticationOutcomePayload.Companion.completed(inline)))
                : serializer.serialize(BridgeResult.Companion.succeeded(
                        AuthenticationOutcomePayload.Companion.inFlight(
                                auth.getAuthenticationStatus().getRawValue())));
    }

    /** Maps an {@link AccountSwitchSource} ordinal to its value, or null when out of range. */
    private AccountSwitchSource switchSource(int ordinal) {
        final AccountSwitchSource[] sources = AccountSwitchSource.values();
        // Valid ordinals run from 0 to values().length - 1. With three constants, -1 and 3 both
        // map to null.
        return ordinal >= 0 && ordinal < sources.length ? sources[ordinal] : null;
    }

    private String notInitialized(String action) {
        return serializer.serialize(BridgeResult.Companion.failed("NOT_INITIALIZED",
                "Authentication is not initialized; it cannot " + action + "."));
    }

    private String unreadable(String reason) {
        return serializer.serialize(BridgeResult.Companion.failed("UNAVAILABLE",
                "The bridge could not read a payload: " + reason + "."));
    }

    /**
     * Decides how a controller-bound command's answer reaches the caller. Only the first answer
     * counts: one stamped {@link AuthenticationAnswerOrigin#FROM_REQUEST}, or one arriving after
     * settle, goes through the completion up-call; any other is held for the command's return
     * value. Later answers are dropped.
     */
    public static final class CompletionGate {
        /** What an answer that just arrived means for its operation's handle. */
        public enum Answer {
            /** First answer, delivered through the completion up-call. */
            UpCall,
            /** First answer, carried by the command's return value. */
            ReturnValue,
            /** The operation already answered, so this one is dropped. */
            Repeated
        }

        private boolean answered;
        private boolean settled;
        private Outcome<AuthenticationSuccess, ? extends AuthenticationError> inlineOutcome;
        private final Object lock = new Object();

        /**
         * Classifies an answer that just arrived, holding it for the return value when it is the
         * first one and not stamped as coming from the request.
         */
        public final Answer accept(Outcome<AuthenticationSuccess, ? extends AuthenticationError> outcome) {
            // Checking and setting answered under one lock means two answers racing from different
            // threads can never both be taken as the first.
            synchronized (lock) {
                if (answered) return Answer.Repeated;
                answered = true;
                if (settled || AuthenticationOutcomesKt.getOrigin(outcome) == AuthenticationAnswerOrigin.FROM_REQUEST) {
                    return Answer.UpCall;
                }
                // Only an answer without the FROM_REQUEST stamp that arrives before settle is held
                // here. settle reads it once, after the command has returned.
                inlineOutcome = outcome;
                return Answer.ReturnValue;
            }
        }

        /**
         * The caller's inline reply is whatever the gate holds once the call returns, read under
         * the gate's monitor.
         */
        public final Outcome<AuthenticationSuccess, AuthenticationError> settle() {
            // The read takes the lock so that a value written by accept on another thread is
            // visible here.
            Outcome held;
            synchronized (lock) {
                held = inlineOutcome;
                settled = true;
            }
            return held;
        }
    }
}
