package com.beltatia.platform_unity.platform

import com.google.gson.annotations.SerializedName as JsonField

/**
 * The per-product take-over report: the account import result and the optional
 * Singular attribution result.
 */
internal data class PlatformMigrationReport(
    @JsonField("accountImport") val accountImport: AccountImportReport,
    @JsonField("singular") val singular: SingularAttributionReport? = null
)
