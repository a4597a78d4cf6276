package adsmanager.core.configuration

import adsmanager.core.api.IWildAdsMetadata

/**
 * ⚙️ Configuration manager abstraction for host-managed ads configuration.
 *
 * This interface abstracts how ads configurations are obtained, stored, and fetched.
 */
interface IConfigurationManager {

    /**
     * Initialize the configuration manager.
     *
     * @param appId Application identifier
     * @param apiKey Key for the configuration service
     * @param userId Player identifier
     * @param configs List of configuration classes
     */
    suspend fun initialize(
        appId: String,
        apiKey: String,
        userId: String,
        configs: List<Class<*>> = emptyList()
    )

    /**
     * Set metadata for this player's session/ad profile.
     *
     * @param metadata Metadata object with user-specific context
     */
    fun setMetadata(metadata: IWildAdsMetadata)

    /**
     * Set configuration parameters.
     *
     * @param params Map of configuration parameters
     */
    fun setConfigParams(params: Map<String, String>)

    /**
     * Fetch a specific configuration class.
     *
     * @param configClass Configuration class to fetch
     * @return Configuration object of the requested type
     */
    suspend fun <T : Any> fetchConfig(configClass: Class<T>): T

    /**
     * Get cached configuration if available.
     *
     * @param configClass Configuration type to retrieve
     * @return Cached configuration object, or null
     */
    suspend fun <T : Any> getCachedConfig(configClass: Class<T>): T?

    /**
     * Update player ID mid-session.
     *
     * @param playerId New player identifier
     */
    fun updatePlayerId(playerId: String)
}
