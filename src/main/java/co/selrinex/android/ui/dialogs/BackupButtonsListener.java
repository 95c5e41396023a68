package co.selrinex.android.ui.dialogs;

import android.app.Dialog;

import co.selrinex.android.storage.BackupRestoreManager;
import co.selrinex.android.storage.PermissionManager;
import co.selrinex.android.ui.layouts.TwoButtonsLayout;

/**
 * Listener for the button pressed on the backup dialog.
 */
class BackupButtonsListener implements TwoButtonsLayout.ChoiceListener {

    BackupButtonsListener(BackupDialog dialog) {
        this.dialog = dialog;
    }

    final BackupDialog dialog;

    /**
     * Dismisses the dialog (if the user has clicked "cancel").
     */
    final void dismissDialog() {
        // getDialog() is null when no dialog window exists, so nothing is dismissed then.
        Dialog toClose = dialog.getDialog();
        if (toClose != null) {
            toClose.dismiss();
        }
    }

    @Override
    public void onChoice(boolean positive) {
        // The positive choice only closes the dialog. The other choice starts a backup only when
        // requestStoragePermission returns false.
        if (positive) {
            dismissDialog();
        } else {
            if (!PermissionManager.getInstance().requestStoragePermission(dialog.getActivity(), dialog)) { //request the storage permission if it is needed
                // backingUp lets onCreateView restore the progress bar if the view is re-created
                // before the callback runs.
                dialog.showProgress(true);
                dialog.backingUp = true;
                //start backing up
                BackupRestoreManager.getInstance().executeBackup(dialog.getContext(),
                        1, dialog.deleteOldBackupsCheckbox.isChecked(), new BackupResultCallback(this));
            }
        }
    }
}
