// Stand-in for the Flexion channel info service that FlexionBridge loads from the kit's
// flexion.dex (not in this build). Not the real service: it names the test channel, whose
// receipts the purchases code treats as sandbox ones.
package com.solsalor.fdk;

import android.content.Context;
import android.net.Uri;

public class FDKTestChannelInfoService implements ChannelInfoServiceInternal {
    public static final String CHANNEL_NAME = "test_mode";

    @Override
    public ChannelInfo getCurrentChannelInfo(Context context) {
        final Uri storePage = Uri.parse("https://store.flexion.example/app/" + context.getPackageName());
        return new ChannelInfo() {
            @Override
            public String getChannelName() {
                return CHANNEL_NAME;
            }

            @Override
            public Uri getStorePageUri() {
                return storePage;
            }
        };
    }
}
