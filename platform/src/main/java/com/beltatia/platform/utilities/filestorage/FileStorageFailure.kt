/*
 * Carries a file storage error message with an optional underlying throwable.
 */
package com.beltatia.platform.utilities.filestorage

import com.beltatia.platform.api.PlatformBindingApi

@PlatformBindingApi
data class FileStorageFailure(val message: String, val cause: Throwable? = null)
