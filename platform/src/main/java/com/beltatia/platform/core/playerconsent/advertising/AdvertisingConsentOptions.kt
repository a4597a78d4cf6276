/*
 * Holds tuning values for consent handling: provider and presentation timeouts, a dead-host retry
 * interval, a cap on form-show retries and which show errors count as retryable. Every field has a
 * default.
 */
package com.beltatia.platform.core.playerconsent.advertising

data class AdvertisingConsentOptions(
    val providerTimeoutMs: Long = DEFAULT_PROVIDER_TIMEOUT_MS,
    val presentationTimeoutMs: Long = DEFAULT_PRESENTATION_TIMEOUT_MS,
    val deadHostRetryIntervalMs: Long = DEFAULT_DEAD_HOST_RETRY_INTERVAL_MS,
    val maxFormShowRetries: Int = DEFAULT_MAX_FORM_SHOW_RETRIES,
    val retryableShowErrors: Set<AdvertisingConsentProviderErrorCode> = setOf(
        AdvertisingConsentProviderErrorCode.InvalidOperation,
    ),
    val debug: Boolean = false,
) {
    companion object {
        /**
         * All timeouts are in milliseconds, so 5_000L is five seconds and 10_000L is ten.
         */
        const val DEFAULT_PROVIDER_TIMEOUT_MS = 5_000L
        const val DEFAULT_PRESENTATION_TIMEOUT_MS = 10_000L
        const val DEFAULT_DEAD_HOST_RETRY_INTERVAL_MS = 1_000L
        const val DEFAULT_MAX_FORM_SHOW_RETRIES = 3
    }
}
