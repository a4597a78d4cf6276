/*
 * Reads the Facebook application id from the app's manifest meta-data and, when one is configured,
 * returns a random id kept for the install. anonymousId calls applicationId first and reads or
 * creates the stored id only after that, so an app without a Facebook id never writes it.
 */
package com.beltatia.platform.services.singular;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import android.content.SharedPreferences;

import java.util.UUID;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class SingularFacebookIdAdapter implements SingularFacebookIdSource {

    @Deprecated
    public static final String APPLICATION_ID_KEY = "com.facebook.sdk.ApplicationId";
    private static final Companion Companion = new Companion(null);
    @Deprecated
    public static final String MANIFEST_PREFIX = "fb";

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public String anonymousId(Context context) throws PackageManager.NameNotFoundException {
        String applicationId = applicationId(context);
        if (applicationId == null || StringsKt.isBlank(applicationId)) {
            return null;
        }
        return anonymousAppDeviceId(context);
    }

    // The app-device id that Facebook app events report: one random id kept per install.
    private static String anonymousAppDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.beltatia.platform.singular.facebook", Context.MODE_PRIVATE);
        String id = preferences.getString("anonymousAppDeviceId", null);
        // Generated once and saved with apply, which writes in the background; later calls read
        // the saved value back and return the same id.
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("anonymousAppDeviceId", id).apply();
        }
        return id;
    }

    @Override
    public String applicationId(Context context) throws PackageManager.NameNotFoundException {
        String applicationId = null;
        // metaData is null when the package info carries no meta-data bundle, and in that case no
        // id is returned.
        BaseBundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
        if (metaData != null) {
            // getString yields null when the key is missing or when the value is not a string.
            String value = metaData.getString(APPLICATION_ID_KEY);
            if (value != null) {
                String trimmed = StringsKt.trim((CharSequence) value).toString();
                if (trimmed != null) {
                    // For example, fb1234 becomes 1234, and a value without the prefix is kept as
                    // it is. A value of fb alone leaves an empty string, which is turned into
                    // null.
                    String removePrefix = StringsKt.removePrefix(trimmed, MANIFEST_PREFIX);
                    if (removePrefix.length() <= 0) {
                        removePrefix = null;
                    }
                    applicationId = removePrefix;
                }
            }
            if (applicationId == null) {
                return null;
            }
            return applicationId;
        }
        return null;
    }
}
