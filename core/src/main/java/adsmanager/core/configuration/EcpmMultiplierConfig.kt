package adsmanager.core.configuration

import adsmanager.core.api.AdNetwork
import kotlinx.serialization.Serializable

/**
 * ⚖️ Multipliers usados para ajustar a prioridade por network no ranking de lances.
 *
 * Esta config cobre:
 * - boost explicito por [AdNetwork]
 * - boosts do lado do player conforme o estado de `creativeIds`
 *
 * Se uma rede nao aparecer em [networks], o multiplier default ainda e `1.0` para ela.
 */
@Serializable
data class EcpmMultiplierConfig(
    /**
     * Multiplier do score quando o creativeId do player esta no set de `creativeIds`.
     *
     * Default `1.0`.
     */
    val creativeIdsBoostMultiplier: Double = 1.0,

    /**
     * Multiplier do score quando o player nao tem creativeId mas o set de `creativeIds` nao esta vazio.
     *
     * Default `1.0`.
     */
    val nullCreativeIdsBoostMultiplier: Double = 1.0,

    /**
     * Multiplier por network, indexado pelo nome da network.
     *
     * Network nao listada continua no baseline `1.0`.
     *
     * Chaves precisam bater com os nomes aceitos por [AdNetwork.fromString].
     */
    val networks: Map<String, Double> = emptyMap()
) {
    /**
     * Cache preguicoso do mapa ja normalizado por [AdNetwork].
     *
     * Converte as chaves para [AdNetwork], saneia os multipliers e descarta [AdNetwork.UNKNOWN].
     */
    private val resolvedNetworks by lazy {
        // When two names resolve to the same AdNetwork, toMap keeps the later entry. Unrecognised
        // names become UNKNOWN and are dropped, so they fall back to 1.0.
        networks.entries
            .map { (name, multiplier) ->
                AdNetwork.fromString(name) to ConfigKt.sanitizeScoreMultiplier(multiplier)
            }
            .filter { it.first != AdNetwork.UNKNOWN }
            .toMap()
    }

    /**
     * Resolve o multiplier de score para o estado de `creativeIds` do player atual.
     */
    fun creativeMultiplierFor(
        playerCreativeId: String?,
        playerCreativeIds: Set<String>,
    ): Double = when {
        // An empty creativeId counts as no creativeId, so it falls through to the set-based
        // branches below.
        !playerCreativeId.isNullOrEmpty() -> {
            if (playerCreativeId in playerCreativeIds) {
                ConfigKt.sanitizeScoreMultiplier(creativeIdsBoostMultiplier)
            } else {
                // A creativeId outside the set gets the neutral 1.0, not a penalty.
                1.0
            }
        }

        // With no player creativeId and an empty set, nullCreativeIdsBoostMultiplier never
        // applies; the score stays neutral.
        playerCreativeIds.isEmpty() -> 1.0
        else -> ConfigKt.sanitizeScoreMultiplier(nullCreativeIdsBoostMultiplier)
    }

    /**
     * Resolve o multiplier explicito daquela network, ou `1.0` se ela nao estiver configurada.
     */
    fun multiplierFor(network: AdNetwork): Double {
        // 1.0 leaves the score unchanged, e.g. 2.5 × 1.0 = 2.5.
        return resolvedNetworks[network] ?: 1.0
    }

    /**
     * Exposicao do mapa resolvido.
     *
     * O mapa ja chega com:
     * - chaves convertidas para [AdNetwork]
     * - [AdNetwork.UNKNOWN] descartado
     * - multipliers saneados
     */
    fun networkMultipliers(): Map<AdNetwork, Double> = resolvedNetworks
}
