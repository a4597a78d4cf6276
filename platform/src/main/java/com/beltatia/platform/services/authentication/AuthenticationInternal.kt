/*
 * Extends the public Authentication contract with the calls the service uses internally.
 * Authentication and account creation report through Outcome callbacks, and account updates and
 * adoptions are published as events.
 */
package com.beltatia.platform.services.authentication

import com.beltatia.platform.api.Event
import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.PlatformBindingApi
import com.beltatia.platform.api.authentication.Authentication
import com.beltatia.platform.api.authentication.AuthenticationError
import com.beltatia.platform.api.authentication.AuthenticationSuccess

/*
 * Internal authentication contract: account creation, authentication of the stored account,
 * account updates and adoption, and the related events.
 */
@PlatformBindingApi
interface AuthenticationInternal : Authentication {
    val authenticationStatus: AuthenticationStatus

    fun loadCurrentAccount(): PlayerAccount?

    fun updateCurrentAccount(updatedAccount: PlayerAccount)

    fun authenticateStoredAccount(completion: (Outcome<AuthenticationSuccess, AuthenticationError>) -> Unit)

    fun create(completion: (Outcome<AuthenticationSuccess, AuthenticationError>) -> Unit)

    val currentPlayerAccountUpdated: Event<PlayerAccount>

    val accountAdopted: Event<AccountAdoption>

    /**
     * Nullable, as is the result of loadCurrentAccount, so callers must handle the case of having
     * no account.
     */
    val account: PlayerAccount?

    fun recordAccountSwitchFailed(statusCode: Int, source: AccountSwitchSource, newAccountId: String, oldAccountId: String?)

    /**
     * oldAccountId and providers are nullable, so an adoption may name no earlier account and no
     * provider list.
     */
    fun adoptAccount(account: PlayerAccount, source: AccountSwitchSource, oldAccountId: String?, providers: List<ProviderUserInfo>?)
}
