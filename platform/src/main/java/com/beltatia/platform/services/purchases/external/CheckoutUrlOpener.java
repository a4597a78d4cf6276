/*
 * Declares a single hook that opens a checkout URL from an Activity.
 */
package com.beltatia.platform.services.purchases.external;

import android.app.Activity;

public interface CheckoutUrlOpener {
    void open(Activity activity, String str);
}
