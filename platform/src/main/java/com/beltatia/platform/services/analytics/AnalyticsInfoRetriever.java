/*
 * Static pass-through for legacy values: activation date, advertising id, first-install id,
 * first-run flag and last-access date, each got by delegating to LegacyTopazInfoRetriever. The
 * methods are static, so callers need no INSTANCE; those taking a Context forward it unchanged,
 * while getLegacyAdvertisingId takes none.
 */
package com.beltatia.platform.services.analytics;

import android.content.Context;

import com.beltatia.platform.services.analytics.topaz.LegacyTopazInfoRetriever;

public final class AnalyticsInfoRetriever {
    public static final AnalyticsInfoRetriever INSTANCE = new AnalyticsInfoRetriever();

    private AnalyticsInfoRetriever() {
    }

    public static final String getLegacyActivationDate(Context context) {
        String activationDate = LegacyTopazInfoRetriever.getActivationDate(context);
        return activationDate;
    }

    public static final String getLegacyAdvertisingId() {
        return LegacyTopazInfoRetriever.getLegacyAdvertisingId();
    }

    public static final String getLegacyFirstInstallId(Context context) {
        String firstInstallId = LegacyTopazInfoRetriever.getLegacyFirstInstallId(context);
        return firstInstallId;
    }

    public static final boolean getLegacyIsFirstRun(Context context) {
        return LegacyTopazInfoRetriever.legacyIsFirstRun(context);
    }

    public static final String getLegacyLastAccessDate(Context context) {
        String lastAccessDate = LegacyTopazInfoRetriever.getLastAccessDate(context);
        return lastAccessDate;
    }
}
