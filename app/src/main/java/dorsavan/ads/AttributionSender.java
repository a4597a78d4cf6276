/*
 * Handles ad events by sending each attribution event's ad query string to the analytics logger
 * under the event name "_aq"; ready events are ignored.
 */
package dorsavan.ads;

import android.content.Context;
import android.text.TextUtils;

public final class AttributionSender implements AdEventListener {
    public final Context context;
    public final AnalyticsLogger eventSender;

    public AttributionSender(Context context, AnalyticsLogger eventSender) {
        this.context = context;
        this.eventSender = eventSender;
    }

    @Override // dorsavan.ads.AdEventListener
    public final void onReady(ReadyInfo participant) {
    }

    @Override // dorsavan.ads.AdEventListener
    public final void onAttributionEvent(AttributionEvent attribution) {
        // TextUtils.isEmpty is true for both null and "", so attribution events without a query
        // log nothing.
        String aq = ((AttributionDetails) attribution.response.details).adQuery;
        if (!TextUtils.isEmpty(aq)) {
            // Briefly takes the logger's lock when the flag is set and the logger is usable
            if ((Boolean) SettingsRegistry.current.flags.get(SettingFlags.eventLockFlag) && this.eventSender.isEnabled(this.context) && AnalyticsLogger.isSupported(this.context)) {
                synchronized (this.eventSender.lock) {
                }
            }
            // Logged whenever the query is non-empty, whether or not the lock step above ran.
            this.eventSender.logEvent(this.context, "_aq", aq, null);
        }
    }
}
