/*
 * Creates, authenticates and switches player accounts against a remote account service, then
 * caches, persists and publishes the account that results. The public entry points pick one of
 * three requests: create, authenticate or fetch. On success each one persists the account, runs
 * updateCurrentAccount (cache, player headers, event, live player), sets the status to
 * AUTHENTICATED, calls the caller's success callback and emits on the result emitter. Status,
 * cached account, the switching flag and the emitter fields all share one lock; emitters are read
 * under it and fired outside it. Account switches start in beginSwitch, which marks the switch
 * under the lock and answers overlapping work with 409.
 */
package com.beltatia.platform.services.authentication

import com.google.gson.JsonParseException
import com.beltatia.platform.api.Event
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.analytics.Analytics
import com.beltatia.platform.api.authentication.AuthenticationError
import com.beltatia.platform.api.authentication.AuthenticationSuccess
import com.beltatia.platform.api.authentication.CreateOrAuthenticateError
import com.beltatia.platform.api.networking.HttpMethod
import com.beltatia.platform.api.networking.NetworkingHeader
import com.beltatia.platform.api.networking.NetworkingQueryParameter
import com.beltatia.platform.api.networking.NetworkingRequest
import com.beltatia.platform.api.networking.NetworkingRequestHeader
import com.beltatia.platform.api.networking.NetworkingRequestOptions
import com.beltatia.platform.utilities.event.EventEmitter
import com.beltatia.platform.utilities.event.ReplayingEventEmitter
import java.nio.charset.StandardCharsets
import java.util.Date

/**
 * Default [AuthenticationServiceInternal]. A state lock guards the authentication status, the current
 * account and the event emitters. Accounts are stored in the injected account store; create, authenticate
 * and fetch requests go through the injected networking service. When the current account changes it is
 * published to `Identification.player` and to the live platform headers (so Analytics events / Networking
 * requests carry the current account id).
 */
