/*
 * Holds the record of one game install: its id, install time, platform version, game version,
 * build number and account id. The fields never change once set. withAccountId$platform_release
 * and updateNullValues$platform_release each return a new instance rather than modifying this one.
 * updateNullValues$platform_release merges this record with a persisted one field by field. For
 * each field it keeps this record's value unless that value is empty, or zero for the install
 * time, and in that case takes the persisted value. equals and hashCode both cover all six fields,
 * so two records with the same values compare equal and hash alike.
 */
package com.beltatia.platform.api.identification;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Information about an installation of the game.
 *
 * @property gameInstallId Unique id of the game install.
 * @property gameInstallEpochMillis Epoch time in milliseconds of the game install.
 * @property platformVersion Version of the platform.
 * @property gameVersion Version of the game.
 * @property gameBuildNumber Build number of the game.
 */
public final class InstallInfo {

    /**
     * An empty id counts as missing in updateNullValues$platform_release and is replaced by the
     * persisted id.
     */
    private final String gameInstallId;
    /**
     * Zero is the unset marker here: the merge replaces a zero install time with the persisted
     * one.
     */
    private final long gameInstallEpochMillis;
    private final String platformVersion;
    private final String gameVersion;
    private final String gameBuildNumber;
    /**
     * Stored as an empty string rather than null when not yet known; the merge fills an empty
     * value from the persisted record.
     */
    private final String accountId;

    /**
     * Unique id of the game install.
     */
    public final String getGameInstallId() {
        return this.gameInstallId;
    }

    /**
     * Epoch time in milliseconds of the game install.
     */
    public final long getGameInstallEpochMillis() {
        return this.gameInstallEpochMillis;
    }

    /**
     * Version of the platform.
     */
    public final String getPlatformVersion() {
        return this.platformVersion;
    }

    /**
     * Version of the game.
     */
    public final String getGameVersion() {
        return this.gameVersion;
    }

    /**
     * Build number of the game.
     */
    public final String getGameBuildNumber() {
        return this.gameBuildNumber;
    }

    public final String getAccountId$platform_release() {
        return this.accountId;
    }

    /**
     * @param accountId Account ID of the player. (optional) - This can be empty and filled up later.
     */
    public InstallInfo(String gameInstallId, long gameInstallEpochMillis, String platformVersion, String gameVersion, String gameBuildNumber, String accountId) {
        super();
        // Each getClass() call throws NullPointerException on a null argument, so a constructed
        // instance never holds a null string; the install time is a primitive and needs no check.
        gameInstallId.getClass(); platformVersion.getClass(); gameVersion.getClass(); gameBuildNumber.getClass(); accountId.getClass();
        this.gameInstallId = gameInstallId;
        this.gameInstallEpochMillis = gameInstallEpochMillis;
        this.platformVersion = platformVersion;
        this.gameVersion = gameVersion;
        this.gameBuildNumber = gameBuildNumber;
        this.accountId = accountId;
    }

    // Uses an empty accountId when bit 32 of the mask is set.
    public InstallInfo(String gameInstallId, long gameInstallEpochMillis, String platformVersion, String gameVersion, String gameBuildNumber, String accountId, int mask, DefaultConstructorMarker marker) {
        // With mask 32 the passed accountId is ignored even if it is not empty, and the account id
        // becomes ""; with mask 0 the passed value is kept.
        this(gameInstallId, gameInstallEpochMillis, platformVersion, gameVersion, gameBuildNumber, (mask & 32) != 0 ? "" : accountId);
    }

    public final InstallInfo withAccountId$platform_release(String accountId) {
        // Copies the other five fields unchanged and swaps in the new account id; the receiver
        // itself is left as it was.
        accountId.getClass();
        return new InstallInfo(this.gameInstallId, this.gameInstallEpochMillis, this.platformVersion, this.gameVersion, this.gameBuildNumber, accountId);
    }

