/*
 * Asks the user to confirm deleting one label, showing the label in a custom view with a checkbox
 * that can turn the question off for later. The positive button only sets the package-visible
 * confirmed flag. The result is delivered from onDismiss to a weakly held listener, so nothing is
 * reported if that listener was never set or has been collected. The label survives recreation
 * through the saved-state bundle, where a boolean flag records whether a label was stored at all.
 */
package co.selrinex.android.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.selrinex.android.R;
import co.selrinex.android.model.Label;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.ui.helpers.UiUtils;

import java.lang.ref.WeakReference;

import org.acra.ACRA;

public class DeleteLabelDialogFragment extends DialogFragment
{
    public DeleteLabelDialogFragment()
    {
        autoDeleteCheckBox = null;
        labelTextView = null;
    }

    public interface DeleteLabelListener
    {
        void onResult(final boolean confirmed, final Label label);
    }

    private static final String VALID_LABEL_KEY = "valid_label_key";
    private static final String LABEL_KEY = "label_key";

    public static DeleteLabelDialogFragment newInstance()
    {
        return new DeleteLabelDialogFragment();
    }

    /**
     * Can be called before or after the dialog view exists. If the text view is already inflated,
     * the label is bound at once; otherwise onCreateDialog binds it.
     */
    public void setLabel(Label label)
    {
        this.label = label;
        if (labelTextView != null)
        {
            UiUtils.bindLabel(label, labelTextView);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // A separate boolean records whether a label was stored, so restoring can tell a null
        // label apart from a stored one.
        if (label == null)
        {
            outState.putBoolean(VALID_LABEL_KEY, false);
        }
        else
        {
            outState.putBoolean(VALID_LABEL_KEY, true);
            outState.putParcelable(LABEL_KEY, label);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        ACRA.getErrorReporter().putCustomData("DIALOG", "CREATE: DELETE_LABEL ");

        final FragmentActivity activity = getActivity();

        // The label is restored only when the saved flag is true. On a fresh start, the label
        // given through setLabel is kept.
        if (savedInstanceState != null && savedInstanceState.getBoolean(VALID_LABEL_KEY) == true)
        {
            label = (Label)savedInstanceState.getParcelable(LABEL_KEY);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);

        builder.setTitle(R.string.delete_label_dialog_title);
        builder.setMessage(R.string.delete_label_dialog_message);

        final View view = View.inflate(activity, R.layout.delete_label_dialog_custom_layout, null);
        labelTextView = (TextView)view.findViewById(R.id.label_text_view);
        autoDeleteCheckBox = (CheckBox)view.findViewById(R.id.checkbox);
        autoDeleteCheckBox.setText(R.string.delete_label_dialog_automatic_delete);

        // On API 21 and above, the checkbox keeps its top, left and right padding, but its bottom
        // padding is set to zero.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            final int paddingTop = autoDeleteCheckBox.getPaddingTop();
            final int paddingLeft = autoDeleteCheckBox.getPaddingLeft();
            final int paddingRight = autoDeleteCheckBox.getPaddingRight();
            autoDeleteCheckBox.setPadding(paddingLeft, paddingTop, paddingRight, 0);
        }

        if (label != null)
        {
            UiUtils.bindLabel(label, labelTextView);
        }
        builder.setView(view);

        // Only the positive button sets confirmed. The negative button, back and a touch outside
        // all dismiss with confirmed still false.
        builder.setPositiveButton(R.string.delete_label_dialog_positive_button, new DeleteLabelClickListener(this));
        builder.setNegativeButton(R.string.delete_label_dialog_negative_button, null);

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // With no listener, or one already garbage collected, no result is reported and the
        // preference is left unchanged.
        final DeleteLabelListener listener = listenerRef != null? listenerRef.get() : null;
        if (listener != null)
        {
            // A ticked checkbox turns off future delete confirmations only when the user
            // confirmed. A cancel ignores the checkbox.
            if (confirmed == true && autoDeleteCheckBox.isChecked() == true)
            {
                AppPreferences.getInstance().setConfirmDeletingLabel(false);
            }
            listener.onResult(confirmed, label);
        }
        ACRA.getErrorReporter().putCustomData("DIALOG", "DESTROY: DELETE_LABEL ");
    }

    /**
     * Set by DeleteLabelClickListener and read only in onDismiss.
     */
    boolean confirmed = false;
    private WeakReference<DeleteLabelListener> listenerRef;
    private CheckBox autoDeleteCheckBox;
    private TextView labelTextView;
    private Label label;

    public void setListener(final DeleteLabelListener listener)
    {
        this.listenerRef = new WeakReference<>(listener);
    }
}
