/*
 * Choice handler for the record-audio dialog: a false choice sets its accepted flag, and either
 * choice then dismisses the dialog.
 */
package co.selrinex.android.ui.dialogs;

import android.app.Dialog;

import co.selrinex.android.ui.layouts.TwoButtonsLayout;

class TwoButtonsDismissListener implements TwoButtonsLayout.ChoiceListener {
  final RecordAudioDialog fragment;

  TwoButtonsDismissListener(RecordAudioDialog fragment) {
    this.fragment = fragment;
  }

  private void dismissDialog() {
    // getDialog returns null when the fragment has no dialog, and the dismiss is then skipped.
    Dialog dialog = fragment.getDialog();
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  @Override
  public void onChoice(boolean choice) {
    if (choice == false) {
      fragment.accepted = true;
    }
    dismissDialog();
  }
}
