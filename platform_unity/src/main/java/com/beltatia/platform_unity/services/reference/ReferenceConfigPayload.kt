/*
 * Holds an optional name and initial value parsed from Unity JSON and turns them into
 * ReferenceOptions.
 */
package com.beltatia.platform_unity.services.reference

import com.beltatia.platform.services.reference.ReferenceOptions
import com.google.gson.annotations.SerializedName

/**
 * Raw JSON payload for Unity-facing Reference configuration.
 */
private data class ReferenceConfigPayload(
    @SerializedName("name") val name: String? = null,
    @SerializedName("initialValue") val initialValue: Int? = null,
) {
    /**
     * A missing or whitespace-only name becomes null, and " x " becomes "x".
     */
    fun resolvedName(): String? = name?.trim().takeUnless { it.isNullOrEmpty() }

    /**
     * A missing initialValue defaults to 0.
     */
    fun toOptions(): ReferenceOptions = ReferenceOptions(
        initialValue ?: 0,
    )
}
