package com.beltatia.platform_unity.platform

import com.google.gson.annotations.SerializedName

/**
 * The per-product take-over report: the account import result and the optional
 * Singular attribution result.
 */
internal data class PlatformMigrationReport(
    @SerializedName("accountImport") val accountImport: AccountImportReport,
    @SerializedName("singular") val singular: SingularAttributionReport? = null
)
