/*
 * Sends the support email with no archive path, zip path or preferences; ExtractionCallback is the
 * path that supplies all three.
 */
package co.selrinex.android.ui.dialogs;

import android.view.View;

class FormClickListener implements View.OnClickListener {
  final AboutHelpDialog fragment;

  FormClickListener(AboutHelpDialog fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) { fragment.sendSupportEmail(null, null, null); }
}
