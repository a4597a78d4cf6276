/*
 * A platform error, of which callers can read only its message.
 */
package com.beltatia.platform.api

interface PlatformError {
    val message: String
}
