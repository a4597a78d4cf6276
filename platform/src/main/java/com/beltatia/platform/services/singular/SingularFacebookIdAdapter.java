package com.beltatia.platform.services.singular;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import com.facebook.appevents.q;

import dorsavan.ads.e22;
import dorsavan.ads.x30;

public final class SingularFacebookIdAdapter implements SingularFacebookIdSource {

    @Deprecated
    public static final String APPLICATION_ID_KEY = "com.facebook.sdk.ApplicationId";
    private static final Companion Companion = new Companion(null);
    @Deprecated
    public static final String MANIFEST_PREFIX = "fb";

    public static final class Companion {
        private Companion() {
        }

        public Companion(x30 defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public String anonymousId(Context context) throws PackageManager.NameNotFoundException {
        String applicationId = applicationId(context);
        if (applicationId == null || e22.d0(applicationId)) {
            return null;
        }
        return q.d(context);
    }

    @Override
    public String applicationId(Context context) throws PackageManager.NameNotFoundException {
        String applicationId = null;
        BaseBundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
        if (metaData != null) {
            String value = metaData.getString(APPLICATION_ID_KEY);
            if (value != null) {
                String trimmed = e22.w0(value).toString();
                if (trimmed != null) {
                    String removePrefix = e22.j0(trimmed, MANIFEST_PREFIX);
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
