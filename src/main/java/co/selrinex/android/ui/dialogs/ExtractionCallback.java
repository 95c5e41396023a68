/*
 * Receives the BackupEncryptTask result for the about/help dialog: a failure shows its result code
 * in a long toast, and a success sends a support email with the exported preferences attached.
 */
package co.selrinex.android.ui.dialogs;

import android.widget.Toast;

import co.selrinex.android.ui.helpers.BackupEncryptTask;
import co.selrinex.android.ui.helpers.PreferencesExporter;

class ExtractionCallback implements BackupEncryptTask.BackupCallback {
  final ExtractDataClickListener outer;

  ExtractionCallback(ExtractDataClickListener outer) {
    this.outer = outer;
  }

  @Override
  public void onFailure(int resultCode) {
    String message = "extracting data failed with error = " + resultCode;
    Toast.makeText(outer.fragment.getActivity(), message, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onSuccess(String archivePath, String zippedPath) {
    // Preferences are read only once the backup has succeeded, and are then passed to
    // sendSupportEmail along with both paths.
    String userPrefs = PreferencesExporter.extractPreferences(outer.fragment.getActivity(), false);
    outer.fragment.sendSupportEmail(archivePath, zippedPath, userPrefs);
  }
}
