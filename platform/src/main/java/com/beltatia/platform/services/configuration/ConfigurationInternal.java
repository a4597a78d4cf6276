/*
 * Extends the public configuration API with the hooks the platform needs internally: attaching
 * analytics and disposal.
 */
package com.beltatia.platform.services.configuration;

import com.beltatia.platform.api.analytics.Analytics;
import com.beltatia.platform.api.configuration.Configuration;

public interface ConfigurationInternal extends Configuration {
    void bindAnalytics(Analytics analytics);

    void dispose();

}
