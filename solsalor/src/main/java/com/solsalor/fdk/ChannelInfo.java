package com.solsalor.fdk;

import android.net.Uri;

/** The distribution channel the game was installed from. */
public interface ChannelInfo {
    String getChannelName();

    Uri getStorePageUri();
}
