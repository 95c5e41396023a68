/*
 * Shows the create-backup options card, with a local-storage checkbox and a delete-old-backups
 * checkbox above a two-button row, and swaps both for a progress bar while a backup runs.
 * BackupButtonsListener and BackupCheckboxListener read and write its package-private fields and
 * call updateButtonState and showProgress. Storage permission goes through PermissionManager: its
 * dialog state is saved and restored with the fragment, and a denied result unchecks the box. A
 * trip to app settings sets checkOnResume so that onResume re-reads the permission once.
 */
package co.selrinex.android.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import co.selrinex.android.R;
import co.selrinex.android.storage.BackupRestoreManager;
import co.selrinex.android.storage.PermissionManager;
import co.selrinex.android.ui.layouts.TwoButtonsLayout;

import org.acra.ACRA;

/**
 * Modal dialog displayed when the user wants to create a backup.
 */
public class BackupDialog extends DialogFragment implements PermissionRationaleDialog.Listener {

    TwoButtonsLayout buttonsLayout;

    private CheckBox localStorageCheckbox = null;
    CheckBox deleteOldBackupsCheckbox = null;

    private CardView optionsCard = null;
    private ProgressBar progressBar = null;

    /**
     * Set when the user is sent to app settings, saved in the instance state, and consumed once in
     * onResume.
     */
    private boolean checkOnResume = false;
    /**
     * Set by BackupButtonsListener when a backup starts and cleared by BackupResultCallback;
     * onCreateView reads it so a view rebuilt on this instance goes straight to the progress bar.
     */
    boolean backingUp = false;

    /**
     * Makes the button addressed by the false flag follow the local-storage checkbox; the null
     * check turns this into a no-op before onCreateView has set buttonsLayout.
     */
    final void updateButtonState() {
        TwoButtonsLayout layout = buttonsLayout;
        if (layout != null) {
            layout.setButtonEnabled(false, localStorageCheckbox.isChecked());
        }
    }

    /**
     * Toggles the display of the progress bar, to show that backup is in progress,
     * or not.
     */
    final void showProgress(boolean showProgress) {
        if (showProgress) {
            // Hiding both the options and the buttons while backing up leaves no control in this
            // dialog that could start a second backup.
            optionsCard.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            optionsCard.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setCancelable(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // Keeps a retained dialog from being dismissed when its view is destroyed
        if ((dialog != null) && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores PermissionManager's dialog state in the same bundle that onCreate later passes
        // back to restoreDialog.
        PermissionManager.getInstance().saveDialogState(outState);

        // onCreateView reads this key back, so a pending settings check survives re-creation of
        // the fragment.
        outState.putBoolean("TRY_CHECKING_BACKUP_LOCAL_STORAGE_ON_RESUME", checkOnResume);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (checkOnResume) {
            // Re-reads the permission after the return from app settings; if the checked state
            // changes, BackupCheckboxListener fires and refreshes the button state.
            localStorageCheckbox.setChecked(BackupRestoreManager.getInstance().hasStoragePermission(getContext()));
            // Cleared so the check runs only once for each settings visit.
            checkOnResume = false;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ACRA.getErrorReporter().putCustomData("DIALOG", "CREATE: BACKUP");

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setWindowAnimations(R.style.SlideInRightSlideOutRight);
        // requestFeature has to run before the dialog's content is set, which the fragment does
        // after onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        ACRA.getErrorReporter().putCustomData("DIALOG", "DESTROY: BACKUP");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.backup_dialog_layout, container, false);

        optionsCard = (CardView)view.findViewById(R.id.card_view_backup_options);
        localStorageCheckbox = (CheckBox)view.findViewById(R.id.backup_to_local_storage_checkbox);
        deleteOldBackupsCheckbox = (CheckBox)view.findViewById(R.id.delete_old_backups);

        buttonsLayout = (TwoButtonsLayout)view.findViewById(R.id.two_buttons_layout);

        progressBar = (ProgressBar)view.findViewById(R.id.backing_up_progress_bar);

        buttonsLayout.setButtonTexts(R.string.backup_dialog_button_cancel,
                R.string.backup_dialog_button_backup);

        if (backingUp) { //if we were in the middle of backing up, show the progress bar immediately
            showProgress(true);
        }

        buttonsLayout.setListener(new BackupButtonsListener(this));

        // The initial state mirrors the current permission and is set before the listener is
        // attached, so it triggers no permission request.
        localStorageCheckbox.setChecked(BackupRestoreManager.getInstance().hasStoragePermission(getContext()));

        localStorageCheckbox.setOnCheckedChangeListener(new BackupCheckboxListener(this));

        if (savedInstanceState != null) {
            checkOnResume = savedInstanceState.getBoolean("TRY_CHECKING_BACKUP_LOCAL_STORAGE_ON_RESUME");
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PermissionManager.getInstance().restoreDialog(getActivity(), savedInstanceState, this);
    }

    @Override
    public void onSettingsRequested() {
        // Called when the user chooses to open app settings from the rationale; onResume then
        // re-checks the permission.
        checkOnResume = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionManager.PermissionResult result = PermissionManager.getInstance().handleStoragePermissionResult(getActivity(),
                requestCode, permissions, grantResults, R.string.backup_local_storage_rationale_message, this);
        // On denial the box is unchecked, and the button state is refreshed even if the box was
        // already unchecked.
        if (result == PermissionManager.PermissionResult.REQUEST_PERMISSION_RESULT_EXTERNAL_STORAGE_DENIED) {
            localStorageCheckbox.setChecked(false);
            updateButtonState();
        }
    }
}
