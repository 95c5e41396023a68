/*
 * Asks whether unsaved changes should be discarded, then reports the answer together with the
 * parcelable payload held in stateValue, which comes from the ParcelableStateFragment base. Only
 * the positive button sets confirmed. Dismissal by the negative button, back or a touch outside
 * leaves it false. The answer reaches a weakly held listener from onDismiss, so nothing is
 * reported if no listener was set or it has been collected.
 */
package co.selrinex.android.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import co.selrinex.android.R;

import java.lang.ref.WeakReference;

import org.acra.ACRA;

public class DiscardChangesDialogFragment extends ParcelableStateFragment
{
    public DiscardChangesDialogFragment()
    {
    }

    public interface DiscardChangesListener
    {
        void onResult(final boolean confirmed, final Parcelable payload);
    }

    public static DiscardChangesDialogFragment newInstance()
    {
        return new DiscardChangesDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        ACRA.getErrorReporter().putCustomData("DIALOG", "CREATE: DISCARD_CHANGES");

        // The dialog returned by the base call is discarded; the AlertDialog built below is the
        // one that is shown.
        super.onCreateDialog(savedInstanceState);
        final FragmentActivity activity = getActivity();

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);

        builder.setTitle(R.string.discard_changes_dialog_title);
        builder.setMessage(R.string.discard_changes_dialog_message);
        builder.setPositiveButton(R.string.discard_changes_dialog_positive_button, new DiscardChangesClickListener(this));
        builder.setNegativeButton(R.string.discard_changes_dialog_negative_button, null);

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);
        final DiscardChangesListener listener = listenerRef != null? listenerRef.get() : null;
        if (listener != null)
        {
            // The stored stateValue payload is handed back with the answer, so the caller can act
            // on it whether or not the user confirmed.
            listener.onResult(this.confirmed, stateValue);
        }
        ACRA.getErrorReporter().putCustomData("DIALOG", "DESTROY: DISCARD_CHANGES");
    }

    boolean confirmed = false;
    private WeakReference<DiscardChangesListener> listenerRef;

    public void setListener(final DiscardChangesListener listener)
    {
        this.listenerRef = new WeakReference<>(listener);
    }
}
