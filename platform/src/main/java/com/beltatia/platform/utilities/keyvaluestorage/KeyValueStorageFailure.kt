/*
 * Pairs a key-value storage error message with an optional underlying cause.
 */
package com.beltatia.platform.utilities.keyvaluestorage

data class KeyValueStorageFailure(
    val message: String,
    val cause: Throwable? = null,
)
