/*
 * A no-argument Kotlin function object holding a Context. Each invoke asks the ServiceLocator from
 * ServiceLocator.d.a(context) for its FilePreferences service.
 */
package com.vungle.ads.internal.task;

import android.content.Context;

import com.vungle.ads.internal.ServiceLocator;
import com.vungle.ads.internal.persistence.FilePreferences;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class b extends Lambda implements Function0 {

    public final Context a;

    public b(Context context) {
        super(0);
        this.a = context;
    }

    @Override
    public final Object invoke() {
        // The lookup happens at invoke time, not at construction.
        return ServiceLocator.d.a(this.a).getService(FilePreferences.class);
    }
}
