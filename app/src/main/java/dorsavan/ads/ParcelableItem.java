/*
 * Parcelable pair of a name and a count; writeToParcel writes the name and then the count, and
 * CREATOR must read them back in that order.
 */
package dorsavan.ads;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableItem implements Parcelable {
    public static final Parcelable.Creator<ParcelableItem> CREATOR = new IndexedParcelCreator(6);
    public String name;
    public int count;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(this.name);
        out.writeInt(this.count);
    }

    public ParcelableItem(String name, int count) {
        this.name = name;
        this.count = count;
    }

    /**
     * Leaves name null and count 0.
     */
    public ParcelableItem() {}
}
