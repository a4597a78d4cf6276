/*
 * The fixedString and record pair saved under the state file.
 */
package com.beltatia.platform.services.reference

internal data class ReferenceState(
    val fixedString: String = "",
    val record: ReferenceRecord = ReferenceRecord()
)
