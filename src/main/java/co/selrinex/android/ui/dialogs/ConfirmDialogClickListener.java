/*
 * Dialog click listener holding an AboutHelpDialog reference; onClick ignores both the dialog and
 * the button index and does no work.
 */
package co.selrinex.android.ui.dialogs;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    final AboutHelpDialog fragment;

    ConfirmDialogClickListener(AboutHelpDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
