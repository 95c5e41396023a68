/*
 * Passes the clicked view's id to AboutHelpDialog.recordTap, so one listener instance can serve
 * several views.
 */
package co.selrinex.android.ui.dialogs;

import android.view.View;

class ViewIdClickListener implements View.OnClickListener {
  final AboutHelpDialog fragment;

  ViewIdClickListener(AboutHelpDialog fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) { fragment.recordTap(v.getId()); }
}
