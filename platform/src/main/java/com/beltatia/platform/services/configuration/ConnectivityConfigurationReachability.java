/*
 * Reports whether the device has a network that claims internet access, by asking Android's
 * ConnectivityManager for the active network and then for its capabilities. Each call takes a
 * fresh snapshot with no caching or callbacks, and the stored Context is used only to look up the
 * system service.
 */
package com.beltatia.platform.services.configuration;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class ConnectivityConfigurationReachability implements ConfigurationReachability {
    private final Context context;

    public ConnectivityConfigurationReachability(Context context) {
        this.context = context;
    }

    @Override // com.beltatia.platform.services.configuration.ConfigurationReachability
    public boolean isNetworkReachable() {
        // A null result or an object of another type both fail the instanceof check below and
        // leave the manager null.
        Object systemService = this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager connectivityManager = null;
        if (systemService instanceof ConnectivityManager) {
            connectivityManager = (ConnectivityManager) systemService;
        }
        // Without a ConnectivityManager the check never reports offline.
        if (connectivityManager == null) {
            return true;
        }
        Network activeNetwork = connectivityManager.getActiveNetwork();
        // With no active network there is nothing to query, so the device counts as offline.
        if (activeNetwork == null) {
            return false;
        }
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        // The capabilities can be null if the network is no longer known, and that also counts as
        // offline.
        if (networkCapabilities == null) {
            return false;
        }
        // The network claims internet access; that access has not been validated.
        return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
