package com.beltatia.platform.services.identification

import com.beltatia.platform.api.identification.InstallInfo
import com.beltatia.platform.api.identification.Player

/**
 * The composed identity state held in memory.
 *
 * - [firstInstall]: the first-launch anchor; its gameInstallId is the
 *   [com.beltatia.platform.services.identification.IdentificationImpl.deviceId].
 *
 * - [currentInstall]: this install; its gameInstallId differs from the first install after a reinstall.
 *
 * - [player]: the current player, replaced through [IdentificationImpl.setPlayer].
 *
 * Timestamps are unix seconds.
 */
internal data class IdentityState(
    val firstInstall: InstallInfo,
    val currentInstall: InstallInfo,

    val sessionCount: Long,
    val lastSessionStartTimestamp: Long,
    val currentSessionStartTimestamp: Long,
    val player: Player = Player("", "", null, ""),

    )