    public final InstallInfo updateNullValues$platform_release(InstallInfo persistedInstallInfo) {
        persistedInstallInfo.getClass();
        // A field comes from persistedInstallInfo only when this one is empty: an id of "" with a
        // persisted "abc" gives "abc", while "xyz" stays "xyz" whatever is persisted.
        String mergedInstallId = (this.gameInstallId == null || this.gameInstallId.length() == 0) ? persistedInstallInfo.getGameInstallId() : this.gameInstallId;
        // An install time of 0 with a persisted 1700 gives 1700; a non-zero value such as 5 is
        // kept.
        long mergedInstallEpochMillis = this.gameInstallEpochMillis == 0L ? persistedInstallInfo.getGameInstallEpochMillis() : this.gameInstallEpochMillis;
        String mergedPlatformVersion = (this.platformVersion == null || this.platformVersion.length() == 0) ? persistedInstallInfo.getPlatformVersion() : this.platformVersion;
        String mergedGameVersion = (this.gameVersion == null || this.gameVersion.length() == 0) ? persistedInstallInfo.getGameVersion() : this.gameVersion;
        String mergedBuildNumber = (this.gameBuildNumber == null || this.gameBuildNumber.length() == 0) ? persistedInstallInfo.getGameBuildNumber() : this.gameBuildNumber;
        // If both account ids are empty, the merged one stays empty.
        String mergedAccountId = (this.accountId == null || this.accountId.length() == 0) ? persistedInstallInfo.getAccountId$platform_release() : this.accountId;
        // Neither input is modified; the merged values go into a fresh instance.
        return new InstallInfo(mergedInstallId, mergedInstallEpochMillis, mergedPlatformVersion, mergedGameVersion, mergedBuildNumber, mergedAccountId);
    }

    @Override
    public String toString() {
        String gameInstallId = this.gameInstallId;
        long gameInstallEpochMillis = this.gameInstallEpochMillis;
        String platformVersion = this.platformVersion;
        String gameVersion = this.gameVersion;
        String gameBuildNumber = this.gameBuildNumber;
        String accountId = this.accountId;
        StringBuilder builder = new StringBuilder();
        // Lists all six fields in declaration order, including the account id.
        builder.append("InstallInfo(gameInstallId=");
        builder.append(gameInstallId);
        builder.append(", gameInstallEpochMillis=");
        builder.append(gameInstallEpochMillis);
        builder.append(", platformVersion=").append(platformVersion).append(", gameVersion=").append(gameVersion);
        builder.append(", gameBuildNumber=").append(gameBuildNumber).append(", accountId=").append(accountId);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        int installIdHash = this.gameInstallId.hashCode();
        // Folds the fields with multiplier 31 in declaration order, giving ((((id*31 + time)*31 +
        // platform)*31 + game)*31 + build)*31 + account; int overflow wraps silently.
        int epochHash = ((installIdHash * 31 + Long.hashCode(this.gameInstallEpochMillis)) * 31);
        int combined = ((((((epochHash + (this.platformVersion == null ? 0 : this.platformVersion.hashCode())) * 31) + (this.gameVersion == null ? 0 : this.gameVersion.hashCode())) * 31) + (this.gameBuildNumber == null ? 0 : this.gameBuildNumber.hashCode())) * 31);
        int accountIdHash = this.accountId.hashCode();
        return combined + accountIdHash;
    }

    @Override
    public boolean equals(Object other) {
        // Compares the same six fields that hashCode uses, so equal instances always hash alike.
        if (this == other) {
            return true;
        } else if (!(other instanceof InstallInfo)) {
            return false;
        } else {
            String installId = this.gameInstallId;
            InstallInfo otherInfo = (InstallInfo)other;
            if (!Intrinsics.areEqual(installId, otherInfo.gameInstallId)) {
                return false;
            } else if (this.gameInstallEpochMillis != otherInfo.gameInstallEpochMillis) {
                return false;
            } else if (!Intrinsics.areEqual(this.platformVersion, otherInfo.platformVersion)) {
                return false;
            } else if (!Intrinsics.areEqual(this.gameVersion, otherInfo.gameVersion)) {
                return false;
            } else if (!Intrinsics.areEqual(this.gameBuildNumber, otherInfo.gameBuildNumber)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.accountId, otherInfo.accountId);
            }
        }
    }
}
