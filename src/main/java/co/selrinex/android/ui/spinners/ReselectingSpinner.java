package co.selrinex.android.ui.spinners;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that reports a pick from its list even when the picked entry is already selected, and
 * tells a pick apart from the selection the spinner makes by itself.
 */
public class ReselectingSpinner extends AppCompatSpinner {
    private boolean selected = false;

    public ReselectingSpinner(Context context) {
        super(context);
    }

    public ReselectingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = (position == getSelectedItemPosition());
        selected = true;
        super.setSelection(position);
        if (sameSelected && (getOnItemSelectedListener() != null)) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    /**
     * Returns whether an entry was picked since the last call.
     */
    public boolean getSelectedAndReset() {
        boolean wasSelected = selected;
        selected = false;
        return wasSelected;
    }
}
