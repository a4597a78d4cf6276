/*
 * Parcelable wrapper around a non-null PendingIntent, written as a single-field object so it can
 * be passed through a Parcel.
 */
package dorsavan.ads;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class IntentHolder extends SafeParcelableBase {
    @NonNull
    public static final Parcelable.Creator<IntentHolder> CREATOR = new ParcelableCreator(18);
    public final PendingIntent pendingIntent;

    public IntentHolder(PendingIntent pendingIntent) {
        // Rejecting null here means writeToParcel never has to write an absent intent.
        GamesErrors.checkNotNull(pendingIntent);
        this.pendingIntent = pendingIntent;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // beginObjectHeader returns a position that finishObjectHeader needs to close the block;
        // field 1 carries the intent with the caller's flags.
        int header = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeParcelable(parcel, 1, this.pendingIntent, i);
        ParcelWriter.finishObjectHeader(parcel, header);
    }
}
