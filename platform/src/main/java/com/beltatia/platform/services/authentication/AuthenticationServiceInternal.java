/*
 * Adds teardown and analytics binding to the internal authentication contract.
 */
package com.beltatia.platform.services.authentication;

import com.beltatia.platform.api.analytics.Analytics;

public interface AuthenticationServiceInternal extends AuthenticationInternal {
    void dispose();

    void bindAnalytics(Analytics analytics);
}
