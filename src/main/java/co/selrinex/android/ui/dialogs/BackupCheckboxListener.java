package co.selrinex.android.ui.dialogs;

import android.widget.CompoundButton;

import co.selrinex.android.storage.PermissionManager;

/**
 * Listens to the local storage checkbox of the "create a backup" dialog.
 */
class BackupCheckboxListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Unticking requests nothing; the button state is updated either way.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) { //backup is "locally" enabled.
            //request storage permission for the local storage backup
            PermissionManager.getInstance().requestStoragePermission(dialog.getActivity(), dialog);
        }
        dialog.updateButtonState();
    }

    /**
     * Holds the dialog to reach its activity and its button state.
     */
    BackupCheckboxListener(BackupDialog dialog) {
        super();
        this.dialog = dialog;
    }

    final BackupDialog dialog;
}
