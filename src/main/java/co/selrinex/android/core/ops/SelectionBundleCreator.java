/*
 * Rebuilds a SelectionBundle through its Parcel constructor and allocates SelectionBundle arrays
 * of the requested size.
 */
package co.selrinex.android.core.ops;

import android.os.Parcel;
import android.os.Parcelable;

// Parcelable creator
final class SelectionBundleCreator implements Parcelable.Creator<SelectionBundle> {

    @Override
    public SelectionBundle createFromParcel(Parcel in) {
        return new SelectionBundle(in);
    }

    @Override
    public SelectionBundle[] newArray(int size) {
        return new SelectionBundle[size];
    }
}