class AuthenticationImpl(
    private val dependencies: AuthenticationDependencies,
    observability: AuthenticationObserving? = null,
) : AuthenticationServiceInternal {

    // ---- Lock (state + emitters), the single guard --------------------------------------------------------------

    private val stateLock = Any()
    /**
     * When no observer is injected, the default one is built from the injected telemetry and
     * analytics.
     */
    private val observability: AuthenticationObserving =
        observability ?: AuthenticationObservability(dependencies.telemetry, dependencies.analytics)
    /**
     * The same Gson instance encodes request bodies (encodeBody) and decodes response bodies
     * (decode).
     */
    private val json = AuthenticationStorage.INSTANCE.accountGson

    // ---- State (guarded by lock) ------------------------------------------------------------------------------

    // Guarded by [stateLock].
    private var storedStatus: AuthenticationStatus = AuthenticationStatus.UNAUTHENTICATED
    /**
     * The cached live account, written only by updateCurrentAccount; it stays null until the first
     * successful create, authenticate or fetch.
     */
    private var storedAccount: PlayerAccount? = null
    /**
     * Set by beginSwitch when a switch starts. The switch's succeed or fail callback clears it.
     * While it is set, new switches and createOrAuthenticate calls are answered with 409.
     */
    private var isSwitchingAccount = false

    // ---- Emitters (guarded by lock) ---------------------------------------------------------------------------

    private var currentPlayerAccountUpdatedEmitter = EventEmitter<PlayerAccount>()
    /**
     * Fired by adoptAccount, which runs after every successful switch and on outside adoptions.
     */
    private var accountAdoptedEmitter = EventEmitter<AccountAdoption>()
    /**
     * Replaced by a new instance with the same argument in dispose.
     */
    private var authenticationResultEmitter = ReplayingEventEmitter<Outcome<AuthenticationSuccess, AuthenticationError>>(1)

    /**
     * Each read takes the lock, so two reads in a row may see different values while a request is
     * in flight.
     */
    override val authenticationStatus: AuthenticationStatus get() = withState { storedStatus }

    /**
     * The cached account, not the stored one; loadCurrentAccount reads the account store instead.
     */
    override val account: PlayerAccount? get() = withState { storedAccount }

    /**
     * Takes the lock once, through authenticationStatus.
     */
    override val isAuthenticated: Boolean get() = authenticationStatus == AuthenticationStatus.AUTHENTICATED

    /**
     * Returns the event of whichever emitter is current; after dispose this is a new emitter's
     * event.
     */
    override val currentPlayerAccountUpdated: Event<PlayerAccount>
        get() = withState { currentPlayerAccountUpdatedEmitter.event }

    /**
     * Same as above, for the adoption emitter.
     */
    override val accountAdopted: Event<AccountAdoption>
        get() = withState { accountAdoptedEmitter.event }

    /**
     * Same as above, for the result emitter that emitAuthenticated and emitFailedToAuthenticate
     * fire on.
     */
    override val authenticationResultEvent: Event<Outcome<AuthenticationSuccess, AuthenticationError>>
        get() = withState { authenticationResultEmitter.event }

    /** The id the platform's player identity is bound to; may be empty. */
    private fun currentAccountId(): String = dependencies.identification.player.accountId

    /** [loadAccount] the entry for the current account id, or `null` when storage is empty / unreadable. */
    override fun loadCurrentAccount(): PlayerAccount? = loadAccount(currentAccountId())

    /** Persist [account] in the account store, logging a failure. */
    private fun persist(account: PlayerAccount) {
        // Only the failure case matters here; a failed save is logged but does not stop the
        // caller, which still adopts the account in memory.
        when (val saved = dependencies.accountStore.save(account.id, account)) {
            is Outcome.Success -> Unit
            is Outcome.Failure -> AuthenticationLog.e("Failed to save player account data due to IO error: ${saved.error.message}", saved.error.cause)
        }
    }

    /**
     * Take [updatedAccount] as the live account: cache it, broadcast it on `currentPlayerAccountUpdated`,
     * and adopt it as `Identification.player` + the live platform header `(Player-Id, Player-Token)` so
     * Analytics events / Networking platform headers carry the current account for the rest of the
     * session.
     */
    override fun updateCurrentAccount(updatedAccount: PlayerAccount) {
        // Cache first, so a listener that reads `account` while the event fires already sees the
        // new account.
        withState { storedAccount = updatedAccount }
        // Headers are set before the event fires, so anything a listener sends already carries the
        // new id and token.
        pushIdentityHeaders(updatedAccount)
        emitCurrentPlayerAccountUpdated(updatedAccount)
        // The live player is bound last; a failure there is only logged and leaves the cache and
        // headers as already set.
        adoptPlayer(updatedAccount)
    }

    /** Set the live platform-header identity `(Wildlife-Platform-Player-Id, Wildlife-Platform-Player-Token)`. */
    private fun pushIdentityHeaders(account: PlayerAccount) {
        // This replaces the platform header set with exactly the player id and token of the given
        // account.
        dependencies.networking.setPlatformHeaders(
            listOf(
                NetworkingHeader("Wildlife-Platform-Player-Id", account.id),
                NetworkingHeader("Wildlife-Platform-Player-Token", account.securityToken),
            ),
        )
    }

    /** Bind [account] as the live `Identification.player`, keeping the current player name; a failure is logged. */
    private fun adoptPlayer(account: PlayerAccount) {
        // The current player name is read from the identification and passed through unchanged, so
        // only the account binding changes.
        when (val result = dependencies.identification.setPlayer(account.toPlayer(dependencies.identification.player.`getName$platform_release`()))) {
            is Outcome.Success -> Unit
            is Outcome.Failure -> AuthenticationLog.e("Failed to adopt account ${account.id} as the live player: ${result.error.message}", result.error.cause)
        }
    }

    /**
     * The emitter is read under the lock, but emit runs outside it, so listeners do not hold
     * stateLock while they run.
     */
    private fun emitCurrentPlayerAccountUpdated(updatedAccount: PlayerAccount) {
        // Reading the field each time means emits after dispose reach only the fresh emitter.
        withState { currentPlayerAccountUpdatedEmitter }.emit(updatedAccount)
    }

    /**
     * Same pattern as emitCurrentPlayerAccountUpdated: read under the lock, emit outside it.
     */
    private fun emitAccountAdopted(adoption: AccountAdoption) {
        // Called from adoptAccount only.
        withState { accountAdoptedEmitter }.emit(adoption)
    }

    /**
     * Every success path calls this after the caller's success callback, so the caller's
     * completion runs before result-event listeners.
     */
    private fun emitAuthenticated() {
        // The status is given as AUTHENTICATED, and the account is the cached one that
        // updateCurrentAccount has just set.
        withState { authenticationResultEmitter }.emit(AuthenticationOutcomes.succeeded(AuthenticationStatus.AUTHENTICATED, account))
    }

    /**
     * Used by failAuthenticate, failCreate and the fetch error helper, each after setting the
     * status and calling the failure callback.
     */
    private fun emitFailedToAuthenticate(error: AuthenticationError) {
        // The status is read when the event fires. In a failed switch the fail callback has
        // already restored the previous status, so that status is what gets emitted.
        withState { authenticationResultEmitter }.emit(AuthenticationOutcomes.failed(authenticationStatus, error))
    }

    /** Read the stored entry for the current account and authenticate it; fail with `400` when absent. */
    private fun authenticateStoredAccount(
        success: (PlayerAccount) -> Unit,
        failure: (AuthenticationError) -> Unit,
        noAccountToFallback: (AuthenticationError) -> Unit = failure,
    ) {
        // The lookup uses the identification's current account id, not the cached `account`.
        val account = loadCurrentAccount()
        // A blank id or an unreadable store also gives null here, so those cases end in the same
        // 400 answer.
        if (account == null) {
            // No account on device: there is nothing to authenticate, so [noAccountToFallback] answers.
            val error = authenticationError(AuthenticationErrorKind.AUTHENTICATE, BAD_REQUEST_STATUS_CODE, "Account not found in device, it must be created prior to authentication.")
            // The caller is answered before the failure is recorded. The status is left unchanged,
            // because no request was sent.
            noAccountToFallback(error)
            // Recorded with the 400 code and no account id, since there is no stored account to
            // name.
            observability.recordAccountAuthenticationFailed(BAD_REQUEST_STATUS_CODE, "")
            return
        }
        // A stored entry exists, so the stored id and token are sent to the service.
        authenticate(account, success, failure)
    }

    // ---- authenticate (POST /accounts:authenticate) -------------------------------------------------------------

    private fun authenticate(
        account: PlayerAccount,
        success: (PlayerAccount) -> Unit,
        failure: (AuthenticationError) -> Unit,
    ) {
        // Set before the request goes out. createOrAuthenticateAnswering and beginSwitch read
        // AUTHENTICATING to refuse overlapping work.
        withState { storedStatus = AuthenticationStatus.AUTHENTICATING }
        // The body carries the tenant, the stored id and token, and freshly built device data.
        val authenticateRequest = AuthenticateAccountRequest(
            dependencies.identification.tenantId,
            account.id,
            account.securityToken,
            buildAccountData(),
        )
        // A body that fails to encode is sent as null rather than aborting the request.
        val request = NetworkingRequest(
            method = HTTP_METHOD_POST,
            url = authenticationRoute(AUTHENTICATE_ACCOUNT_ROUTE),
            body = encodeBody(authenticateRequest, "the authenticate request"),
            options = REQUEST_OPTIONS,
        )

        // Only the final callback, which receives the response, does any work; the two empty
        // lambdas before it are passed as no-ops.
        dependencies.networking.send(request, { }, { }) { response ->
            val errorMessage = response.errorMessage
            // A non-null errorMessage means the request failed. The message and status code are
            // combined, e.g. "Unauthorized (401)".
            if (errorMessage != null) {
                // The error keeps the server's status code, so the caller sees the real HTTP
                // failure.
                val error = authenticationError(
                    AuthenticationErrorKind.AUTHENTICATE,
                    response.statusCode,
                    "$errorMessage (${response.statusCode})",
                )
                // Records the failure under the account id that was sent.
                failAuthenticate(error, account.id, response.statusCode, failure)
                // Exits the send callback, not the enclosing function.
                return@send
            }
            // The body is only validated; nothing from it is used in the account that is kept.
            if (authenticateBodyFailedToDecode(response.body)) {
                // 500 stands for a body the client could not read; it is not a server status.
                val error = authenticationError(
                    AuthenticationErrorKind.AUTHENTICATE,
                    DECODE_FAILURE_STATUS_CODE,
                    "Failed to deserialize server response. Account was not persisted.",
                )
                // Observability still receives the real response status, while the caller's error
                // carries the 500 decode code.
                failAuthenticate(error, account.id, response.statusCode, failure)
                // Exits the send callback without persisting anything.
                return@send
            }

            // The stored account keeps its id and token, and its device data is refreshed to what
            // was just sent.
            val authenticatedAccount = account.copy(accountData = buildAccountData())
            // Persisted before being made current, so a later loadCurrentAccount finds the
            // refreshed entry.
            persist(authenticatedAccount)
            // Updates the cache, the player headers, the update event and the live player
            // identity.
            updateCurrentAccount(authenticatedAccount)
            // Must come before success: succeedingCallback reads the status when it runs, so the
            // caller then sees AUTHENTICATED.
            withState { storedStatus = AuthenticationStatus.AUTHENTICATED }
            // In a switch this is the switch's succeed callback, which clears the switching flag
            // and adopts the account.
            success(authenticatedAccount)
            // The result event fires after the caller has been answered.
            emitAuthenticated()
            // Only authentications that reached the service and succeeded are recorded here.
            observability.recordAccountAuthenticated(authenticatedAccount.id)
        }
    }

    /** A blank or JSON `null` body is accepted; any other body must decode as an [AuthenticateAccountResponse]. */
    private fun authenticateBodyFailedToDecode(body: ByteArray?): Boolean {
        // A null body, as opposed to an empty one, counts as a decode failure.
        if (body == null) return true
        // The body is decoded as UTF-8 text for the blank and null-literal checks.
        val text = String(body, StandardCharsets.UTF_8)
        // For example, a body of "  null " trims to the literal and is accepted; "{}" decodes and
        // is accepted; "[" fails to parse, decode returns null, and this reports a failure.
        return !text.isBlank() && text.trim() != JSON_NULL_LITERAL &&
            decode(body, AuthenticateAccountResponse::class.java) == null
    }

    /**
     * Shared failure path for authenticate; the order of steps matches the success path.
     */
    private fun failAuthenticate(
        error: AuthenticationError,
        accountId: String,
        statusCode: Int,
        failure: (AuthenticationError) -> Unit,
    ) {
        // Reset before failure runs, so a failing callback built by failingCallback reports
        // UNAUTHENTICATED unless the callback itself changes the status.
        withState { storedStatus = AuthenticationStatus.UNAUTHENTICATED }
        // A switch's fail callback restores the previous status at this point.
        failure(error)
        // Emits with whatever status is current after the failure callback has returned.
        emitFailedToAuthenticate(error)
        // Recorded with the given status code and the id that was sent.
        observability.recordAccountAuthenticationFailed(statusCode, accountId)
    }

    // ---- create (POST /accounts) -----------------------------------------------------------------------------

    private fun encodeBody(value: Any, description: String): ByteArray? = try {
        // The encoded JSON is UTF-8 bytes of the Gson serialization of the request object.
        json.toJson(value).toByteArray(StandardCharsets.UTF_8)
    } catch (exception: RuntimeException) {
        // Only RuntimeExceptions are caught; the request then goes out with a null body.
        AuthenticationLog.e("Failed to encode $description; sending it with no body.", exception)
        // Both callers put this null straight into the request body.
        null
    }

    /** Build the on-device [PlayerAccountData] from the identification + device info. */
    private fun buildAccountData(): PlayerAccountData {
        // The identification and device info are read at call time, so every request carries the
        // current values.
        val identification = dependencies.identification
        // Device model and OS version may be null; they are stored as empty strings below.
        val deviceInfo = dependencies.deviceInfo
        // Built fresh for each create and authenticate request, and again when the authenticated
        // account is copied.
        return PlayerAccountData(
            fiu = identification.deviceId,
            bundleId = identification.bundleId,
            platform = dependencies.platformName,
            buildNumber = identification.gameBuildNumber,
            deviceType = deviceInfo.model ?: "",
            clientVersion = identification.gameVersion,
            language = deviceInfo.languageCode,
            osVersion = deviceInfo.systemVersion ?: "",
            region = deviceInfo.countryCode,
        )
    }

    /**
     * accountId is the identity's id for a plain create, or the requested id when a switch finds
     * no local entry.
     */
    private fun create(
        accountId: String,
        success: (PlayerAccount) -> Unit,
        failure: (AuthenticationError) -> Unit,
    ) {
        // Marks the work in progress before the request, as authenticate does.
        withState { storedStatus = AuthenticationStatus.AUTHENTICATING }
        // No token is sent; the created account, token included, comes from the response.
        val createRequest = CreateAccountRequest(dependencies.identification.tenantId, accountId, buildAccountData())
        // Uses the same options as authenticate, which keep the live platform headers.
        val request = NetworkingRequest(
            method = HTTP_METHOD_POST,
            url = authenticationRoute(CREATE_ACCOUNT_ROUTE),
            body = encodeBody(createRequest, "the create request"),
            options = REQUEST_OPTIONS,
        )

        // As in authenticate, only the final response callback does any work.
        dependencies.networking.send(request, { }, { }) { response ->
            val errorMessage = response.errorMessage
            // A transport or HTTP error, combined with its status code in the message.
            if (errorMessage != null) {
                // Built with the CREATE kind, so callers can tell a create failure from an
                // authenticate failure.
                val error = authenticationError(
                    AuthenticationErrorKind.CREATE,
                    response.statusCode,
                    "$errorMessage (${response.statusCode})",
                )
                // Passes the error's own status code to observability.
                failCreate(error, accountId, error.statusCode, failure)
                // Exits the send callback.
                return@send
            }

            // A null or empty body, a parse failure, or a response without an account all give
            // null here.
            val createdAccount = decode(response.body, CreateAccountResponse::class.java)?.account
            // Without a decoded account there is nothing to persist, so the create fails.
            if (createdAccount == null) {
                // Uses the local 500 decode code.
                val error = authenticationError(
                    AuthenticationErrorKind.CREATE,
                    DECODE_FAILURE_STATUS_CODE,
                    "Failed to deserialize server response. Account was not persisted.",
                )
                // Unlike authenticate, observability here records the 500 decode code, not the
                // response status.
                failCreate(error, accountId, error.statusCode, failure)
                // Exits the send callback.
                return@send
            }

            // The account the server returned, token included, is stored as it arrived.
            persist(createdAccount)
            // The created account becomes the live account.
            updateCurrentAccount(createdAccount)
            // Set before success, so the caller's outcome reports AUTHENTICATED.
            withState { storedStatus = AuthenticationStatus.AUTHENTICATED }
            // In a switch this is the switch's succeed callback.
            success(createdAccount)
            // The result event fires after the caller's completion.
            emitAuthenticated()
            // Recorded as a creation, not as an authentication.
            observability.recordAccountCreated(createdAccount.id)
        }
    }

    /**
     * Mirrors failAuthenticate but records a creation failure.
     */
    private fun failCreate(
        error: AuthenticationError,
        accountId: String,
        statusCode: Int,
        failure: (AuthenticationError) -> Unit,
    ) {
        // Reset before the failure callback, so the outcome it builds reads UNAUTHENTICATED.
        withState { storedStatus = AuthenticationStatus.UNAUTHENTICATED }
        // A switch's fail callback restores the previous status here.
        failure(error)
        // Emits with the status as it stands after the callback.
        emitFailedToAuthenticate(error)
        // The create failure is recorded with its status code.
        observability.recordAccountCreationFailed(statusCode, accountId)
    }

    // ---- fetch (GET /accounts/{id}?tenantId=) ------------------------------------------------------------------

    private fun fetch(
        accountId: String,
        securityToken: String,
        success: (PlayerAccount) -> Unit,
        failure: (AuthenticationError) -> Unit,
    ) {
        // The tenant goes as a query parameter, since a GET has no body.
        val tenantId = dependencies.identification.tenantId
        // This request names the target account's id and token itself instead of using the live
        // player headers.
        val request = NetworkingRequest(
            method = HTTP_METHOD_GET,
            url = authenticationRoute("$FETCH_ACCOUNT_ROUTE/$accountId"),
            queryParameters = listOf(NetworkingQueryParameter(TENANT_ID_QUERY_PARAMETER_NAME, listOf(tenantId))),
            headers = listOf(
                NetworkingRequestHeader("Wildlife-Platform-Player-Token", listOf(securityToken)),
                NetworkingRequestHeader("Wildlife-Platform-Player-Id", listOf(accountId)),
            ),
            body = null,
            options = FETCH_REQUEST_OPTIONS,
        )

        // Local helper shared by both failure branches below. It does not record observability;
        // the switch's fail callback does that.
        fun handleErrorResponse(message: String, statusCode: Int) {
            // Uses the SWITCH_ACCOUNT kind, because fetch is only reached from switchAccount.
            val error = authenticationError(
                kind = AuthenticationErrorKind.SWITCH_ACCOUNT,
                statusCode = statusCode,
                message = message,
            )

            // Reset before the failure callback, which restores the status from before the switch.
            withState { storedStatus = AuthenticationStatus.UNAUTHENTICATED }
            // Here this is the switch's fail callback.
            failure(error)
            // Emits with the status as it stands after the failure callback.
            emitFailedToAuthenticate(error)
        }

        // Unlike create and authenticate, no AUTHENTICATING status is set before this request; the
        // switching flag alone guards it.
        dependencies.networking.send(request, { }, { }) { response ->
            val errorMessage = response.errorMessage
            // A failed request goes straight to the shared error helper.
            if (errorMessage != null) {
                // The helper returns Unit, so returning its result exits the send callback.
                return@send handleErrorResponse(
                    message = "$errorMessage (${response.statusCode})",
                    statusCode = response.statusCode,
                )
            }

            // A missing, empty or unparsable body gives null.
            val decoded = decode(response.body, FetchAccountResponse::class.java)
            // An absent account, or one that fails to decode, ends in the local 500 error.
            val account = decoded?.account ?: return@send handleErrorResponse(
                message = "Failed to deserialize server response.",
                statusCode = DECODE_FAILURE_STATUS_CODE,
            )

            // The stored account always carries the token the caller supplied, whatever token the
            // response held.
            val account2 = account.copy(securityToken = securityToken)
            // Persisted under the fetched account's id, so later local switches into it find an
            // entry.
            persist(account2)
            // The fetched account becomes live.
            updateCurrentAccount(account2)
            // Set before success so the switch's succeed callback and its outcome see
            // AUTHENTICATED.
            withState { storedStatus = AuthenticationStatus.AUTHENTICATED }
            // Clears the switching flag and adopts the account.
            success(account2)
            // No observability call here; the switch path records the switch through adoptAccount.
            emitAuthenticated()
        }
    }

    /**
     * Shared decoder for all three response types.
     */
    private fun <T> decode(data: ByteArray?, type: Class<T>): T? {
        // An empty or null body gives null without calling Gson.
        if (data == null || data.isEmpty()) return null
        return try {
            // Gson can also return null, for example for the text "null", which callers treat as a
            // decode failure.
            json.fromJson(String(data, StandardCharsets.UTF_8), type)
        } catch (exception: JsonParseException) {
            // Only JsonParseException is caught and logged as a warning.
            AuthenticationLog.w("Failed to read a response body.", exception)
            // Callers turn this null into the 500 decode error.
            null
        }
    }

    /**
     * The status is read when the callback runs, not when it is built, so the outcome shows the
     * status as it stands at completion.
     */
    private fun succeedingCallback(
        completion: (Outcome<AuthenticationSuccess, AuthenticationError>) -> Unit,
    ): (PlayerAccount) -> Unit = { account ->
        completion(AuthenticationOutcomes.succeeded(authenticationStatus, account))
    }

    /**
     * FROM_REQUEST is the default; LOCAL is passed where the answer is decided without any
     * request.
     */
    private fun failingCallback(
        completion: (Outcome<AuthenticationSuccess, AuthenticationError>) -> Unit,
        origin: AuthenticationAnswerOrigin = AuthenticationAnswerOrigin.FROM_REQUEST,
    ): (AuthenticationError) -> Unit = { error ->
        completion(AuthenticationOutcomes.failed(authenticationStatus, error, origin))
    }

    /**
     * Kotlin's synchronized uses a reentrant JVM monitor, so a block may call other getters that
     * also take stateLock.
     */
    private fun <T> withState(block: () -> T): T = synchronized(stateLock) { block() }

    /**
     * Passes the analytics binding through to the observer.
     */
    override fun bindAnalytics(analytics: Analytics) {
        // Only the observer receives it; nothing else here keeps the analytics instance.
        observability.bindAnalytics(analytics)
    }

    /**
     * Creates under the identity's current account id without checking for a stored entry or a
     * running switch.
     */
    override fun create(completion: (Outcome<AuthenticationSuccess, AuthenticationError>) -> Unit) {
        // Success and failure both go to the same completion, wrapped by the two callback
        // builders.
        create(currentAccountId(), succeedingCallback(completion), failingCallback(completion))
    }

    /**
     * Either id or token may be null; authenticateAnswering decides the route.
     */
    override fun authenticate(
        accountId: String?,
        securityToken: String?,
        completion: ((Outcome<AuthenticationSuccess, AuthenticationError>) -> Unit)?,
    ) {
        // A null completion becomes NO_ANSWER, so the paths below never check for null.
        authenticateAnswering(accountId, securityToken, completion ?: NO_ANSWER)
    }

    /** No id creates or authenticates the stored account; an id switches locally, or remotely with a token. */
    private fun authenticateAnswering(
        accountId: String?,
        securityToken: String?,
        completion: (Outcome<AuthenticationSuccess, AuthenticationError>) -> Unit,
    ) {
        // Without an id, a token alone cannot be used.
        if (accountId == null) {
            // A token with no id is rejected before any request.
            if (securityToken != null) {
                // A 400 error of the SWITCH_ACCOUNT kind.
                val error = authenticationError(
                    AuthenticationErrorKind.SWITCH_ACCOUNT,
                    BAD_REQUEST_STATUS_CODE,
                    "An account identifier is required when authenticating with a security token.",
                )
                // The answer is LOCAL and the status is unchanged.
                completion(AuthenticationOutcomes.failed(authenticationStatus, error, AuthenticationAnswerOrigin.LOCAL))
                // No observability is recorded for this rejection.
                return
            }
            // With neither id nor token, this is the same as createOrAuthenticate.
            createOrAuthenticateAnswering(completion)
            // Returns after handing off; the completion runs later.
            return
        }
        // An id without a token means switching to an account stored on this device, or creating
        // it.
        if (securityToken == null) {
            // Goes through beginSwitch with a null token.
            switchToLocalAccountAnswering(accountId, completion)
            return
        }
        // An id with a token means fetching that account from the service.
        switchToRemoteAccountAnswering(accountId, securityToken, completion)
    }

    /**
     * Public entry point that authenticates the stored account, or answers LOCAL when there is
     * none.
     */
    override fun authenticateStoredAccount(completion: (Outcome<AuthenticationSuccess, AuthenticationError>) -> Unit) {
        // The missing-account answer is marked LOCAL; request failures keep FROM_REQUEST.
        authenticateStoredAccount(
            success = succeedingCallback(completion),
            failure = failingCallback(completion),
            noAccountToFallback = failingCallback(completion, AuthenticationAnswerOrigin.LOCAL),
        )
    }

    /**
     * Callers of this overload get a CreateOrAuthenticateError instead of an AuthenticationError.
     */
    override fun createOrAuthenticate(completion: ((Outcome<AuthenticationSuccess, CreateOrAuthenticateError>) -> Unit)?) {
        // Failures are mapped with asCreateOrAuthenticateError and successes pass through
        // unchanged; a null completion becomes NO_ANSWER.
        createOrAuthenticateAnswering(
            completion?.let { caller ->
                { outcome: Outcome<AuthenticationSuccess, AuthenticationError> ->
                    caller(
                        when (outcome) {
                            is Outcome.Failure -> Outcome.Failure(outcome.error.asCreateOrAuthenticateError())
                            is Outcome.Success -> outcome
                        },
                    )
                }
            } ?: NO_ANSWER,
        )
    }

    /**
     * Decides between answering locally, rejecting, creating or authenticating the stored account.
     */
    private fun createOrAuthenticateAnswering(completion: (Outcome<AuthenticationSuccess, AuthenticationError>) -> Unit) {
        // Already authenticated: answer LOCAL with the cached account and send nothing.
        if (authenticationStatus == AuthenticationStatus.AUTHENTICATED) {
            // The status is reported as AUTHENTICATED, matching the check above.
            return completion(AuthenticationOutcomes.succeeded(AuthenticationStatus.AUTHENTICATED, account, AuthenticationAnswerOrigin.LOCAL))
        }
        // A switch, or a create for a player without a stored account, already in progress answers
        // locally with 409.
        if (withState { isSwitchingAccount || (storedStatus == AuthenticationStatus.AUTHENTICATING && loadCurrentAccount() == null) }) {
            // 409 with the AUTHENTICATE kind, for a switch in progress or for a create whose
            // stored entry does not exist yet.
            val error = authenticationError(
                AuthenticationErrorKind.AUTHENTICATE,
                CONFLICT_STATUS_CODE,
                "Another account switch or authentication is in progress. Retry once it completes.",
            )
            // No status change and no observability record for this rejection.
            return completion(AuthenticationOutcomes.failed(authenticationStatus, error, AuthenticationAnswerOrigin.LOCAL))
        }
        // The stored entry, not the cache, decides between create and authenticate.
        if (loadCurrentAccount() == null) {
            // Logged before the create request starts.
            AuthenticationLog.i("Player account not found. Creating a new account.")
            // Creates under the identity's current id.
            return create(currentAccountId(), succeedingCallback(completion), failingCallback(completion))
        }
        // An entry exists, so its credentials are authenticated.
        AuthenticationLog.i("Player account found. Authenticating account.")
        // authenticateStoredAccount reads the store again; if the entry is gone by then,
        // noAccountToFallback answers LOCAL with 400.
        authenticateStoredAccount(
            success = succeedingCallback(completion),
            failure = failingCallback(completion),
            noAccountToFallback = failingCallback(completion, AuthenticationAnswerOrigin.LOCAL),
        )
    }

    /**
     * An empty identity id becomes null, so switch records name no previous account.
     */
    private fun identityAccountId(): String? = currentAccountId().takeUnless { it.isEmpty() }

    /** Read the stored entry for [accountId]; `null` for a blank id or when storage is empty / unreadable. */
    private fun loadAccount(accountId: String): PlayerAccount? {
        // A blank id returns null without touching the store.
        if (accountId.isBlank()) return null
        // The store's Outcome is unwrapped; a Success value may itself be null when nothing is
        // stored.
        return when (val loaded = dependencies.accountStore.load(accountId, PlayerAccount::class.java)) {
            is Outcome.Success -> loaded.value
            is Outcome.Failure -> {
                // A missing or corrupted file is treated as no account.
                AuthenticationLog.w(
                    "Failed to load player account from disk; file may be corrupted, forcing fresh account state: ${loaded.error.message}",
                    loaded.error.cause,
                )
                // A failed read is treated as no account, which leads callers to create a new one.
                null
            }
        }
    }

    // ---- account switch ---------------------------------------------------------------------------------------

    /** Under the lock, reject, short-circuit, or mark a switch into [accountId] as started. */
    private fun beginSwitch(accountId: String, securityToken: String?): SwitchStart = synchronized(stateLock) {
        // A blank target is rejected with 400 before any state is checked or changed.
        if (accountId.isBlank()) {
            // The rejection carries the current identity id for the failure record.
            SwitchStart.Rejected(
                authenticationError(
                    AuthenticationErrorKind.SWITCH_ACCOUNT,
                    BAD_REQUEST_STATUS_CODE,
                    "Account identifier must not be null or empty.",
                ),
                identityAccountId(),
            )
        } else if (!isSwitchingAccount && storedStatus != AuthenticationStatus.AUTHENTICATING) {
            // The store is read while stateLock is held.
            val currentAccount = loadCurrentAccount()
            // For example, with stored id "a1" and status AUTHENTICATED, switching locally to "a1"
            // answers AlreadyCurrent; passing a token for "a1" fetches it again instead.
            if (currentAccount?.id == accountId && securityToken == null && storedStatus == AuthenticationStatus.AUTHENTICATED) {
                // Nothing changes, and the caller is answered LOCAL.
                SwitchStart.AlreadyCurrent
            } else {
                val oldAccountId = currentAccount?.id ?: identityAccountId()
                // The target's stored entry, if any, decides between authenticate and create later
                // on.
                val localAccount = loadAccount(accountId)
                // Kept so that a failed switch can restore it.
                val previousStatus = storedStatus
                // Logged while the lock is still held.
                AuthenticationLog.i("Starting switch into account $accountId.")
                // The status drops to UNAUTHENTICATED for the duration of the switch.
                storedStatus = AuthenticationStatus.UNAUTHENTICATED
                // Set in the same locked block as the checks above, so two concurrent switches
                // cannot both start.
                isSwitchingAccount = true
                // Carries the previous status, the old id and the local entry for switchAccount.
                SwitchStart.Started(previousStatus, oldAccountId, localAccount)
            }
        } else {
            // A switch or authentication already in progress gives 409.
            SwitchStart.Rejected(
                authenticationError(
                    AuthenticationErrorKind.SWITCH_ACCOUNT,
                    CONFLICT_STATUS_CODE,
                    "Another account switch or authentication is in progress. Retry once it completes.",
                ),
                identityAccountId(),
            )
        }
    }

    /**
     * Runs beginSwitch and then one of fetch, authenticate or create, with callbacks that end the
     * switch.
     */
    private fun switchAccount(
        accountId: String,
        securityToken: String?,
        completion: (Outcome<AuthenticationSuccess, AuthenticationError>) -> Unit,
    ) {
        // The decision is taken under the lock; the branches below run outside it.
        when (val start = beginSwitch(accountId, securityToken)) {
            is SwitchStart.Rejected -> {
                // Rejections are recorded with the LOCAL source, the requested id and the old id
                // from beginSwitch.
                observability.recordAccountSwitchFailed(
                    start.error.statusCode,
                    AccountSwitchSource.LOCAL,
                    accountId,
                    start.oldAccountId,
                )
                // Answered LOCAL with the current status; beginSwitch changed no state on
                // rejection.
                completion(AuthenticationOutcomes.failed(authenticationStatus, start.error, AuthenticationAnswerOrigin.LOCAL))
            }
            is SwitchStart.AlreadyCurrent -> {
                // No request is sent and no switch is recorded.
                completion(AuthenticationOutcomes.succeeded(authenticationStatus, account, AuthenticationAnswerOrigin.LOCAL))
            }
            is SwitchStart.Started -> {
                // Clears the flag first, then records and emits the adoption, then answers. The
                // status is already AUTHENTICATED, set by the request path.
                val succeed: (PlayerAccount) -> Unit = { switchedAccount ->
                    withState { isSwitchingAccount = false }
                    adoptAccount(switchedAccount, AccountSwitchSource.LOCAL, start.oldAccountId, null)
                    completion(AuthenticationOutcomes.succeeded(authenticationStatus, switchedAccount))
                }
                // Clears the flag, records the failure, and restores the status from before the
                // switch. For example, if the status was AUTHENTICATED before and the switch
                // fails, it is AUTHENTICATED again and that is what the outcome reports.
                val fail: (AuthenticationError) -> Unit = { error ->
                    withState { isSwitchingAccount = false }
                    observability.recordAccountSwitchFailed(
                        error.statusCode,
                        AccountSwitchSource.LOCAL,
                        accountId,
                        start.oldAccountId,
                    )
                    withState { storedStatus = start.previousStatus }
                    completion(AuthenticationOutcomes.failed(start.previousStatus, error))
                }
                // Read from the Started snapshot, not from the store again.
                val localAccount = start.localAccount
                // A token always routes to fetch, even when a local entry exists.
                if (securityToken != null) {
                    // Logged before the fetch request.
                    AuthenticationLog.i("Fetching account $accountId and authenticating.")
                    // Returns after handing off.
                    fetch(accountId, securityToken, succeed, fail)
                    return
                }
                // Without a token, a stored entry is authenticated with its own token.
                if (localAccount != null) {
                    // Logged before the authenticate request.
                    AuthenticationLog.i("Account $accountId found. Authenticating account.")
                    // Returns after handing off.
                    authenticate(localAccount, succeed, fail)
                    return
                }
                AuthenticationLog.i("Attempted to switch into account $accountId but it was not found on local storage. Creating a new account.")
                // create then sets AUTHENTICATING, which also blocks overlapping work.
                create(accountId, succeed, fail)
            }
        }
    }

    /**
     * No extra checks; beginSwitch handles blank ids.
     */
    private fun switchToLocalAccountAnswering(
        accountId: String,
        completion: (Outcome<AuthenticationSuccess, AuthenticationError>) -> Unit,
    ) {
        // A null token makes the AlreadyCurrent shortcut possible.
        switchAccount(accountId, null, completion)
    }

    /**
     * Checks that the token is not blank before starting a switch.
     */
    private fun switchToRemoteAccountAnswering(
        accountId: String,
        securityToken: String,
        completion: (Outcome<AuthenticationSuccess, AuthenticationError>) -> Unit,
    ) {
        // A blank token is rejected before beginSwitch, so the switching flag and status are left
        // alone.
        if (securityToken.isBlank()) {
            // A 400 error of the SWITCH_ACCOUNT kind.
            val error = authenticationError(
                AuthenticationErrorKind.SWITCH_ACCOUNT,
                BAD_REQUEST_STATUS_CODE,
                "A security token is required to switch to a remote account. Use SwitchToLocalAccount when no token is available.",
            )
            // Recorded with the LOCAL source and the identity's id as the old account.
            observability.recordAccountSwitchFailed(BAD_REQUEST_STATUS_CODE, AccountSwitchSource.LOCAL, accountId, identityAccountId())
            // Answered LOCAL with the current status.
            completion(AuthenticationOutcomes.failed(authenticationStatus, error, AuthenticationAnswerOrigin.LOCAL))
            // No switch was started.
            return
        }
        // The token is not blank here, so switchAccount will fetch.
        switchAccount(accountId, securityToken, completion)
    }

    /**
     * Public entry point; the local switch may still end in a create.
     */
    override fun switchToLocalAccount(
        accountId: String,
        completion: ((Outcome<AuthenticationSuccess, AuthenticationError>) -> Unit)?,
    ) {
        // A null completion becomes NO_ANSWER.
        switchToLocalAccountAnswering(accountId, completion ?: NO_ANSWER)
    }

    /**
     * Callers receive AccountSwitchError failures.
     */
    override fun switchToRemoteAccount(
        accountId: String,
        securityToken: String,
        completion: ((Outcome<AuthenticationSuccess, AuthenticationError.AccountSwitchError>) -> Unit)?,
    ) {
        // Failures are mapped with asSwitchError and successes pass through unchanged; a null
        // completion becomes NO_ANSWER.
        switchToRemoteAccountAnswering(
            accountId,
            securityToken,
            completion?.let { caller ->
                { outcome: Outcome<AuthenticationSuccess, AuthenticationError> ->
                    caller(
                        when (outcome) {
                            is Outcome.Failure -> Outcome.Failure(outcome.error.asSwitchError())
                            is Outcome.Success -> outcome
                        },
                    )
                }
            } ?: NO_ANSWER,
        )
    }

    // ---- internals ---------------------------------------------------------------------------------------

    override fun dispose() {
        // All three emitters are replaced under the lock. Events obtained earlier belong to the
        // old emitters, which receive no further emits.
        withState {
            // Update listeners attached before this call stop receiving updates.
            currentPlayerAccountUpdatedEmitter = EventEmitter()
            // The same applies to adoption listeners.
            accountAdoptedEmitter = EventEmitter()
            // The new result emitter starts without the last result the old one held.
            authenticationResultEmitter = ReplayingEventEmitter(1)
        }
    }

    /**
     * Lets code outside this service record a switch failure through the same observer.
     */
    override fun recordAccountSwitchFailed(
        statusCode: Int,
        source: AccountSwitchSource,
        newAccountId: String,
        oldAccountId: String?,
    ) {
        // Passes straight through to the observer.
        observability.recordAccountSwitchFailed(statusCode, source, newAccountId, oldAccountId)
    }

    /**
     * The result of beginSwitch, computed under the lock.
     */
    sealed interface SwitchStart {
        /**
         * The target is already the authenticated current account and no token was given.
         */
        object AlreadyCurrent : SwitchStart

        /**
         * Carries the error to answer with and the id to record as the old account.
         */
        data class Rejected(
            val error: AuthenticationError,
            val oldAccountId: String?,
        ) : SwitchStart

        /**
         * The switch has started; carries what is needed to restore state or adopt the new
         * account.
         */
        data class Started(
            val previousStatus: AuthenticationStatus,
            val oldAccountId: String?,
            val localAccount: PlayerAccount?,
        ) : SwitchStart
    }

    /** Adopt [account] as the current account from outside the service, without a REST validation call. */
    override fun adoptAccount(
        account: PlayerAccount,
        source: AccountSwitchSource,
        oldAccountId: String?,
        providers: List<ProviderUserInfo>?,
    ) {
        // Without an explicit old id, the cached account's id is used; it may still be null.
        val previousId = oldAccountId ?: this.account?.id
        // Saves the account but does not change the cache or headers. On the switch path
        // updateCurrentAccount has already run before this.
        persist(account)
        // Providers are null on the internal switch path.
        emitAccountAdopted(AccountAdoption(accountId = account.id, associatedProviders = providers))
        // Every call, from a switch or from outside, is recorded as a switch with the given
        // source.
        observability.recordAccountSwitched(
            source,
            account.id,
            previousId,
        )
    }

    /**
     * Always succeeds; nothing is loaded at startup.
     */
    fun initialize(): Outcome<Unit, AuthenticationInitFailure> = Outcome.Success(Unit)

    /**
     * Constants and helpers shared by the request paths.
     */
    companion object {
        /** Answer used when the caller passes no completion. */
        private val NO_ANSWER: (Outcome<AuthenticationSuccess, AuthenticationError>) -> Unit = { }

        /** Create-account route. The tenant id rides in the JSON body. */
        internal const val CREATE_ACCOUNT_ROUTE: String =
            "https://authentication-service-api-prod.authentication-service.shared-services.us-east-1.general.prod.wildlife.io/accounts"

        /** Authenticate-account route. Credentials and the tenant id ride in the JSON body. */
        internal const val AUTHENTICATE_ACCOUNT_ROUTE: String =
            "https://authentication-service-api-prod.authentication-service.shared-services.us-east-1.general.prod.wildlife.io/accounts:authenticate"

        /** Fetch-account route. The account id rides in the path; the tenant id as a query parameter. */
        internal const val FETCH_ACCOUNT_ROUTE: String =
            "https://authentication-service-api-prod.authentication-service.shared-services.us-east-1.general.prod.wildlife.io/accounts"

        // The query parameter name the fetch request uses for the tenant id.
        internal const val TENANT_ID_QUERY_PARAMETER_NAME = "tenantId"

        /** The setting `platform.authentication.url` (a system property) replaces the service's origin, as for a local server. */
        internal fun authenticationRoute(route: String): String =
            System.getProperty("platform.authentication.url")?.let { it.trimEnd('/') + route.substring(route.indexOf("/accounts")) } ?: route
        // A body that is exactly this text, after trimming, counts as an empty authenticate
        // response.
        internal const val JSON_NULL_LITERAL = "null"
        // Used for requests rejected before sending and for a missing stored account.
        internal const val BAD_REQUEST_STATUS_CODE = 400
        // Used when a switch or authentication is already in progress.
        internal const val CONFLICT_STATUS_CODE = 409
        // A client-side code for response bodies that could not be decoded; the server did not
        // send it.
        internal const val DECODE_FAILURE_STATUS_CODE = 500

        // Used for create and authenticate.
        private val HTTP_METHOD_POST = HttpMethod.POST
        // Used for fetch.
        private val HTTP_METHOD_GET = HttpMethod.GET

        /** Options for the create and authenticate requests, which keep the platform headers. */
        val REQUEST_OPTIONS = NetworkingRequestOptions(30_000L, 1_000L, 5, false, false).apply {
            // Applied after construction, on top of the constructor arguments.
            maxRetryIntervalMillis = 0L
            // The live player id and token headers set by pushIdentityHeaders stay on create and
            // authenticate requests.
            overridePlatformHeaders = false
        }

        /** Options for the fetch request, which sends its own identity headers. */
        val FETCH_REQUEST_OPTIONS = NetworkingRequestOptions(30_000L, 1_000L, 5, false, false).apply {
            // Same timing arguments as REQUEST_OPTIONS.
            maxRetryIntervalMillis = 0L
            // The fetch names the target account in its own headers, which can differ from the
            // live player headers.
            overridePlatformHeaders = true
        }

        /** Convert a ban-expiry [Date] to unix seconds, clamping to `0` for times at or before the epoch. */
        fun banLiftUnixSeconds(date: Date): Long {
            // Milliseconds are divided as a double, e.g. 1500 ms becomes 1.5 seconds.
            val seconds = date.time.toDouble() / 1000.0
            // Positive values are truncated (1.5 becomes 1); zero or negative values such as -0.5
            // become 0.
            return if (seconds > 0) seconds.toLong() else 0
        }
    }
}
