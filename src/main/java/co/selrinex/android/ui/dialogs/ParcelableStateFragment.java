/*
 * Keeps one Parcelable across recreation of a dialog fragment: setStateValue stores it,
 * onSaveInstanceState writes it under "object_key", and onCreate reads it back when a saved state
 * exists, so subclasses can rely on stateValue after onCreate.
 */
package co.selrinex.android.ui.dialogs;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.DialogFragment;

public class ParcelableStateFragment extends DialogFragment {
    protected Parcelable stateValue = null;

    public void setStateValue(Parcelable parcelable) {
        this.stateValue = parcelable;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.stateValue = savedInstanceState.getParcelable("object_key");
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("object_key", this.stateValue);
    }
}
