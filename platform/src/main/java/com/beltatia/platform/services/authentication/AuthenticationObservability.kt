/*
 * Reports account creation, authentication and switching, and the failures of each, both as
 * telemetry counters and as analytics events. The six counters are created once, in the
 * constructor. A counter whose creation failed stays null, and its later updates are skipped
 * without error. Each record method adds one to its counter, tagged with the status code or switch
 * source where it has one, and then sends an event whose name carries the account-manager prefix.
 * The analytics target can be given at construction or replaced later through bindAnalytics. It is
 * a volatile field, so later calls from other threads see a new binding.
 */
package com.beltatia.platform.services.authentication

import com.beltatia.platform.api.analytics.Analytics
import com.beltatia.platform.api.telemetry.Telemetry
import com.beltatia.platform.api.telemetry.TelemetryCounter
import com.beltatia.platform.api.telemetry.TelemetryMetrics

internal class AuthenticationObservability(
    telemetry: Telemetry,
    initialAnalytics: Analytics? = null
) : AuthenticationObserving {
    /**
     * Each counter is null when its creation threw; the nullable add extension then turns every
     * update to it into a no-op.
     */
    private val accountsCreated: TelemetryCounter?
    private val accountCreationFailures: TelemetryCounter?
    private val accountsAuthenticated: TelemetryCounter?
    private val accountAuthenticationFailures: TelemetryCounter?
    private val accountsSwitched: TelemetryCounter?
    private val accountSwitchFailures: TelemetryCounter?

    @Volatile
    private var analytics = initialAnalytics

    /**
     * The counters are built one after another, and a failure on one is logged without stopping
     * the others, so some can exist while others are null.
     */
    init {
        val metrics = telemetry.metrics
        accountsCreated = metrics.counter(
            ACCOUNTS_CREATED_METRIC_NAME,
            ACCOUNTS_CREATED_METRIC_DESCRIPTION
        )
        accountCreationFailures = metrics.counter(
            ACCOUNT_CREATION_FAILURES_METRIC_NAME,
            ACCOUNT_CREATION_FAILURES_METRIC_DESCRIPTION
        )
        accountsAuthenticated = metrics.counter(
            ACCOUNTS_AUTHENTICATED_METRIC_NAME,
            ACCOUNTS_AUTHENTICATED_METRIC_DESCRIPTION
        )
        accountAuthenticationFailures = metrics.counter(
            ACCOUNT_AUTHENTICATION_FAILURES_METRIC_NAME,
            ACCOUNT_AUTHENTICATION_FAILURES_METRIC_DESCRIPTION
        )
        accountsSwitched = metrics.counter(
            ACCOUNTS_SWITCHED_METRIC_NAME,
            ACCOUNTS_SWITCHED_METRIC_DESCRIPTION
        )
        accountSwitchFailures = metrics.counter(
            ACCOUNT_SWITCH_FAILURES_METRIC_NAME,
            ACCOUNT_SWITCH_FAILURES_METRIC_DESCRIPTION
        )
    }

    /**
     * Passing null unbinds analytics: later events are dropped, but the counters keep counting.
     */
    override fun bindAnalytics(analytics: Analytics?) {
        this.analytics = analytics
    }

    override fun recordAccountCreated(accountId: String) {
        // The created and authenticated counters carry no tags; only failures and switches are
        // tagged.
        accountsCreated.add(null)
        send(CREATE_ACCOUNT_EVENT, mapOf(ACCOUNT_ID_PARAMETER_KEY to accountId))
    }

    override fun recordAccountCreationFailed(statusCode: Int, accountId: String) {
        // The tag key is status_code but the event parameter key is statusCode, so status 409
        // yields tag status_code=409 and parameter statusCode=409.
        accountCreationFailures.add(mapOf(STATUS_CODE_TAG_KEY to statusCode.toString()))
        send(
            FAIL_CREATE_ACCOUNT_EVENT,
            mapOf(
                STATUS_CODE_PARAMETER_KEY to statusCode.toString(),
                ACCOUNT_ID_PARAMETER_KEY to accountId
            )
        )
    }

    override fun recordAccountAuthenticated(accountId: String) {
        accountsAuthenticated.add(null)
        send(AUTHENTICATE_ACCOUNT_EVENT, mapOf(ACCOUNT_ID_PARAMETER_KEY to accountId))
    }

    override fun recordAccountAuthenticationFailed(statusCode: Int, accountId: String) {
        accountAuthenticationFailures.add(mapOf(STATUS_CODE_TAG_KEY to statusCode.toString()))
        send(
            FAIL_AUTHENTICATE_ACCOUNT_EVENT,
            mapOf(
                STATUS_CODE_PARAMETER_KEY to statusCode.toString(),
                ACCOUNT_ID_PARAMETER_KEY to accountId
            )
        )
    }

    override fun recordAccountSwitched(
        source: AccountSwitchSource,
        toAccountId: String,
        fromAccountId: String?
    ) {
        accountsSwitched.add(mapOf(SOURCE_TAG_KEY to source.recordedName))
        val parameters = mutableMapOf(
            SOURCE_PARAMETER_KEY to source.recordedName,
            NEW_ACCOUNT_ID_PARAMETER_KEY to toAccountId
        )
        // The old account id is added only when it is neither null nor empty, so a switch with
        // fromAccountId null or "" sends only source and newAccountId.
        if (!fromAccountId.isNullOrEmpty()) {
            parameters[OLD_ACCOUNT_ID_PARAMETER_KEY] = fromAccountId
        }
        send(SWITCH_ACCOUNT_EVENT, parameters)
    }

    override fun recordAccountSwitchFailed(
        statusCode: Int,
        source: AccountSwitchSource,
        toAccountId: String,
        fromAccountId: String?
    ) {
        // Switch failures are tagged with both the status code and the switch source, so they can
        // be split along either one.
        accountSwitchFailures.add(
            mapOf(
                STATUS_CODE_TAG_KEY to statusCode.toString(),
                SOURCE_TAG_KEY to source.recordedName
            )
        )
        val parameters = mutableMapOf(
            STATUS_CODE_PARAMETER_KEY to statusCode.toString(),
            SOURCE_PARAMETER_KEY to source.recordedName
        )
        if (!fromAccountId.isNullOrEmpty()) {
            parameters[OLD_ACCOUNT_ID_PARAMETER_KEY] = fromAccountId
        }
        // Unlike the success path, the new account id is optional here too: an empty toAccountId
        // is left out of the parameters.
        if (toAccountId.isNotEmpty()) {
            parameters[NEW_ACCOUNT_ID_PARAMETER_KEY] = toAccountId
        }
        send(FAIL_SWITCH_ACCOUNT_EVENT, parameters)
    }

    /**
     * Catches any Exception, not only TelemetryError, so a failed counter creation cannot abort
     * the constructor; it logs and returns null.
     */
    private fun TelemetryMetrics.counter(name: String, description: String): TelemetryCounter? {
        return try {
            createCounter(name, description)
        } catch (exception: Exception) {
            AuthenticationLog.e("Failed to create the telemetry counter $name.", exception)
            null
        }
    }

    // Events are dropped while no analytics instance is bound.
    private fun send(eventName: String, parameters: Map<String, String>) {
        // The volatile field is read once into a local, so the null check and the send use the
        // same instance even if bindAnalytics runs at the same moment.
        val analytics = this.analytics ?: return
        analytics.sendEvent(eventName, parameters, false)
    }

    /**
     * Adds 1 for each recorded outcome. A null receiver returns at once, and a throwing add is
     * logged as a warning, so the send call that follows in every record method still runs.
     */
    private fun TelemetryCounter?.add(tags: Map<String, String>?) {
        val counter = this ?: return
        try {
            counter.add(1, tags)
        } catch (exception: Exception) {
            AuthenticationLog.w("Failed to record an authentication counter.", exception)
        }
    }

    companion object {
        /**
         * Every event name is this prefix followed by the action, for example CREATE_ACCOUNT_EVENT
         * is "account-manager:CreateAccount".
         */
        private const val EVENT_PREFIX = "account-manager:"
        const val ACCOUNTS_CREATED_METRIC_NAME = "wildlife.platform.sdk.account_manager.authentication.accounts_created"
        const val ACCOUNT_CREATION_FAILURES_METRIC_NAME = "wildlife.platform.sdk.account_manager.authentication.account_creation_failures"
        const val ACCOUNTS_AUTHENTICATED_METRIC_NAME = "wildlife.platform.sdk.account_manager.authentication.accounts_authenticated"
        const val ACCOUNT_AUTHENTICATION_FAILURES_METRIC_NAME = "wildlife.platform.sdk.account_manager.authentication.account_authentication_failures"
        const val ACCOUNTS_SWITCHED_METRIC_NAME = "wildlife.platform.sdk.account_manager.authentication.accounts_switched"
        const val ACCOUNT_SWITCH_FAILURES_METRIC_NAME = "wildlife.platform.sdk.account_manager.authentication.account_switch_failures"
        const val ACCOUNTS_CREATED_METRIC_DESCRIPTION = "Account Manager SDK created accounts"
        const val ACCOUNT_CREATION_FAILURES_METRIC_DESCRIPTION = "Account Manager SDK account creation failures"
        const val ACCOUNTS_AUTHENTICATED_METRIC_DESCRIPTION = "Account Manager SDK authenticated accounts"
        const val ACCOUNT_AUTHENTICATION_FAILURES_METRIC_DESCRIPTION = "Account Manager SDK account authentication failures"
        const val ACCOUNTS_SWITCHED_METRIC_DESCRIPTION = "Account Manager SDK switched accounts"
        const val ACCOUNT_SWITCH_FAILURES_METRIC_DESCRIPTION = "Account Manager SDK account switch failures"
        const val CREATE_ACCOUNT_EVENT = EVENT_PREFIX + "CreateAccount"
        const val FAIL_CREATE_ACCOUNT_EVENT = EVENT_PREFIX + "FailCreateAccount"
        const val AUTHENTICATE_ACCOUNT_EVENT = EVENT_PREFIX + "AuthenticateAccount"
        const val FAIL_AUTHENTICATE_ACCOUNT_EVENT = EVENT_PREFIX + "FailAuthenticateAccount"
        const val SWITCH_ACCOUNT_EVENT = EVENT_PREFIX + "SwitchAccount"
        const val FAIL_SWITCH_ACCOUNT_EVENT = EVENT_PREFIX + "FailSwitchAccount"
        const val ACCOUNT_ID_PARAMETER_KEY = "accountId"
        const val OLD_ACCOUNT_ID_PARAMETER_KEY = "oldAccountId"
        const val NEW_ACCOUNT_ID_PARAMETER_KEY = "newAccountId"
        const val SOURCE_PARAMETER_KEY = "source"
        const val STATUS_CODE_PARAMETER_KEY = "statusCode"
        /**
         * The tag and the parameter for the source share the key "source", while the status code
         * uses different keys for its tag and its parameter.
         */
        const val SOURCE_TAG_KEY = "source"
        const val STATUS_CODE_TAG_KEY = "status_code"
    }
}
