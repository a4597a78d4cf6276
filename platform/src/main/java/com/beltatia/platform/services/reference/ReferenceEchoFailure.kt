/*
 * Holds the message an echo completion receives when its value is blank.
 */
package com.beltatia.platform.services.reference

data class ReferenceEchoFailure(
    val message: String
)
