/*
 * Reads the current store channel's name and store page address from the FLX channel info for a
 * given context. Both methods throw NullPointerException if the context or the returned value is
 * null, and getStoreUrl passes on the declared slho exception.
 */
package com.beltatia.platform.services.purchases.flexion;

import android.content.Context;

import com.solsalor.fdk.FLX;
import com.solsalor.fdk.slho;

public final class FlexionChannelRetriever implements IFlexionChannelRetriever {
    @Override
    public String getStoreProvider(Context context) {
        context.getClass();
        String channelName = FLX.getCurrentChannelInfo(context).getChannelName();
        channelName.getClass();
        return channelName;
    }

    @Override
    public String getStoreUrl(Context context) throws slho {
        context.getClass();
        String uri = FLX.getCurrentChannelInfo(context).getStorePageUri().toString();
        uri.getClass();
        return uri;
    }
}
