/*
 * Positive-button handler for the discard-changes dialog. It only sets the fragment's confirmed
 * flag, which the fragment reads when it is dismissed.
 */
package co.selrinex.android.ui.dialogs;

import android.content.DialogInterface;

class DiscardChangesClickListener implements DialogInterface.OnClickListener
{
    final DiscardChangesDialogFragment fragment;

    DiscardChangesClickListener(final DiscardChangesDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        fragment.confirmed = true;
    }
}
