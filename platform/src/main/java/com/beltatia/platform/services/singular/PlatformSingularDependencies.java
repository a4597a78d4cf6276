/*
 * Bundles what the Singular service needs: context, identification, analytics, the SDK, a
 * key-value store, a start gate, and the Facebook and Firebase id sources. The primary constructor
 * replaces a null SDK with a SingularSdkAdapter bound to the given start gate, and a null store
 * with the preferences file named by SingularAttributionStores. The mask constructor supplies the
 * remaining defaults.
 */
package com.beltatia.platform.services.singular;

import android.content.Context;

import com.beltatia.platform.api.analytics.Analytics;
import com.beltatia.platform.api.identification.Identification;
import com.beltatia.platform.utilities.keyvaluestorage.KeyValueStorage;
import com.beltatia.platform.utilities.keyvaluestorage.SharedPreferencesStorage;

import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PlatformSingularDependencies {
    private final Analytics analytics;
    private final Context context;
    private final SingularFacebookIdSource facebookIdSource;
    private final SingularFirebaseIdSource firebaseIdSource;
    private final Identification identification;
    private final SingularSdk sdk;
    private final SingularStartGate startGate;
    private final KeyValueStorage store;

    public PlatformSingularDependencies(Context context, Identification identification, Analytics analytics, SingularSdk singularSdk, KeyValueStorage keyValueStorage, SingularStartGate singularStartGate, SingularFacebookIdSource singularFacebookIdSource, SingularFirebaseIdSource singularFirebaseIdSource) {
        this.context = context;
        this.identification = identification;
        this.analytics = analytics;
        this.startGate = singularStartGate;
        this.facebookIdSource = singularFacebookIdSource;
        this.firebaseIdSource = singularFirebaseIdSource;
        this.sdk = singularSdk != null ? singularSdk : new SingularSdkAdapter(singularStartGate);
        // This is the same file that SingularAttributionStores.makeStore opens, so data stored
        // through either is seen by both; the context is used directly here, not its application
        // context.
        this.store = keyValueStorage != null ? keyValueStorage : new SharedPreferencesStorage(Objects.requireNonNull(context.getSharedPreferences(SingularAttributionStores.PREFERENCES_NAME, Context.MODE_PRIVATE)));
    }

    public final Analytics getAnalytics() {
        return this.analytics;
    }

    public final Context getContext() {
        return this.context;
    }

    public final SingularFacebookIdSource getFacebookIdSource() {
        return this.facebookIdSource;
    }

    public final SingularFirebaseIdSource getFirebaseIdSource() {
        return this.firebaseIdSource;
    }

    public final Identification getIdentification() {
        return this.identification;
    }

    public final SingularSdk getSdk() {
        return this.sdk;
    }

    public final SingularStartGate getStartGate() {
        return this.startGate;
    }

    public final KeyValueStorage getStore() {
        return this.store;
    }

    // Uses defaults for the parameters flagged in the mask
    public PlatformSingularDependencies(Context context, Identification identification, Analytics analytics, SingularSdk singularSdk, KeyValueStorage keyValueStorage, SingularStartGate singularStartGate, SingularFacebookIdSource singularFacebookIdSource, SingularFirebaseIdSource singularFirebaseIdSource, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bits 8 and 16 pass null so that the primary constructor builds the SDK and the store.
        // Bit 32 takes the shared start gate, 64 a new Facebook adapter and 128 a Firebase adapter
        // with its own defaults. For example, mask 248 sets all five, keeping only context,
        // identification and analytics from the caller.
        this(context, identification, analytics, (i & 8) != 0 ? null : singularSdk, (i & 16) != 0 ? null : keyValueStorage, (i & 32) != 0 ? SingularStartGate.Companion.getShared() : singularStartGate, (i & 64) != 0 ? new SingularFacebookIdAdapter() : singularFacebookIdSource, (i & 128) != 0 ? new SingularFirebaseIdAdapter(null, null, 3, null) : singularFirebaseIdSource);
    }
}
