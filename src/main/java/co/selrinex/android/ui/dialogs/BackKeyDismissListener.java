/*
 * Key listener for the progress dialog that dismisses its owning fragment when the back key is
 * seen and returns true to consume it; other keys return false and pass through.
 */
package co.selrinex.android.ui.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyDismissListener implements DialogInterface.OnKeyListener {
  final ProgressDialogFragment fragment;

  BackKeyDismissListener(ProgressDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    boolean backPressed = (keyCode == KeyEvent.KEYCODE_BACK);
    if (backPressed) {
        fragment.dismiss();
    }
    return backPressed;
  }
}
