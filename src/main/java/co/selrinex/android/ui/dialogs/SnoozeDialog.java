package co.selrinex.android.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.selrinex.android.R;
import co.selrinex.android.ui.views.SnoozeGridView;

import java.lang.ref.WeakReference;

import org.acra.ACRA;

/**
 * Dialog letting the user pick a snooze time from a {@link SnoozeGridView}.
 */
public class SnoozeDialog extends DialogFragment implements SnoozeGridView.OnSnoozeSelectedListener {

    /**
     * A listener for snooze cancelled / snooze provided events.
     */
    public interface SnoozeListener {
        /**
         * Gets called when the snooze dialog has been cancelled by the user,
         * without snoozing.
         */
        void onSnoozeCancelled();

        /**
         * Gets called when a snooze time has been selected by the user.
         *
         * @param newTime  The new time selected by the user.
         * @param newLabel The label of the selected snooze time.
         */
        void onSnoozed(long newTime, String newLabel);
    }

    /**
     * Creates a new instance of the snooze dialog.
     *
     * @param remindersCount The number of reminders that currently exist.
     * @return The created snooze dialog instance.
     */
    public static SnoozeDialog newInstance(int remindersCount) {
        SnoozeDialog dialog = new SnoozeDialog();

        Bundle arguments = new Bundle();
        arguments.putInt("REMINDERS_COUNT", remindersCount);

        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Weak, so the dialog does not keep the listener alive; if it has been collected, neither
     * callback runs.
     */
    private WeakReference<SnoozeListener> listenerRef;

    /**
     * Sets a weak reference to the given snooze listener.
     *
     * @param listener The listener to be used.
     */
    public void setListener(SnoozeListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    private SnoozeGridView gridView;
    /**
     * -1 marks "nothing chosen" and onDismiss reports it as a cancel, so a selection with time -1
     * would also look cancelled.
     */
    private long snoozeTime = -1;
    private String snoozeLabel;

    @Override
    public void onSnoozeSelected(long time, String label) {
        // Stored before dismiss() because onDismiss reads them to pick the callback.
        this.snoozeTime = time;
        this.snoozeLabel = label;
        dismiss();
    }

    @Override
    @SuppressLint("InflateParams")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ACRA.getErrorReporter().putCustomData("DIALOG", "CREATE: SNOOZE");

        super.onCreateDialog(savedInstanceState);

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                R.style.MyAlertDialogTheme);

        // Null root because the view is handed to the builder rather than attached to a parent.
        gridView = (SnoozeGridView)getActivity().getLayoutInflater().inflate(R.layout.snooze_grid_layout, null);
        gridView.setListener(this);

        builder.setView(gridView);

        final Dialog dialog = builder.create();
        // A transparent window background leaves only the grid's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside dismisses with snoozeTime still -1, so it is reported as a cancel.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        SnoozeListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            if (snoozeTime == -1) {
                listener.onSnoozeCancelled();
            } else {
                listener.onSnoozed(snoozeTime, snoozeLabel);
            }
        }

        ACRA.getErrorReporter().putCustomData("DIALOG", "DESTROY: SNOOZE");
    }
}
