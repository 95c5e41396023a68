/*
 * Dismisses a progress fragment when run; dismissWithDelay posts it so the dialog stays up for the
 * rest of the minimum display time.
 */
package co.selrinex.android.ui.dialogs;

final class DismissProgressRunnable implements Runnable {
  final ProgressDialogFragment fragment;

  DismissProgressRunnable(ProgressDialogFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.dismiss();
  }
}
