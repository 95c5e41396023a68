package co.selrinex.android.ui.dialogs;

import android.view.View;

/**
 * Leaves the send form, the same as Back does in BackKeyFlipperListener.
 */
class NavigateBackClickListener implements View.OnClickListener {
  final AboutHelpDialog fragment;

  NavigateBackClickListener(AboutHelpDialog fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) { fragment.returnFromSendForm(); }
}
