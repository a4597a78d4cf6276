/*
 * Queued measurement action run against the app's measurement service. Kind 0 sets a user
 * property, and kind 1 fetches user properties into a receiver. Any other kind logs an event
 * carrying a Bundle. Calls that need a time use the timestamp inherited from MeasurementRunnable.
 */
package dorsavan.ads;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzff;

public final class MeasurementTask extends MeasurementRunnable {
    public final int kind;
    public final boolean max;
    public final String key;
    public final String origin;
    /**
     * Holds a property value, a BundleReceiver or a Bundle, according to kind; execute and
     * onFailure cast it to match, so a mismatched kind raises ClassCastException.
     */
    public final Object value;
    public final zzff app;

    public MeasurementTask(zzff app, String key, String origin, Object value, boolean max, int i) {
        super(app, true);
        this.kind = i;
        this.key = key;
        this.origin = origin;
        this.value = value;
        this.max = max;
        this.app = app;
    }

    /**
     * This constructor always fixes kind 1, so the receiver is both the stored value and the
     * target for results.
     */
    public MeasurementTask(zzff app, String key, String origin, boolean max, BundleReceiver receiver) {
        super(app, true);
        this.kind = 1;
        this.key = key;
        this.origin = origin;
        this.max = max;
        this.value = receiver;
        this.app = app;
    }

    @Override
    public final void execute() {
        switch (this.kind) {
            case 0: {
                MeasurementService service = this.app.h;
                // The service must be present; checkNotNull guards it before any call is made.
                GamesErrors.checkNotNull(service);
                Object value = this.value;
                service.setUserProperty(this.key, this.origin, new ValueWrapper(value), this.max, this.timestamp);
                return;
            }
            case 1: {
                MeasurementService service = this.app.h;
                GamesErrors.checkNotNull(service);
                service.getUserProperties(this.key, this.origin, this.max, (BundleReceiver) this.value);
                return;
            }
            default: {
                long timestamp = this.timestamp;
                MeasurementService service = this.app.h;
                GamesErrors.checkNotNull(service);
                // Event logging passes true for the extra flag and forwards the inherited
                // timestamp.
                service.logEvent(this.key, this.origin, (Bundle) this.value, this.max, true, timestamp);
                return;
            }
        }
    }

    /**
     * Only the fetch kind reacts to failure, handing its receiver a null result so it is not left
     * without an answer; other kinds return silently.
     */
    @Override
    public void onFailure() {
        switch (this.kind) {
            case 1:
                ((BundleReceiver) this.value).onResult(null);
                return;
            default:
                return;
        }
    }
}
