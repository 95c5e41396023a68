/*
 * Asks whether to reset a filter, taking a message and a caller token from the arguments and
 * offering a checkbox for automatic reset. The positive button only records confirmation; all
 * effects happen in onDismiss. There the dialog updates a setting, reloads view specs and reports
 * the outcome, token and stateValue to a weakly held listener. If that listener was never set or
 * has been collected, nothing is applied.
 */
package co.selrinex.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.CheckBox;

import co.selrinex.android.R;
import co.selrinex.android.core.settings.AppSettings;
import co.selrinex.android.ui.ViewSpecManager;
import co.selrinex.android.ui.helpers.UiUtils;

import java.lang.ref.WeakReference;

import org.acra.ACRA;

public class ResetFilterDialog extends ParcelableStateFragment {

    boolean resetConfirmed = false;
    private CheckBox autoResetCheckBox = null;
    /**
     * Held weakly, so the caller must keep its own reference for the result to arrive.
     */
    private WeakReference<ResetFilterListener> listenerRef;

    /**
     * The token comes back unchanged to the listener so the caller can tell which request was
     * answered; stringResId is the body message.
     */
    public static ResetFilterDialog newInstance(int token, int stringResId) {
        ResetFilterDialog frag = new ResetFilterDialog();
        Bundle args = new Bundle();
        args.putInt("token_key", token);
        args.putInt("message_res_id_key", stringResId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ACRA.getErrorReporter().putCustomData("DIALOG", "CREATE: RESET_FILTER");
        super.onCreateDialog(savedInstanceState);
        Context context = getActivity();

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.MyAlertDialogTheme);

        // Title of dialog
        builder.setTitle(R.string.reset_filter_dialog_title);

        // Main body message
        int message = getArguments().getInt("message_res_id_key");
        builder.setMessage(message);

        // Check box for automatic reset
        autoResetCheckBox = new CheckBox(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        autoResetCheckBox.setLayoutParams(params);
        autoResetCheckBox.setText(R.string.reset_filter_dialog_automatic_reset_setting);
        autoResetCheckBox.setTextAppearance(context, R.style.TextAppearance_AppCompat_Small);
        int checkboxLeftPadding = UiUtils.dpToPixels(getResources(), 15);
        // The checkbox gets 15 dp of padding on the left, top and right and none at the bottom.
        builder.setView(autoResetCheckBox, checkboxLeftPadding, checkboxLeftPadding, checkboxLeftPadding, 0);

        // Positive button
        builder.setPositiveButton(R.string.reset_filter_dialog_positive_button, new ResetConfirmClickListener(this));

        // Negative button
        builder.setNegativeButton(R.string.reset_filter_dialog_negative_button, null);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dlg) {
        super.onDismiss(dlg);

        ResetFilterListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            if (resetConfirmed) {
                // A checked box stores false for the confirm-resetting setting.
                if (autoResetCheckBox.isChecked()) {
                    AppSettings settings = AppSettings.getInstance();
                    settings.setConfirmResettingFilter(false);
                }
                // Specs are reloaded only after a confirmed reset, and before the listener is
                // told.
                ViewSpecManager mgr = ViewSpecManager.getInstance();
                mgr.reloadSpecs();
            }
            int token = getArguments().getInt("token_key");
            // Runs on every dismissal that finds a live listener, whether or not the reset was
            // confirmed; stateValue is inherited from ParcelableStateFragment.
            listener.onResetFilterResult(resetConfirmed, token, stateValue);
        }
        ACRA.getErrorReporter().putCustomData("DIALOG", "DESTROY: RESET_FILTER");
    }

    public void setListener(ResetFilterListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public interface ResetFilterListener {
        void onResetFilterResult(boolean success, int token, Parcelable data);
    }

}
