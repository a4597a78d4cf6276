/*
 * Holds private constants: a preferences file name, a stored-date key and a request timeout.
 */
package adsmanager.core.configuration;

public final class ConfigurationManagerKt {
    private static final String PREFS_NAME = "app_prefs";
    private static final String KEY_ACTIVATION_DATE = "activation_date";
    
    /** Request timeout in seconds. */
    private static final long REQUEST_TIMEOUT_SECONDS = 15;
}
