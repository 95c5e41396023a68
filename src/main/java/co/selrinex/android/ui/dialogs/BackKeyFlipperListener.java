/*
 * Back-key handler for AboutHelpDialog: while the switcher shows child 1, back returns from the
 * send form and the key is consumed.
 */
package co.selrinex.android.ui.dialogs;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyFlipperListener implements DialogInterface.OnKeyListener {
  final AboutHelpDialog fragment;

  BackKeyFlipperListener(AboutHelpDialog fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    boolean keyDown = (keyCode == KeyEvent.KEYCODE_BACK);
    boolean flipperBack = keyDown && fragment.switcher.getDisplayedChild() == 1;

    if (flipperBack) {
      fragment.returnFromSendForm();
    }

    // On any other page, or for any other key, false leaves the dialog's default key handling in
    // place.
    return flipperBack;
  }
}
