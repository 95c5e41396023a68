package co.selrinex.android.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import co.selrinex.android.ui.helpers.UiUtils;

/**
 * Listener for the "set permission" button of the backup permission rationale dialog.
 */
class OpenAppSettingsListener implements DialogInterface.OnClickListener {
    final BackupPermissionRationaleDialog dialog;

    OpenAppSettingsListener(BackupPermissionRationaleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Needs the fragment still attached, as getActivity() is null otherwise; uses the outer
        // dialog field, not the click parameter.
        UiUtils.openAppSettings((Activity)this.dialog.getActivity());
    }
}
