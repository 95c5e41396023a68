/*
 * Positive-button handler for the expandable-list dialogs. It only sets the fragment's confirmed
 * flag, which is read later when the fragment is dismissed.
 */
package co.selrinex.android.ui.dialogs;

import android.content.DialogInterface;

class ExpandableListClickListener implements DialogInterface.OnClickListener
{
    final ExpandableListDialogFragment fragment;

    ExpandableListClickListener(final ExpandableListDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        fragment.confirmed = true;
    }
}
