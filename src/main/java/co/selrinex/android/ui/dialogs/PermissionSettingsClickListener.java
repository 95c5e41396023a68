/*
 * Positive-button handler for the permission rationale: it opens the app's settings screen, then
 * notifies the dialog's listener if one was given.
 */
package co.selrinex.android.ui.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import co.selrinex.android.ui.helpers.UiUtils;

class PermissionSettingsClickListener implements DialogInterface.OnClickListener {
  final Activity activity;
  final PermissionRationaleDialog permission;

  PermissionSettingsClickListener(PermissionRationaleDialog permission, Activity activity) {
    this.permission = permission;
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    UiUtils.openAppSettings(activity);

    // The listener is read at click time, and the constructor accepts a null one.
    if (permission.listener != null) {
      permission.listener.onSettingsRequested();
    }
  }
}
