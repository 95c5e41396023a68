/*
 * Rebuilds ItemState objects from parcels through ItemState's package-private constructor, which
 * is why it sits in the same package.
 */
package co.selrinex.android.ui;

import android.os.Parcel;
import android.os.Parcelable;

final class ItemStateCreator implements Parcelable.Creator<ItemState> {

    @Override
    public ItemState createFromParcel(Parcel in) {
        return new ItemState(in);
    }

    @Override
    public ItemState[] newArray(int size) {
        return new ItemState[size];
    }
}
