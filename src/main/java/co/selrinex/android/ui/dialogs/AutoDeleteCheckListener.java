package co.selrinex.android.ui.dialogs;

import android.content.DialogInterface;

/**
 * Listener for the positive button of the delete confirmation dialog.
 */
class AutoDeleteCheckListener implements DialogInterface.OnClickListener {
    AutoDeleteCheckListener(DeleteItemsConfirmDialog dialog) {
        this.dialog = dialog;
    }

    final DeleteItemsConfirmDialog dialog;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button sets this; cancel, back or touching outside leave it false.
        this.dialog.autoDeleteChecked = true;
    }

}
