/*
 * Handles the rationale dialog's "disable backups" button: it turns off automatic local-storage
 * backups in AppPreferences and shows a long toast saying so, using the owning fragment's activity
 * as its context.
 */
package co.selrinex.android.ui.dialogs;

import android.content.DialogInterface;
import android.widget.Toast;

import co.selrinex.android.R;
import co.selrinex.android.preferences.AppPreferences;

/**
 * Listener for the "disable backups" button of the backup permission rationale dialog.
 */
class DisableBackupsListener implements DialogInterface.OnClickListener {
    final BackupPermissionRationaleDialog dialog;

    DisableBackupsListener(BackupPermissionRationaleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppPreferences.getInstance().setAutomaticBackupLocalStorage(false);
        Toast.makeText(this.dialog.getActivity(), R.string.automatic_local_storage_backups_disabled,
                Toast.LENGTH_LONG).show();
    }
}
