package com.beltatia.platform.services.singular;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import dorsavan.ads.jj0;
import dorsavan.ads.lz0;

// Reports whether any Firebase app has been started for the context
final class FirebaseStartedCheck extends lz0 implements jj0 {
    public static final FirebaseStartedCheck INSTANCE = new FirebaseStartedCheck();

    public FirebaseStartedCheck() {
        super(1);
    }

    public final Boolean invoke(Context context) {
        return Boolean.valueOf(!FirebaseApp.getApps(context).isEmpty());
    }

    @Override
    public Object invoke(Object argument) {
        return invoke((Context) argument);
    }
}
