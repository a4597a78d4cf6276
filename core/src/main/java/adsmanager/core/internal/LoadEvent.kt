package adsmanager.core.internal

import adsmanager.core.api.AdType

/** A single load-pipeline transition. */
data class LoadEvent(
    val adType: AdType,
    val adUnitId: String,
    val transition: String,
    val detail: String = ""
)
