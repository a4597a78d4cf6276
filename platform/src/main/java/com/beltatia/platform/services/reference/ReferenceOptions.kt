/*
 * Supplies the counter value used whenever no persisted counter can be read.
 */
package com.beltatia.platform.services.reference

data class ReferenceOptions(
    val initialValue: Int = 0
)
