/*
 * Shows a one-button notice that restoration has finished and tells an ApproveRestoreListener when
 * the dialog goes away. show adds the fragment under a fixed tag, and attachListener finds it
 * again by that tag to give a recreated fragment a new listener, since the listener is not part of
 * saved state. The callback runs from onDismiss, so it fires however the dialog closes.
 */
package co.selrinex.android.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.selrinex.android.R;

import org.acra.ACRA;

public class ApproveRestoreDialog extends androidx.fragment.app.DialogFragment {

    public interface ApproveRestoreListener {
        void onRestoreApproved();
    }

    private ApproveRestoreListener listener;

    static public void attachListener(FragmentManager fm, ApproveRestoreListener listener) {

        // The tag must equal the one used in show; if no fragment has that tag, the listener is
        // dropped.
        ApproveRestoreDialog frag = (ApproveRestoreDialog) fm.findFragmentByTag("APPROVE_RESTORE_CONFIRMATION_DIALOG_TAG");
        if (frag != null) {
            frag.setListener(listener);
        }
    }

    public void setListener(ApproveRestoreListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ACRA.getErrorReporter().putCustomData("DIALOG", "CREATE: APPROVE_RESTORE_COMPLETED");
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
        builder.setTitle(R.string.approve_restoration_completed_title);
        builder.setMessage(R.string.approve_restoration_completed_message);
        // With a null click listener the button only dismisses the dialog, which then reaches
        // onDismiss.
        builder.setPositiveButton(R.string.approve_restoration_completed_positive_button, null);
        Dialog dlg = builder.create();
        dlg.getWindow().setWindowAnimations(R.style.SlideInRightSlideOutRight);
        return dlg;
    }

    @Override
    public void onDismiss(DialogInterface dlg) {
        super.onDismiss(dlg);
        ACRA.getErrorReporter().putCustomData("DIALOG", "DESTROY: APPROVE_RESTORE_COMPLETED");
        if (listener != null) {
            listener.onRestoreApproved();
        }
    }

    static public ApproveRestoreDialog show(final FragmentManager fm,
            ApproveRestoreListener listener) {

        ApproveRestoreDialog dialog = new ApproveRestoreDialog();
        dialog.setListener(listener);
        final FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialog, "APPROVE_RESTORE_CONFIRMATION_DIALOG_TAG");
        // commit is asynchronous, so the returned fragment may not be attached yet.
        ft.commit();

        return dialog;
    }

}
