/*
 * Handles the positive button by sending onChoice(true) to the owner's listener, which is read at
 * click time and skipped when null.
 */
package co.selrinex.android.ui.layouts;

import android.view.View;

class TwoButtonsPositiveListener implements View.OnClickListener {

    final TwoButtonsLayout owner;

    TwoButtonsPositiveListener(TwoButtonsLayout owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
        if(owner.listener != null){owner.listener.onChoice(true);}
    }
}
