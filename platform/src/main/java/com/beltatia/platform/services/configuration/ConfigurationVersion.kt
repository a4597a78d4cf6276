/*
 * Parses a dotted version string of two to four non-negative integers into its four numbered
 * parts.
 */
package com.beltatia.platform.services.configuration

internal data class ConfigurationVersion(
    val major: Int,
    val minor: Int,
    val build: Int,
    val revision: Int
) {
    companion object {
        private const val UNSPECIFIED = -1
        fun parse(s: String): ConfigurationVersion? {
            val split = s.split(".")
            // Any part that is not an integer, or is negative, makes the whole parse return null.
            if (split.size < 2 || split.size > 4) return null
            val allParts = mutableListOf<Int>()
            for (i in split) {
                val part = i.toIntOrNull() ?: return null
                if (part < 0) return null
                allParts.add(part)
            }
            return ConfigurationVersion(
                allParts[0], allParts[1],
                if (allParts.size > 2) allParts[2] else UNSPECIFIED,
                if (allParts.size > 3) allParts[3] else UNSPECIFIED
            )
        }
    }
}
