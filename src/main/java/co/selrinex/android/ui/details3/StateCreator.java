/*
 * Parcelable.Creator that rebuilds MainPanesController.BackStackEntry objects from a Parcel
 * through the entry's Parcel constructor, and allocates typed arrays of them for Android's
 * parceling.
 */
package co.selrinex.android.ui.details3;

import android.os.Parcel;
import android.os.Parcelable;

final class StateCreator implements Parcelable.Creator<MainPanesController.BackStackEntry> {
    @Override
    public MainPanesController.BackStackEntry createFromParcel(Parcel parcel) {
        return new MainPanesController.BackStackEntry(parcel);
    }

    @Override
    public MainPanesController.BackStackEntry[] newArray(int size) {
        return new MainPanesController.BackStackEntry[size];
    }
}
