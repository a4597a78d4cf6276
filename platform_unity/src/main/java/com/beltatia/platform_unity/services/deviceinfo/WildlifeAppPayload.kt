/*
 * Mirrors a WildlifeApp one field for one field in a data class that the companion factory from
 * builds.
 */
package com.beltatia.platform_unity.services.deviceinfo

import com.beltatia.platform.api.deviceinfo.WildlifeApp

data class WildlifeAppPayload(
    val bundleId: String,
    val packageName: String,
    val projectId: String,
    val urlSchemes: List<String>,
) {
    companion object {
        /**
         * Each value, the urlSchemes list included, is taken from app unchanged.
         */
        fun from(app: WildlifeApp) = WildlifeAppPayload(
            bundleId = app.bundleId,
            packageName = app.packageName,
            projectId = app.projectId,
            urlSchemes = app.urlSchemes,
        )
    }
}
