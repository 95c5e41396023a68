/*
 * Adds nothing to AppCompatSpinner: both constructors pass straight through, so it behaves as a
 * plain spinner that layouts can name.
 */
package co.selrinex.android.ui.spinners;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner used in the details cards.
 */
public class SpinnerEx extends AppCompatSpinner {

    public SpinnerEx(Context context) {
        super(context);
    }

    public SpinnerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
