/*
 * Every method returns nothing, so events flow only from the caller to the observer. Only
 * bindAnalytics has a default body, and that body does nothing.
 */
package com.beltatia.platform.services.authentication;

import com.beltatia.platform.api.analytics.Analytics;

/*
 * Observer of account lifecycle events: creation, authentication and account switches,
 * each with its failure counterpart.
 */
public interface AuthenticationObserving {
    default void bindAnalytics(Analytics analytics) { }

    void recordAccountCreated(String newAccountId);

    /**
     * The int reason code travels with a free-text description.
     */
    void recordAccountCreationFailed(int reason, String description);

    /**
     * The target account comes before the account being left.
     */
    void recordAccountSwitched(
        AccountSwitchSource accountSwitchSource,
        String toAccountId,
        String fromAccountId
    );

    void recordAccountSwitchFailed(
        int reason,
        AccountSwitchSource accountSwitchSource,
        String toAccountId,
        String fromAccountId
    );

    void recordAccountAuthenticated(String accountId);

    void recordAccountAuthenticationFailed(int reason, String description);
}
