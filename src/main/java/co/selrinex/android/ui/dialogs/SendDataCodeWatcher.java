package co.selrinex.android.ui.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the support-data button only while the typed code equals the dialog's dbKey.
 */
class SendDataCodeWatcher implements TextWatcher {
  final AboutHelpDialog fragment;

  SendDataCodeWatcher(AboutHelpDialog fragment) {
    this.fragment = fragment;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    fragment.sendDataButton.setEnabled(fragment.dbKey.equals(s.toString()));
  }
}
