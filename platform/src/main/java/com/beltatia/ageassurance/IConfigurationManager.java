/*
 * Fetches the age-assurance configuration through a Continuation, gives the last cached copy, and
 * takes the player id.
 */
package com.beltatia.ageassurance;

import kotlin.coroutines.Continuation;

public interface IConfigurationManager {
    Object fetchConfiguration(Continuation<? super AgeAssuranceConfig> continuation);

    AgeAssuranceConfig getCachedConfig();

    void setPlayerId(String player_id);
}
