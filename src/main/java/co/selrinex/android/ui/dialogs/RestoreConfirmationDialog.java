package co.selrinex.android.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.selrinex.android.R;

import org.acra.ACRA;

/**
 * Dialog displayed prompting users to confirm that they want to restore backup.
 */
public class RestoreConfirmationDialog extends DialogFragment {

    /**
     * Interface to be implemented to receive information about restoring the backup.
     */
    public interface RestoreListener {
        void onRestoreConfirmed(String backupFilePath);
    }

    /**
     * Requires the arguments set by newInstance; without them getArguments() returns null and this
     * throws.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Tags crash reports with the open dialog; onDismiss overwrites the same key.
        ACRA.getErrorReporter().putCustomData("DIALOG", "CREATE: RESTORE_CONFIRMATION");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);

        Bundle bundle = getArguments();
        String backupFileRepresentation = bundle.getString("BACKUP_FILE_REPRESENTATION");

        // The representation fills the placeholder in the message; the file path is not shown to
        // the user.
        String message = getString(R.string.restore_confirmation_message, backupFileRepresentation);

        builder.setTitle(R.string.restore_confirmation_title);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.restore_confirmation_positive_button,
                new RestoreBackupClickListener(this));
        // A null listener means the negative button only closes the dialog.
        builder.setNegativeButton(R.string.restore_confirmation_negative_button, null);

        Dialog dialog = builder.create();
        dialog.getWindow().setWindowAnimations(R.style.SlideInRightSlideOutRight);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        ACRA.getErrorReporter().putCustomData("DIALOG", "DESTROY: RESTORE_CONFIRMATION");
    }

    /**
     * Plain field, not kept in the arguments, so after re-creation it stays null until
     * showWithListener sets it again.
     */
    RestoreListener listener;

    public void setListener(RestoreListener l) {
        listener = l;
    }

    /**
     * Creates new instance of {@link RestoreConfirmationDialog}.
     *
     * @param backupFilePath           The absolute file path to the backup file to be restored.
     * @param backupFileRepresentation String representation of the backup file to be restored.
     * @return Newly created instance of {@link RestoreConfirmationDialog}.
     */
    public static RestoreConfirmationDialog newInstance(String backupFilePath, String backupFileRepresentation) {
        RestoreConfirmationDialog dialog = new RestoreConfirmationDialog();
        // Both values travel in the arguments so they survive re-creation of the fragment.
        Bundle args = new Bundle();

        args.putString("BACKUP_FILE_PATH", backupFilePath);
        args.putString("BACKUP_FILE_REPRESENTATION", backupFileRepresentation);

        dialog.setArguments(args);
        return dialog;
    }

    private static final String RESTORE_CONFIRMATION_DIALOG_TAG = "RESTORE_CONFIRMATION_DIALOG_TAG";

    /**
     * Shows this dialog.
     *
     * @param fragmentManager Fragment manager to be used.
     */
    public void show(FragmentManager fragmentManager) {
        // The tag used here must match the one showWithListener looks up.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, RESTORE_CONFIRMATION_DIALOG_TAG);
        transaction.commit();
    }

    /**
     * Tries to find the restore confirmation dialog using the given fragment manager. If it finds it,
     * it assigns the given listener to it. If not, it does nothing.
     *
     * @param fragmentManager Fragment manager to be used.
     * @param listener        The listener to be assigned, if we find the dialog.
     */
    public static void showWithListener(FragmentManager fragmentManager,
                                        RestoreListener listener) {
        // Despite its name, this never shows anything; it only re-attaches the listener to an
        // instance the fragment manager already holds.
        RestoreConfirmationDialog dialog = (RestoreConfirmationDialog)fragmentManager
                .findFragmentByTag(RESTORE_CONFIRMATION_DIALOG_TAG);
        if (dialog != null) {
            dialog.setListener(listener);
        }
    }
}
