/*
 * Explains a missing permission in an alert dialog that is shown as soon as the object is built,
 * with a "not now" button and a settings button. The dismissed flag, set by DismissFlagListener,
 * decides whether saveState records the title and message ids. restore rebuilds and shows the
 * dialog only when both ids were saved.
 */
package co.selrinex.android.ui.dialogs;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import co.selrinex.android.R;

public class PermissionRationaleDialog {
  private final int titleRes;
  private final int messageRes;
  boolean dismissed = false;
  Listener listener = null;

  public interface Listener {
    void onSettingsRequested();
  }

  public PermissionRationaleDialog(Activity activity, int titleRes, int messageRes, Listener listener) {
    this.titleRes = titleRes;
    this.messageRes = messageRes;
    this.listener = listener;
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
    dialogBuilder.setTitle(titleRes);
    dialogBuilder.setMessage(messageRes);
    // With a null listener, the negative button only closes the dialog.
    dialogBuilder.setNegativeButton(R.string.not_now, null);
    dialogBuilder.setPositiveButton(R.string.set_permission, new PermissionSettingsClickListener(this, activity));
    dialogBuilder.setOnDismissListener(new DismissFlagListener(this));
    dialogBuilder.create().show();
  }

  public void saveState(Bundle outState)
  {
    if (!dismissed) {
      outState.putInt("TITLE_STRING_RES_ID", titleRes);
      outState.putInt("MESSAGE_STRING_RES_ID", messageRes);
    }
  }

  public static PermissionRationaleDialog restore(Activity activity, Bundle savedState, Listener listener)
  {
    if (savedState != null) {
      int titleResId = savedState.getInt("TITLE_STRING_RES_ID", -1);
      int messageResId = savedState.getInt("MESSAGE_STRING_RES_ID", -1);
      // -1 marks a missing key: after dismissal saveState writes nothing, so both reads return -1
      // and restore returns null.
      if ((titleResId != -1) && (messageResId != -1)) {
        return new PermissionRationaleDialog(activity, titleResId, messageResId, listener);
      }
    }
    return null;
  }
}
