package com.beltatia.platform.services.identification;

import com.beltatia.platform.api.Outcome;
import com.beltatia.platform.api.identification.Identification;
import com.beltatia.platform.api.identification.Player;

import kotlin.Unit;

/**
 * Adds to the public Identification API a player setter that can fail to persist.
 */
public interface IdentificationInternal extends Identification {

	Outcome<Unit, IdentityPersistFailure> setPlayer(Player player);
	public long sessionDurationSeconds();
}
