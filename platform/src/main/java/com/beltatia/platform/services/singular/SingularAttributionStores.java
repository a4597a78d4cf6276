/*
 * Names the preferences file that holds Singular attribution data and opens it as a
 * KeyValueStorage.
 */
package com.beltatia.platform.services.singular;

import android.content.Context;

import com.beltatia.platform.api.PlatformBindingApi;
import com.beltatia.platform.utilities.keyvaluestorage.KeyValueStorage;
import com.beltatia.platform.utilities.keyvaluestorage.SharedPreferencesStorage;

import java.util.Objects;

@PlatformBindingApi
public final class SingularAttributionStores {
    public static final String PREFERENCES_NAME = "com.beltatia.platform.singular";
    public static final String RAW_DATA_KEY = "SINGULAR_ATTRIBUTION_RAW_DATA";
    public static final SingularAttributionStores INSTANCE = new SingularAttributionStores();

    private SingularAttributionStores() {
    }

    /**
     * Each call wraps a new SharedPreferencesStorage around the same private file that
     * PlatformSingularDependencies uses by default, so all such stores see the same entries.
     */
    public final KeyValueStorage makeStore(Context context) {
        return new SharedPreferencesStorage(Objects.requireNonNull(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)));
    }
}
