/*
 * Pairs a generated identifier with its creation time in Unix seconds.
 */
package com.beltatia.platform.services.reference

data class ReferenceRecord(
    val recordId: String = "",
    val createdAtUnixSeconds: Long = 0L
)
