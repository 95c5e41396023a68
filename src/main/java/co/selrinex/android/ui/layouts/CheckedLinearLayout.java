/*
 * A LinearLayout that keeps a checked flag so it can act as a checkable row. The flag adds
 * state_checked to its drawable state and is passed to each direct child that is Checkable.
 */
package co.selrinex.android.ui.layouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckedLinearLayout extends LinearLayout implements Checkable {

    private boolean checked = false;

    public CheckedLinearLayout(Context context) {
        super(context);
    }

    public CheckedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public CheckedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Flips the flag and updates the drawable state and the children.
        setChecked(!checked);
    }

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked, which mergeDrawableStates needs when the
        // row is checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public void setChecked(boolean aChecked) {
        checked = aChecked;
        // Rebuilds the drawable state through onCreateDrawableState, so checked selectors update
        // at once.
        refreshDrawableState();

        int cnt = getChildCount();
        for(int i = 0; i < cnt; ++i) {
            // Only direct children are reached, and Checkable views nested deeper keep their own
            // state.
            View v = getChildAt(i);
            if(v instanceof  Checkable)
                ((Checkable)v).setChecked(aChecked);
        }

    }

}
