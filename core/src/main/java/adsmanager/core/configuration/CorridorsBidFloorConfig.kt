/*
 * Serializable bid floor corridors: named lists of doubles, with the default segment "test"
 * matching the only default key.
 */
package adsmanager.core.configuration

import kotlinx.serialization.Serializable

@Serializable
data class CorridorsBidFloorConfig(
    val corridors: Map<String, List<Double>> =
        mapOf(
            "test" to listOf(1.0, 0.5, 0.1),
        ),
    val segment: String = "test",
    val optimizeStartIndex: Boolean = false,
)
