/*
 * Positive-button handler for the delete-label dialog. It only sets the fragment's confirmed flag,
 * and the fragment reports that flag when it is dismissed.
 */
package co.selrinex.android.ui.dialogs;

import android.content.DialogInterface;

class DeleteLabelClickListener implements DialogInterface.OnClickListener
{
    final DeleteLabelDialogFragment fragment;

    DeleteLabelClickListener(final DeleteLabelDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        fragment.confirmed = true;
    }
}
