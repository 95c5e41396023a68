/*
 * Marks the rationale dialog as dismissed, so its saveState stops storing the resource ids and a
 * later restore returns null.
 */
package co.selrinex.android.ui.dialogs;

import android.content.DialogInterface;

class DismissFlagListener implements DialogInterface.OnDismissListener {
  final PermissionRationaleDialog permission;

  DismissFlagListener(PermissionRationaleDialog permission) {
    this.permission = permission;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    permission.dismissed = true;
  }
}
