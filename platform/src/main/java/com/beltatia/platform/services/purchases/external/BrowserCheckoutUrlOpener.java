/*
 * Opens a checkout URL by starting a VIEW intent from the given activity. The launch is posted to
 * a handler, which by default is bound to the main looper. Launch failures are logged and never
 * reach the caller.
 */
package com.beltatia.platform.services.purchases.external;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.eldatec.libs.core.Logger;
import kotlin.jvm.internal.DefaultConstructorMarker;


public final class BrowserCheckoutUrlOpener implements CheckoutUrlOpener {

    private final Handler mainThread;

    public BrowserCheckoutUrlOpener(Handler handler) {
        this.mainThread = handler;
    }

    // Fills in the main-thread handler when bit 1 of the mask is set.
    public BrowserCheckoutUrlOpener(Handler handler, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new Handler(Looper.getMainLooper()) : handler);
    }

    /**
     * Mask 1 makes the delegating constructor create the main-looper handler.
     */
    public BrowserCheckoutUrlOpener() {
        this(null, 1, null);
    }

    @Override
    public void open(Activity activity, String url) {
        // Posting means open returns before the activity starts, so the caller gets no result or
        // error.
        this.mainThread.post(() -> open$lambda$0(activity, url, this));
    }

    private static final void open$lambda$0(Activity activity, String url, BrowserCheckoutUrlOpener opener) {
        try {
            // startActivity throws ActivityNotFoundException when no app handles the URL; that
            // case is caught and logged.
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (Exception e) {
            Logger.warn(opener, "Failed to open the checkout page.", e);
        }
    }
}
