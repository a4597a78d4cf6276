package com.beltatia.platform_unity.platform

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Built with no arguments, the report reads as skipped with no failed steps.
 */
data class AccountImportReport(
    @JsonKey("skipped")
    val skipped: Boolean = true,
    @JsonKey("failedSteps")
    val failedSteps: List<String> = emptyList(),
)
