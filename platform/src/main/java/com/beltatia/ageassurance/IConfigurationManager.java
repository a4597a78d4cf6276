package com.beltatia.ageassurance;

import dorsavan.ads.Continuation2;

/**
 * Configuration source offering a fetch, a cached read and the player id setter.
 */
public interface IConfigurationManager {
    Object fetchConfiguration(Continuation2<? super AgeAssuranceConfig> continuation);

    AgeAssuranceConfig getCachedConfig();

    void setPlayerId(String player_id);
}
