/*
 * Turns an authentication call's state into a Gson-serialized payload for the Unity side. While a
 * call runs, callers report it with inFlight, where completed is false and there is neither
 * account nor error. Once the Outcome resolves, they report it with completed. That method takes
 * the status and account from AuthenticationOutcomesKt helpers and, on failure, adds an error
 * payload.
 */
package com.beltatia.platform_unity.services.authentication

import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.authentication.AuthenticationError
import com.beltatia.platform.api.authentication.AuthenticationSuccess
import com.beltatia.platform.services.authentication.AuthenticationOutcomesKt
import com.beltatia.platform.services.authentication.PlayerAccount
import com.google.gson.annotations.SerializedName

/**
 * State of an authentication call; `completed` is false while the call is
 * still running.
 */
internal data class AuthenticationOutcomePayload(
    @SerializedName("status") val status: Int,
    @SerializedName("completed") val completed: Boolean,
    @SerializedName("account") val account: PlayerAccount? = null,
    @SerializedName("error") val error: AuthenticationErrorPayload? = null,
) {
    companion object {
        /**
         * Takes a raw status integer because no Outcome exists yet, so account and error keep
         * their null defaults.
         */
        fun inFlight(status: Int): AuthenticationOutcomePayload =
            AuthenticationOutcomePayload(
                status = status,
                completed = false,
            )

        /**
         * Both branches set completed to true and share the same status and account; they differ
         * only in the error field.
         */
        fun completed(outcome: Outcome<AuthenticationSuccess, AuthenticationError>): AuthenticationOutcomePayload {
            val status = AuthenticationOutcomesKt.getStatus(outcome).rawValue
            // This is read before branching, so a Failure payload also carries whatever account
            // the helper returns for that outcome.
            val account = AuthenticationOutcomesKt.getAccount(outcome)
            // A Failure builds its error from the error's wire kind, its statusCode and its
            // message, while a Success sets error to null explicitly.
            return when (outcome) {
                is Outcome.Success ->
                    AuthenticationOutcomePayload(
                        status = status,
                        completed = true,
                        account = account,
                        error = null,
                    )
                is Outcome.Failure ->
                    AuthenticationOutcomePayload(
                        status = status,
                        completed = true,
                        account = account,
                        error =
                            AuthenticationErrorPayload(
                                kind = AuthenticationOutcomesKt.getWireKind(outcome.error),
                                code = outcome.error.statusCode,
                                message = outcome.error.message,
                            ),
                    )
            }
        }
    }
}
