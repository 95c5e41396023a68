/*
 * Positive-button handler for the restore dialog. It only sets the fragment's confirmed flag,
 * which is read later when the fragment is dismissed.
 */
package co.selrinex.android.ui.dialogs;

import android.content.DialogInterface;

class RestoreClickListener implements DialogInterface.OnClickListener
{
    final RestoreExpandableListDialogFragment fragment;

    RestoreClickListener(final RestoreExpandableListDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        fragment.confirmed = true;
    }
}
