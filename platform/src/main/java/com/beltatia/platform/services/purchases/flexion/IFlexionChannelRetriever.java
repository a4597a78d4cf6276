/*
 * Looks up a store provider name and a store URL for a given Context.
 */
package com.beltatia.platform.services.purchases.flexion;

import android.content.Context;

import com.solsalor.fdk.slho;

public interface IFlexionChannelRetriever {
    String getStoreProvider(Context context);

    String getStoreUrl(Context context) throws slho;
}
