/*
 * Handles the negative button by sending onChoice(false) to the owner's listener, which is read at
 * click time and skipped when null.
 */
package co.selrinex.android.ui.layouts;

import android.view.View;

class TwoButtonsNegativeListener implements View.OnClickListener {

    final TwoButtonsLayout owner;

    TwoButtonsNegativeListener(TwoButtonsLayout owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v)
    {
         if(owner.listener != null){owner.listener.onChoice(false);}
    }
}
