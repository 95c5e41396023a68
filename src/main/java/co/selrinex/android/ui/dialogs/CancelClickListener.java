/*
 * Cancels the owning filter dialog when the attached view is clicked, so the button acts like a
 * cancel.
 */
package co.selrinex.android.ui.dialogs;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{
    final FilterDialogFragment owner;

    CancelClickListener(final FilterDialogFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        owner.getDialog().cancel();
    }
}
