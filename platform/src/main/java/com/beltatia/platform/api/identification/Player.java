package com.beltatia.platform.api.identification;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Represents a player's identity within the platform, including the
 * account identifier, the authentication token and any ban that is in place.
 *
 * @property accountId The unique account identifier of the player.
 * @property authenticationToken The token used to authenticate requests on behalf of the player.
 * @property bannedUntilEpochMillis The Epoch timestamp in milliseconds until which the player is banned.
 * @property banReason An optional explanation provided for the ban.
 */
public final class Player {

    private final String accountId;
    private final String authenticationToken;
    private final Long bannedUntilEpochMillis;
    private final String banReason;
    /**
     * Only name is mutable. It is left out of equals, hashCode and toString, so setName never
     * changes equality or the hash of a Player already stored in a hash-based collection.
     */
    private String name;

    /**
     * The unique account identifier of the player.
     */
    public final String getAccountId() {
        return this.accountId;
    }

    /**
     * The name of the player.
     */
    public final String getName$platform_release() {
        return this.name;
    }

    /**
     * The token used to authenticate requests on behalf of the player.
     */
    public final String getAuthenticationToken() {
        return this.authenticationToken;
    }

    /**
     * The Epoch timestamp in milliseconds until which the player is banned.
     */
    public final Long getBannedUntilEpochMillis() {
        return this.bannedUntilEpochMillis;
    }
    
    /**
     * An optional explanation provided for the ban.
     */
    public final String getBanReason() {
        return this.banReason;
    }

    /**
     * Instances built here always start with an empty name.
     */
    public Player(String accountId, String authenticationToken, Long bannedUntilEpochMillis, String banReason) {
        this(accountId, "", authenticationToken, bannedUntilEpochMillis, banReason);
    }

    /**
     * Creates a new Player instance.
     * @param accountId The unique account identifier of the player.
     * @param name The name of the player.
     * @param authenticationToken The token used to authenticate requests on behalf of the player.
     * @param bannedUntilEpochMillis The Epoch timestamp in milliseconds until which the player is banned.
     * @param banReason An optional explanation provided for the ban.
     */
    private Player(String accountId, String name, String authenticationToken, Long bannedUntilEpochMillis, String banReason) {
        super();
        // bannedUntilEpochMillis may be null, which hashCode maps to 0. The mask constructor uses
        // null as its default.
        accountId.getClass(); authenticationToken.getClass(); banReason.getClass();
        this.accountId = accountId;
        this.name = name;
        this.authenticationToken = authenticationToken;
        this.bannedUntilEpochMillis = bannedUntilEpochMillis;
        this.banReason = banReason;
    }

    public final void setName$platform_release(String name) {
        // Calling getClass on a null name throws NullPointerException, so this setter never stores
        // null.
        name.getClass();
        this.name = name;
    }

    @Override
    public String toString() {
        String accountId = this.accountId;
        String maskedToken = this.authenticationToken;
        // Any non-empty token prints as "***". An empty token prints as empty, so the output shows
        // only whether a token exists.
        maskedToken = maskedToken.length() == 0 ? maskedToken : "***";
        Long bannedUntil = this.bannedUntilEpochMillis;
        String reason = this.banReason;
        StringBuilder builder = new StringBuilder().append("Player(accountId=").append(accountId).append(", authenticationToken=").append(maskedToken).append(", bannedUntilEpochMillis=");
        builder.append((Object)bannedUntil);
        builder.append(", banReason=");
        builder.append(reason);
        builder.append(")");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        int accountIdHash = this.accountId.hashCode();
        int combined = ((accountIdHash * 31 + (this.authenticationToken == null ? 0 : this.authenticationToken.hashCode())) * 31);
        Long bannedUntil = this.bannedUntilEpochMillis;
        int bannedHash;
        if (bannedUntil != null) {
            bannedHash = bannedUntil.hashCode();
        } else {
            bannedHash = 0;
        }

        int result = combined + bannedHash;
        int banReasonHash = this.banReason.hashCode();
        return result * 31 + banReasonHash;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Player)) {
            return false;
        } else {
            String accountId = this.accountId;
            Player otherPlayer = (Player)other;
            if (!Intrinsics.areEqual(accountId, otherPlayer.accountId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.authenticationToken, otherPlayer.authenticationToken)) {
                return false;
            } else if (!Intrinsics.areEqual(this.bannedUntilEpochMillis, otherPlayer.bannedUntilEpochMillis)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.banReason, otherPlayer.banReason);
            }
        }
    }

    /**
     * Creates a new Player instance.
     * @param accountId The unique account identifier of the player.
     * @param authenticationToken The token used to authenticate requests on behalf of the player.
     * @param bannedUntilEpochMillis The Epoch timestamp in milliseconds until which the player is banned.
     * @param banReason An optional explanation provided for the ban.
     */
    public Player(String accountId, String authenticationToken, Long bannedUntilEpochMillis, String banReason, int mask, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4 and 8 pick the defaults "" for accountId, "" for the token, null for the
        // ban time and "" for banReason. For example, mask 6 keeps the given accountId and
        // banReason and uses an empty token with no ban time.
        this((mask & 1) != 0 ? "" : accountId, (mask & 2) != 0 ? "" : authenticationToken, (mask & 4) != 0 ? null : bannedUntilEpochMillis, (mask & 8) != 0 ? "" : banReason);
    }
}
