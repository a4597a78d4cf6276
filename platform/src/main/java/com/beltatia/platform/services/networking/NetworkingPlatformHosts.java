/*
 * Keeps the platform's service host names and its platform header names as string constants, and
 * groups them into two sets that are built once when the class loads. Callers reach those sets
 * through the single INSTANCE: getHosts() tells which hosts count as platform hosts, and
 * getProtectedHeaderNames() tells which header names are reserved. The host set holds 21 of the 24
 * host constants.
 */
package com.beltatia.platform.services.networking;

import java.util.Set;

import kotlin.collections.SetsKt;

/**
 * Holds the platform service hosts and the header names the platform sets on requests.
 */
public final class NetworkingPlatformHosts {
    /**
     * Each constant is a static final String initialised with a literal, so Java copies the value
     * into every class that uses it. A changed value only reaches those classes once they are
     * recompiled.
     */
    public static final String ANALYTICS_HOST = "metrics.platform.example";
    public static final String AUDIENCE_HOST = "audience.platform.example";
    public static final String AUTHENTICATION_HOST = "login.platform.example";
    public static final String BUNDLE_ID_HEADER = "Wildlife-Platform-Bundle-Id";
    public static final String CAMPAIGN_ATTRIBUTION_HOST = "install-source.platform.example";
    public static final String CHAT_AUTH_HOST = "messaging-login.platform.example";
    public static final String CHAT_BROKER_HOST = "messaging-broker.platform.example";
    public static final String CHAT_HISTORY_HOST = "messaging-archive.platform.example";
    public static final String CLANS_HOST = "guilds.platform.example";
    public static final String CLAN_RECOMMENDATION_HOST = "guild-suggestions.platform.example";
    public static final String CLOUD_SAVE_HOST = "progress-backup.platform.example";
    public static final String CONFIGURATION_HOST = "remote-settings.platform.example";
    public static final String DEEP_LINK_HOST = "redirects.platform.example";
    public static final String FRIENDS_HOST = "social-graph.platform.example";
    public static final String LEADERBOARDS_HOST = "rankings.platform.example";
    public static final String MAILBOX_HOST = "inbox.platform.example";
    public static final String PLAYER_ID_HEADER = "Wildlife-Platform-Player-Id";
    public static final String PLAYER_JOURNEY_HOST = "progression-tracking.platform.example";
    public static final String PLAYER_TOKEN_HEADER = "Wildlife-Platform-Player-Token";
    public static final String PLAYTEST_HOST = "beta-testing.platform.example";
    public static final String PUSH_API_HOST = "notifications.platform.example";
    public static final String RECEIPTS_STORAGE_HOST = "purchase-records.platform.example";
    public static final String RECEIPTS_STORAGE_PAYLOAD_API_HOST = "purchase-records-data.platform.example";
    public static final String RUNTIME_PLATFORM_HEADER = "Wildlife-Platform-Runtime-Platform";
    public static final String SDK_VERSION_HEADER = "Wildlife-Platform-SDK-Version";
    public static final String STORE_HOST = "shop.platform.example";
    public static final String TELEMETRY_HOST = "observability.platform.example";
    public static final String TENANT_ID_HEADER = "Wildlife-Platform-Tenant-Id";
    public static final String USER_REPORT_HOST = "moderation.platform.example";
    public static final String WALLET_HOST = "currency.platform.example";
    /**
     * INSTANCE is created before the two sets below are assigned. That order is harmless because
     * the private constructor reads no state.
     */
    public static final NetworkingPlatformHosts INSTANCE = new NetworkingPlatformHosts();
    /**
     * The analytics, telemetry and clan recommendation hosts are left out of this set, so
     * getHosts() never returns them.
     */
    private static final Set<String> hosts = SetsKt.setOf(AUDIENCE_HOST, AUTHENTICATION_HOST, CHAT_AUTH_HOST, CHAT_BROKER_HOST, CHAT_HISTORY_HOST, CLANS_HOST, CLOUD_SAVE_HOST, CONFIGURATION_HOST, DEEP_LINK_HOST, FRIENDS_HOST, LEADERBOARDS_HOST, MAILBOX_HOST, CAMPAIGN_ATTRIBUTION_HOST, PLAYER_JOURNEY_HOST, PLAYTEST_HOST, PUSH_API_HOST, RECEIPTS_STORAGE_HOST, RECEIPTS_STORAGE_PAYLOAD_API_HOST, STORE_HOST, USER_REPORT_HOST, WALLET_HOST);
    /**
     * All six header names declared above, and only these, count as protected.
     */
    private static final Set<String> protectedHeaderNames = SetsKt.setOf(BUNDLE_ID_HEADER, PLAYER_TOKEN_HEADER, PLAYER_ID_HEADER, RUNTIME_PLATFORM_HEADER, SDK_VERSION_HEADER, TENANT_ID_HEADER);

    private NetworkingPlatformHosts() {
    }

    /**
     * Returns the shared set itself on every call, not a copy. Membership uses String.equals, so a
     * host only matches with the exact spelling and case of its constant.
     */
    public final Set<String> getHosts() {
        return hosts;
    }

    /**
     * Returns the same shared set on every call. Matching is exact and case-sensitive:
     * "Wildlife-Platform-Player-Id" is found, but an all-lowercase form of that name is not.
     */
    public final Set<String> getProtectedHeaderNames() {
        return protectedHeaderNames;
    }
}
