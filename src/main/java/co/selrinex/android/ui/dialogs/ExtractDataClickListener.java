/*
 * Click handler that starts a BackupEncryptTask for the host activity; the ExtractionCallback
 * reaches the dialog through this listener's fragment field to report the outcome.
 */
package co.selrinex.android.ui.dialogs;

import android.view.View;

import co.selrinex.android.ui.helpers.BackupEncryptTask;

class ExtractDataClickListener implements View.OnClickListener {
  final AboutHelpDialog fragment;

  ExtractDataClickListener(AboutHelpDialog fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    new BackupEncryptTask(new ExtractionCallback(this)).execute(fragment.getActivity());
  }
}
