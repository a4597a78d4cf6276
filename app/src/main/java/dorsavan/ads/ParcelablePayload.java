/*
 * Holds a config, a photo, an optional list of strings and a text value, and moves them through an
 * Android Parcel on top of the base class's own fields. The constructor reads fields in exactly
 * the order writeToParcel writes them, base fields first, so the two must change together.
 */
package dorsavan.ads;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class ParcelablePayload extends BaseParcelable {

    public static final Parcelable.Creator<ParcelablePayload> CREATOR = new ParcelableCreator(0);

    public final ConfigParcelable config;
    public final PhotoParcelable photo;
    public final List stringList;
    public final String text;

    public ParcelablePayload(Parcel parcel) {
        super(parcel);
        // Each nested parcelable is read with its own class's loader so the Parcel can instantiate
        // it.
        this.config = (ConfigParcelable) parcel.readParcelable(ConfigParcelable.class.getClassLoader());
        this.photo = (PhotoParcelable) parcel.readParcelable(PhotoParcelable.class.getClassLoader());
        ArrayList<String> arrayList = new ArrayList<>();
        parcel.readStringList(arrayList);
        // An empty list and a list written as null both come back as null, since a null write
        // makes readStringList add nothing.
        this.stringList = arrayList.isEmpty() ? null : CollectionUtils.toList(arrayList);
        this.text = parcel.readString();
    }

    @Override
    public final int describeContents() {
        // 0 means the flattened data holds no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // getClass() throws NullPointerException for a null parcel before anything is written.
        parcel.getClass();
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(this.config, 0);
        parcel.writeParcelable(this.photo, 0);
        List list = this.stringList;
        // A null list is written as a null string list, which the constructor reads back as null.
        parcel.writeStringList(list == null ? null : CollectionUtils.toList((Iterable) list));
        parcel.writeString(this.text);
    }
}
