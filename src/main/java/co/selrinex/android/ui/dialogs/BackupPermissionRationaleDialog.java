package co.selrinex.android.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import co.selrinex.android.R;

/**
 * Modal dialog explaining why local storage backups need the storage permission,
 * letting the user either disable them or grant the permission in the app settings.
 */
public class BackupPermissionRationaleDialog extends DialogFragment {

    /**
     * Either button closes the dialog: negative disables automatic local storage backups, positive
     * opens app settings so the permission can be granted.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);

        builder.setTitle(R.string.backup_local_storage_rationale_title);
        builder.setMessage(R.string.backup_local_storage_rationale_message);

        builder.setNegativeButton(R.string.disable_backups, new DisableBackupsListener(this));
        builder.setPositiveButton(R.string.set_permission, new OpenAppSettingsListener(this));

        return builder.create();
    }
}
