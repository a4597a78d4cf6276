/*
 * Immutable snapshot of the identifiers and install facts the analytics engine needs, built
 * through Companion.from. from reads an Identification once, adds the prefix to the app id where
 * needed and turns the first-install time into a day string. It then passes everything to the
 * private constructor through the marker overload, and the getters return those values unchanged.
 */
package com.beltatia.platform.services.analytics;

import com.beltatia.platform.api.identification.Identification;
import com.beltatia.platform.api.identification.InstallInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AnalyticsEngineConfiguration {
    private static final String TOPAZ_APP_ID_PREFIX = "android-";

    public static final Companion Companion = new Companion(null);

    private final String accountId;

    private final String currentInstallId;

    private final boolean isDebug;

    private final boolean isReinstall;

    private final String firstInstallBuildNumber;

    private final String firstInstallDay;

    private final String firstInstallId;

    private final String firstInstallVersion;

    private final String topazAppId;

    private AnalyticsEngineConfiguration(String topazAppId, String accountId, String firstInstallId, String firstInstallDay, String firstInstallVersion, String firstInstallBuildNumber, String currentInstallId, boolean isReinstall, boolean isDebug) {
        this.topazAppId = topazAppId;
        this.accountId = accountId;
        this.firstInstallId = firstInstallId;
        this.firstInstallDay = firstInstallDay;
        this.firstInstallVersion = firstInstallVersion;
        this.firstInstallBuildNumber = firstInstallBuildNumber;
        this.currentInstallId = currentInstallId;
        this.isReinstall = isReinstall;
        this.isDebug = isDebug;
    }

    /**
     * Delegates straight to the private constructor; the marker is not read, and from passes null
     * for it.
     */
    public AnalyticsEngineConfiguration(String topazAppId, String accountId, String firstInstallId, String firstInstallDay, String firstInstallVersion, String firstInstallBuildNumber, String currentInstallId, boolean isReinstall, boolean isDebug, DefaultConstructorMarker marker) {
        this(topazAppId, accountId, firstInstallId, firstInstallDay, firstInstallVersion, firstInstallBuildNumber, currentInstallId, isReinstall, isDebug);
    }

    public final String getAccountId() {
        return this.accountId;
    }

    public final String getCurrentInstallId() {
        return this.currentInstallId;
    }

    public final String getFirstInstallBuildNumber() {
        return this.firstInstallBuildNumber;
    }

    public final String getFirstInstallDay() {
        return this.firstInstallDay;
    }

    public final String getFirstInstallId() {
        return this.firstInstallId;
    }

    public final String getFirstInstallVersion() {
        return this.firstInstallVersion;
    }

    public final String getTopazAppId() {
        return this.topazAppId;
    }

    public final boolean isDebug() {
        return this.isDebug;
    }

    public final boolean isReinstall() {
        return this.isReinstall;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
         * calls. Locale.US keeps the yyyy-MM-dd output in ASCII digits whatever the device locale.
         */
        private final String installDay(Date date) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleTimeZone simpleTimeZone = new SimpleTimeZone(2, "UTC");
            simpleDateFormat.setTimeZone(simpleTimeZone);
            String formatted = simpleDateFormat.format(date);
            Intrinsics.checkNotNullExpressionValue(formatted, "");
            return formatted;
        }

        /**
         * Example: "game" becomes "android-game" and "android-game" is kept; the check is
         * case-sensitive, so "Android-game" becomes "android-Android-game".
         */
        private final String prefixedTopazAppId(String appId) {
            return StringsKt.startsWith(appId, AnalyticsEngineConfiguration.TOPAZ_APP_ID_PREFIX, false) ? appId : ("android-" + appId);
        }

        public final AnalyticsEngineConfiguration from(Identification identification, String topazAppId, boolean isDebug) {
            Intrinsics.checkNotNullParameter(identification, "");
            Intrinsics.checkNotNullParameter(topazAppId, "");
            InstallInfo installInfo = identification.getFirstInstall();
            // An empty app id falls back to the project id from identification, which then gets
            // the prefix like any other id.
            if (topazAppId.length() == 0)
                topazAppId = identification.getProjectId();
            String prefixedAppId = prefixedTopazAppId(topazAppId);
            // Each value is read once here, so the returned configuration holds what
            // identification reported at this moment.
            String accountId = identification.getPlayer().getAccountId();
            String deviceId = identification.getDeviceId();
            // Only the day of the first install is kept; the time of day is dropped.
            String firstInstallDay = installDay(new Date(installInfo.getGameInstallEpochMillis()));
            String gameVersion = installInfo.getGameVersion();
            String gameBuildNumber = installInfo.getGameBuildNumber();
            String currentInstallId = identification.getCurrentInstall().getGameInstallId();
            boolean reinstall = identification.isReinstall();
            // The device id is passed in the firstInstallId position, so getFirstInstallId returns
            // the device id.
            return new AnalyticsEngineConfiguration(prefixedAppId, accountId, deviceId, firstInstallDay, gameVersion, gameBuildNumber, currentInstallId, reinstall, isDebug, null);
        }
    }
}
