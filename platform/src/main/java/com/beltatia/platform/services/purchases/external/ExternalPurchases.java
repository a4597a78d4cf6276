/*
 * Routes external-store purchases and deep links to per-store checkout handlers held in one map. A
 * store counts as enabled only when the map has an entry for it, and a buy is forwarded to that
 * entry. A deep link is parsed once and offered to each handler until one accepts it.
 */
package com.beltatia.platform.services.purchases.external;

import android.app.Activity;
import android.net.Uri;

import com.eldatec.libs.core.Logger;

import java.util.Map;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.collections.MapsKt;


public final class ExternalPurchases {

    public static final Companion Companion = new Companion(null);
    /**
     * Holds no stores, so every store is disabled and every buy does nothing.
     */
    public static final ExternalPurchases NONE = new ExternalPurchases(MapsKt.emptyMap());

    private final Map<ExternalStore, ExternalCheckoutStore> stores;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ExternalPurchases getNONE() {
            return ExternalPurchases.NONE;
        }

        private Companion() {
        }
    }

    public ExternalPurchases(Map<ExternalStore, ExternalCheckoutStore> stores) {
        this.stores = stores;
    }

    public final boolean isEnabled$platform_release(ExternalStore store) {
        return stores.containsKey(store);
    }

    public final void buy$platform_release(ExternalStore store, ExternalBuyRequest request, Activity activity) {
        ExternalCheckoutStore checkoutStore = stores.get(store);
        if (checkoutStore != null) {
            checkoutStore.buy(request, activity);
        }
    }

    public final void onDeepLink(String deepLink) {
        // An empty link returns before parsing, and a null link throws here.
        if (deepLink.length() == 0) return;
        
        Uri uri;
        try {
            uri = Uri.parse(deepLink);
        } catch (Exception e) {
            Logger.warn(this, "Failed to read the deep link.", e);
            return;
        }
        
        // Stores are tried in the map's iteration order, and the first to return true stops the
        // loop, so later stores never see the link.
        for (ExternalCheckoutStore store : stores.values()) {
            if (store.onDeepLink(uri)) {
                break;
            }
        }
    }
}
