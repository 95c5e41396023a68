/*
 * Dialog click listener tied to an AboutHelpDialog; its onClick takes no action, whatever button
 * index it receives.
 */
package co.selrinex.android.ui.dialogs;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
  final AboutHelpDialog fragment;

  CancelDialogClickListener(AboutHelpDialog fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {}
}
