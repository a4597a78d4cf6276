package com.beltatia.platform_unity.platform;

import android.content.Context;
import android.util.Log;

import com.beltatia.platform.PlatformIdentification;

import kotlin.text.StringsKt;

/**
 * Reads of the legacy identity sources. Lookup failures are logged and
 * answer empty values.
 */
public final class LegacySourceReads {

    /**
     * Logs under the migration bridge's tag rather than this class's name.
     */
    private static final String TAG = "PlatformMigrationUnityBridge";

    public static final LegacySourceReads INSTANCE = new LegacySourceReads();

    private LegacySourceReads() {
    }

    /**
     * The Platform device id, or an empty string if it cannot be read.
     */
    public String deviceId(Context context) {
        try {
            return PlatformIdentification.getPlatformDeviceId(context);
        } catch (Exception exception) {
            Log.e(TAG, "Failed to read the Platform device id.", exception);
            // Empty string rather than null, so callers always receive a non-null id.
            return "";
        }
    }

    /**
     * The legacy analytics install identity. The first-install id and timestamp
     * are kept only when both are present; the install id is read only when an
     * environment is given. The build number is always included.
     */
    public LegacyAnalyticsIdentity analyticsIdentity(Context context, String environment) {
        try {
            String firstInstallId = PlatformIdentification.getLegacyFirstInstallId(context);
            long firstInstallTime = PlatformIdentification.getLegacyFirstInstallTimestamp(context);
            // Either half missing clears both, so a timestamp is never reported without its id.
            // For example, id "abc" with time 0 becomes "" and 0.
            if (firstInstallTime == 0 || StringsKt.isBlank(firstInstallId)) {
                firstInstallTime = 0;
                firstInstallId = "";
            }
            String installId = "";
            // A null or blank environment skips the lookup. A blank lookup result also leaves
            // installId as "".
            if (environment != null && !StringsKt.isBlank(environment)) {
                String legacyInstallId = PlatformIdentification.getLegacyInstallId(context, environment);
                if (!StringsKt.isBlank(legacyInstallId)) {
                    installId = legacyInstallId;
                }
            }
            // On this path the id fields are empty strings, never null; the failure path below
            // answers the defaults.
            return new LegacyAnalyticsIdentity(
                    "",
                    0L,
                    firstInstallId,
                    firstInstallTime,
                    installId,
                    0L,
                    PlatformIdentification.getBuildNumber(context));
        } catch (Exception exception) {
            Log.e(TAG, "Failed to read the legacy analytics identity; answering an empty batch.", exception);
            return new LegacyAnalyticsIdentity("", 0L, "", 0L, "", 0L, "");
        }
    }
}
