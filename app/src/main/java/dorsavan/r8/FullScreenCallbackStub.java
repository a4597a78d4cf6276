/*
 * Turns incoming binder transactions into full-screen ad events for an optional callback. Code 1
 * means shown, 2 dismissed, 3 failed to show with an AdErrorParcel read from the data, 4
 * impression and 5 clicked. A handled code writes a no-exception reply and returns true; any other
 * code returns false and writes nothing. While no callback is set, every event is dropped.
 */
package dorsavan.r8;

import android.os.Parcel;

public final class FullScreenCallbackStub extends BinderStub implements IFullScreenCallback {
    /**
     * Set from outside after construction. Each handler reads it once into a local, so a change to
     * null between the check and the call cannot cause a NullPointerException.
     */
    public FullScreenCallback callback;

    public FullScreenCallbackStub(String descriptor) {
        super(descriptor);
    }

    @Override
    public final boolean dispatchTransaction(int what, Parcel data, Parcel reply) {
        if (what != 1) {
            if (what != 2) {
                if (what != 3) {
                    if (what != 4) {
                        if (what == 5) {
                            onClicked();
                        } else {
                            return false;
                        }
                    } else {
                        onImpression();
                    }
                } else {
                    AdErrorParcel error = (AdErrorParcel) ParcelHelper.readParcelable(data, AdErrorParcel.CREATOR);
                    ParcelHelper.enforceNoDataAvail(data);
                    onFailedToShow(error);
                }
            } else {
                onDismissed();
            }
        } else {
            onShown();
        }
        reply.writeNoException();
        return true;
    }

    @Override
    public final void onFailedToShow(AdErrorParcel error) {
        FullScreenCallback callback = this.callback;
        if (callback != null) {
            // The parcel is converted with toAdError before it reaches the callback.
            callback.onAdFailedToShowFullScreenContent(error.toAdError());
        }
    }

    @Override
    public final void onShown() {
        FullScreenCallback callback = this.callback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
    }

    @Override
    public final void onDismissed() {
        FullScreenCallback callback = this.callback;
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }

    @Override
    public final void onImpression() {
        FullScreenCallback callback = this.callback;
        if (callback != null) {
            callback.onAdImpression();
        }
    }

    @Override
    public final void onClicked() {
        FullScreenCallback callback = this.callback;
        if (callback != null) {
            callback.onAdClicked();
        }
    }
}
