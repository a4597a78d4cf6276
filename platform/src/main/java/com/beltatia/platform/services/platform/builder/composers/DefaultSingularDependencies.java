/*
 * Serves as SingularComposer's default dependency factory, as a three-argument function object.
 * The typed invoke builds PlatformSingularDependencies from the context, identification and
 * analytics alone, passing null for the five other parameters along with fixed trailing arguments.
 */
package com.beltatia.platform.services.platform.builder.composers;

import android.content.Context;

import com.beltatia.platform.api.analytics.Analytics;
import com.beltatia.platform.api.identification.Identification;
import com.beltatia.platform.services.singular.PlatformSingularDependencies;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function3;

/**
 * Default factory for the dependencies of the Singular service.
 */
final class DefaultSingularDependencies extends Lambda implements Function3 {
    public static final DefaultSingularDependencies INSTANCE = new DefaultSingularDependencies();

    public DefaultSingularDependencies() {
        super(3);
    }

    public final PlatformSingularDependencies invoke(Context context, Identification identification, Analytics analytics) {
        return new PlatformSingularDependencies(context, identification, analytics, null, null, null, null, null, 248, null);
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        // Untyped bridge: it casts each argument, so an argument of the wrong type throws
        // ClassCastException.
        return invoke((Context) obj, (Identification) obj2, (Analytics) obj3);
    }
}
