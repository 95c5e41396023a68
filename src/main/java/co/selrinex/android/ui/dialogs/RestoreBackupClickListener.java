/*
 * On a button press, reads the backup file path from the dialog's arguments and hands it to the
 * dialog's listener; when no listener is set, the press does nothing here.
 */
package co.selrinex.android.ui.dialogs;

import android.content.DialogInterface;

class RestoreBackupClickListener implements DialogInterface.OnClickListener {

    final RestoreConfirmationDialog dialog;

    RestoreBackupClickListener(RestoreConfirmationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.dialog.listener != null) {
            String backupZipPath = this.dialog.getArguments().getString("BACKUP_FILE_PATH");
            this.dialog.listener.onRestoreConfirmed(backupZipPath);
        }
    }

}
