package com.beltatia.platform.services.authentication;

import com.beltatia.platform.api.Event;
import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.api.authentication.Authentication;

import java.util.List;

import dorsavan.ads.OutcomeCallback;

/*
 * Internal authentication contract: account creation, authentication of the stored account,
 * account updates and adoption, and the related events.
 */
@PlatformBindingApi
public interface AuthenticationInternal extends Authentication {
    /**
     * One of UNAUTHENTICATED, AUTHENTICATING or AUTHENTICATED.
     */
    AuthenticationStatus getAuthenticationStatus();

    PlayerAccount loadCurrentAccount();

    void updateCurrentAccount(PlayerAccount playerAccount);

    /**
     * Both report completion through the continuation, not through a return value.
     */
    void authenticateStoredAccount(OutcomeCallback continuation);

    void create(OutcomeCallback continuation);

    Event getCurrentPlayerAccountUpdated();

    Event getAccountAdopted();

    PlayerAccount getAccount();

    /**
     * Same signature as AuthenticationObserving.recordAccountSwitchFailed. The reason is an int
     * code.
     */
    void recordAccountSwitchFailed(
        int reason,
        AccountSwitchSource accountSwitchSource,
        String fromAccountId,
        String toAccountId
    );

    /**
     * Takes an account id alongside the account, plus a merge plan as a list of strings.
     */
    void adoptAccount(
        PlayerAccount playerAccount,
        AccountSwitchSource accountSwitchSource,
        String accountId,
        List<String> mergePlan
    );
}
