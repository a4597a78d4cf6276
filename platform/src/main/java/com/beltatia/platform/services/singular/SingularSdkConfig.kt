package com.beltatia.platform.services.singular

/** What the Singular SDK is started with, and where it reports back. */
data class SingularSdkConfig(
    val apiKey: String,
    val apiSecret: String,
    val sessionTimeoutSeconds: Long,
    val customSdid: String?,
    val facebookAppId: String?,
    val deviceAttributionCallback: (Map<String, Any?>) -> Unit,
    val sdidReceivedCallback: (String) -> Unit,
)
