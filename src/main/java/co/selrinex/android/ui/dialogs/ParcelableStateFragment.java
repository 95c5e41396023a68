package co.selrinex.android.ui.dialogs;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Keeps one Parcelable, which may be null, across recreation under "object_key". The restored
 * value replaces anything set before c(Bundle) runs.
 */
public class ParcelableStateFragment extends androidx.fragment.app.e_2 {
    protected Parcelable stateValue = null;

    public void setStateValue(Parcelable parcelable) {
        this.stateValue = parcelable;
    }

    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        if (savedInstanceState != null) {
            this.stateValue = savedInstanceState.getParcelable("object_key");
        }
    }

    public void e(Bundle outState) {
        super.e(outState);
        outState.putParcelable("object_key", this.stateValue);
    }
}
