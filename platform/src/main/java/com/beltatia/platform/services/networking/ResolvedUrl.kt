package com.beltatia.platform.services.networking

/**
 * A fully-qualified URL paired with its host.
 *
 * @property url The fully-qualified URL.
 * @property host The URL's host.
 */
internal data class ResolvedUrl(
    val url: String,
    val host: String,
)
