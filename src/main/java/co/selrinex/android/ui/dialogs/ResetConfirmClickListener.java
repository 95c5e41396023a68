/*
 * The positive button only sets the flag; ResetFilterDialog acts on it later, when it is
 * dismissed.
 */
package co.selrinex.android.ui.dialogs;

import android.content.DialogInterface;

class ResetConfirmClickListener implements DialogInterface.OnClickListener {

    final ResetFilterDialog dialog;

    ResetConfirmClickListener(ResetFilterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.resetConfirmed = true;
    }

}
