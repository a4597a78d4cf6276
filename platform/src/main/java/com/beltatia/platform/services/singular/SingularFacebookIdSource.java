/*
 * Supplies the Facebook application id and an anonymous id for a context; both may throw when the
 * package cannot be found.
 */
package com.beltatia.platform.services.singular;

import android.content.Context;
import android.content.pm.PackageManager;

public interface SingularFacebookIdSource {
    String anonymousId(Context context) throws PackageManager.NameNotFoundException;

    String applicationId(Context context) throws PackageManager.NameNotFoundException;
}
