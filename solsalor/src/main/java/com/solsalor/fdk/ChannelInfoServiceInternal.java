package com.solsalor.fdk;

import android.content.Context;

/** The Flexion channel info service, loaded from the kit's dex by FlexionBridge. */
public interface ChannelInfoServiceInternal {
    ChannelInfo getCurrentChannelInfo(Context context);
}
