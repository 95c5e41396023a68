/*
 * Receives the backup result from BackupRestoreManager. Only while the dialog fragment is still
 * added does it restore the options view, clear backingUp and dismiss the dialog. It then shows a
 * success toast for a result of 1, and a failure toast for any other value.
 */
package co.selrinex.android.ui.dialogs;

import android.content.Context;
import android.widget.Toast;

import co.selrinex.android.R;
import co.selrinex.android.storage.BackupRestoreManager;

/**
 * Implementation of {@link BackupRestoreManager.BackupProgressListener}, to be fired when backup completes.
 */
class BackupResultCallback implements BackupRestoreManager.BackupProgressListener {

    BackupResultCallback(BackupButtonsListener listener) {
        this.buttonsListener = listener;
    }

    final BackupButtonsListener buttonsListener;

    @Override
    public void onBackupFinished(int backupResult) {
        // A result that arrives after the fragment was removed is dropped with no UI work.
        if (buttonsListener.dialog.isAdded()) {
            buttonsListener.dialog.showProgress(false);
            buttonsListener.dialog.backingUp = false;
            buttonsListener.dismissDialog();
            Context context = buttonsListener.dialog.getContext();
            if (context != null) {
                if (backupResult == 1) {
                    Toast.makeText(context, R.string.backup_completed, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.backup_failed, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
