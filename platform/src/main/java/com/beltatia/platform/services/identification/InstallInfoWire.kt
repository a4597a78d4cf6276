/*
 * Maps one install record between its serialized form and the InstallInfo API type. The serialized
 * form has nullable strings and a timestamp under fixed JSON keys. from builds the wire object
 * before writing, and toInstallInfo rebuilds the API object after reading, so the two are used as
 * a pair around serialization.
 */
package com.beltatia.platform.services.identification

import com.beltatia.platform.api.PlatformBindingApi
import com.beltatia.platform.api.identification.InstallInfo
import com.beltatia.platform.utilities.time.UnixTimeKt.epochMillisFromUnixSeconds
import com.beltatia.platform.utilities.time.UnixTimeKt.unixSecondsFromEpochMillis
import com.google.gson.annotations.SerializedName

@PlatformBindingApi
data class InstallInfoWire(
    @SerializedName("gameInstallId") val gameInstallId: String? = null,
    @SerializedName("gameInstallTimestamp") val gameInstallTimestamp: Long = 0L,
    @SerializedName("platformVersion") val platformVersion: String? = null,
    @SerializedName("gameVersion") val gameVersion: String? = null,
    @SerializedName("gameBuildNumber") val gameBuildNumber: String? = null,
    @SerializedName("accountId") val accountId: String? = null,
) {
    /**
     * Any null string, such as a key missing from the stored JSON, becomes an empty string, so the
     * resulting InstallInfo holds no null text. The stored timestamp is passed through
     * epochMillisFromUnixSeconds to give gameInstallEpochMillis.
     */
    fun toInstallInfo(): InstallInfo = InstallInfo(
        gameInstallId.orEmpty(),
        epochMillisFromUnixSeconds(gameInstallTimestamp),
        platformVersion.orEmpty(),
        gameVersion.orEmpty(),
        gameBuildNumber.orEmpty(),
        accountId.orEmpty(),
    )

    companion object {
        // Copies the text fields as they are. The install time is stored as the result of
        // unixSecondsFromEpochMillis on gameInstallEpochMillis, the value toInstallInfo later
        // passes to epochMillisFromUnixSeconds.
        fun from(info: InstallInfo): InstallInfoWire = InstallInfoWire(
            gameInstallId = info.gameInstallId,
            gameInstallTimestamp = unixSecondsFromEpochMillis(info.gameInstallEpochMillis),
            platformVersion = info.platformVersion,
            gameVersion = info.gameVersion,
            gameBuildNumber = info.gameBuildNumber,
            accountId = info.`getAccountId$platform_release`(),
        )
    }
}
