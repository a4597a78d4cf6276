package com.beltatia.platform.services.singular;

import android.content.Context;

import dorsavan.ads.jj0;

public interface SingularFirebaseIdSource {
    void appInstanceId(Context context, jj0 callback);
}
