/*
 * Rebuilds SelectionManager.SelectionOption objects from a Parcel as the CREATOR used when a saved
 * option list is restored from a Bundle.
 */
package co.selrinex.android.ui.selection;

import android.os.Parcel;
import android.os.Parcelable;

final class SelectionOptionCreator implements Parcelable.Creator<SelectionManager.SelectionOption> {
    @Override
    public SelectionManager.SelectionOption createFromParcel(Parcel source) {
        // Reads fields in the order writeToParcel wrote them: type ordinal, id, then position
        // hint.
        return new SelectionManager.SelectionOption(source);
    }

    @Override
    public SelectionManager.SelectionOption[] newArray(int size) {
        return new SelectionManager.SelectionOption[size];
    }
}
