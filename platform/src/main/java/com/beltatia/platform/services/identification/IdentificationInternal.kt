/*
 * Adds to Identification a player setter that can fail with IdentityPersistFailure, and the
 * session duration in seconds.
 */
package com.beltatia.platform.services.identification

import com.beltatia.platform.api.Outcome
import com.beltatia.platform.api.identification.Identification
import com.beltatia.platform.api.identification.Player

import kotlin.Unit

interface IdentificationInternal : Identification {

	fun setPlayer(player: Player): Outcome<Unit, IdentityPersistFailure>
	fun sessionDurationSeconds(): Long
}
