/*
 * Shows an indeterminate progress dialog under a fixed fragment tag and can keep it on screen for
 * a minimum time. show adds the fragment with the title and message in its arguments.
 * onCreateDialog builds the dialog and records when it appeared, restoring that time after
 * recreation. dismissWithDelay finds the fragment by the same tag and dismisses it once the
 * requested seconds since creation have passed.
 */
package co.selrinex.android.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ProgressDialogFragment extends DialogFragment {
  /**
   * Stays zero until onCreateDialog runs; if dismissWithDelay runs before that, it sees a huge
   * elapsed time and dismisses at once.
   */
  private long creationTime = 0;

  public static void show(FragmentManager fm, String title, String msg) {
    Bundle args = new Bundle();
    args.putString("TITLE_KEY", title);
    args.putString("MESSAGE_KEY", msg);
    ProgressDialogFragment frag = new ProgressDialogFragment();
    frag.setArguments(args);
    FragmentTransaction ft = fm.beginTransaction();
    // dismissWithDelay looks up this tag; commit is asynchronous, so a lookup made before the
    // transaction runs finds nothing.
    ft.add(frag, "PROGRESS_DIALOG_FRAGMENT_TAG");
    ft.commit();
  }

  public long getCreationTime() { return creationTime; }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(false);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved so that the minimum display time still counts from the first appearance after a
    // configuration change.
    outState.putLong("CREATION_TIME_INSTANCE_STATE", creationTime);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Bundle args = getArguments();
    ProgressDialog dialog = new ProgressDialog(getActivity(), getTheme());
    String title = args.getString("TITLE_KEY");
    String msg = args.getString("MESSAGE_KEY");
    if (title != null) {
      dialog.setTitle(title);
    }
    if (msg != null) {
      dialog.setMessage(msg);
    }
    dialog.setIndeterminate(true);
    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    dialog.setCancelable(true);
    dialog.setOnKeyListener(new BackKeyDismissListener(this));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // Null formats hide the numeric and percent labels of the horizontal bar.
      dialog.setProgressNumberFormat(null);
      dialog.setProgressPercentFormat(null);
    }

    if (savedInstanceState == null) {
      this.creationTime = System.currentTimeMillis();
    } else {
      this.creationTime = savedInstanceState.getLong("CREATION_TIME_INSTANCE_STATE");
    }

    return dialog; 
  }

  public static void dismissWithDelay(FragmentManager fm, long delaySec) {
    ProgressDialogFragment frag = (ProgressDialogFragment)
                                    fm.findFragmentByTag("PROGRESS_DIALOG_FRAGMENT_TAG");
    if (frag != null) {
      long creationTime = frag.getCreationTime();
      long currentTime = System.currentTimeMillis();
      long longDelayMillis = delaySec * 1000L;
      long displayedForSoFarMillis = currentTime - creationTime;
      // Example: delaySec 2 with the dialog shown for 500 ms leaves 1500 ms to wait; shown for
      // 3000 ms gives -1000, so it is dismissed now.
      long endDelayMillis = longDelayMillis - displayedForSoFarMillis;

      if (endDelayMillis > 0) {
        // new Handler() binds to the calling thread's looper, so this method must be called on a
        // thread that has one.
        Handler handler = new Handler();
        handler.postDelayed(new DismissProgressRunnable(frag), endDelayMillis);
      } else {
        frag.dismiss();
      }
    }
  }
}
