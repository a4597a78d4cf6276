package com.beltatia.ageassurance

/**
 * Holds whether advertising-id reads are answered with the placeholder id (see AdIdSwapperKt). The
 * age assurance manager turns it on for a child or when the configuration forces it.
 */
class AdIdSwapper {
    @Volatile
    var isIdentifierSwapEnabled: Boolean = false
}
