/*
 * Builds a confirmation alert whose title is a plural string counting the ids in one or two long
 * arrays, which newInstance stores in the arguments. The body is a single checkbox offering to
 * skip this confirmation later. The positive button only sets autoDeleteChecked through
 * AutoDeleteCheckListener; the real work happens in onDismiss, which runs however the dialog
 * closes. There, if the weakly held listener is still reachable, a confirmed deletion with the box
 * ticked turns off the matching confirmation preferences. The listener then receives the flag, the
 * dialog type and both id lists.
 */
package co.selrinex.android.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import co.selrinex.android.R;
import co.selrinex.android.preferences.AppPreferences;
import co.selrinex.android.util.CollectionConverters;
import co.selrinex.android.ui.helpers.UiUtils;

import org.acra.ACRA;

/**
 * Class responsible for "delete these items" dialog.
 * Asks the user to confirm the deletion of memos and/or tasks, and offers
 * to skip this confirmation from now on.
 */
public class DeleteItemsConfirmDialog extends DialogFragment {

    private CheckBox autoDeleteCheckbox = null;
    /**
     * Set only by the positive button's listener; it tells a confirmed deletion apart from cancel,
     * outside touch or back in onDismiss.
     */
    boolean autoDeleteChecked = false;

    public enum DeleteDialogType {
        SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_MEMOS,
        SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_TASKS,
        SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_MEMOS_AND_TASKS
    }

    private DeleteDialogType getDialogType() {
        // The type travels as an enum ordinal in the arguments, so the order of the
        // DeleteDialogType constants fixes the mapping; for example, an ordinal of 1 reads back as
        // TASKS.
        return DeleteDialogType.values()[getArguments().getInt("delete_items_dialog_type")];
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ACRA.getErrorReporter().putCustomData("DIALOG", "CREATE: SIMPLE_ITEMS_CONFIRM_DELETION");

        super.onCreateDialog(savedInstanceState);

        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);

        int charSequenceResource = R.plurals.simple_items_confirm_deletion_dialog_memos_caption;
        int numberOfItemsToDelete = 0;

        Bundle args = getArguments();
        if (args != null) {
            // The first id array is dereferenced without a null check, so it must be present; the
            // second may be absent. For example, 3 memo ids and 2 task ids give a count of 5.
            numberOfItemsToDelete += args.getLongArray("delete_items_dialog_item_ids").length;
            long[] array2 = args.getLongArray("delete_items_dialog_item_ids2");
            if (array2 != null) {
                numberOfItemsToDelete += array2.length;
            }
        }

        // No case handles MEMOS, which therefore keeps the memos caption set as the default above.
        switch (getDialogType()) {
            case SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_TASKS:
                charSequenceResource = R.plurals.simple_items_confirm_deletion_dialog_tasks_caption;
                break;
            case SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_MEMOS_AND_TASKS:
                charSequenceResource = R.plurals.simple_items_confirm_deletion_dialog_memos_and_tasks_caption;
                break;
        }
        // The count is both the plural selector and the format argument, so 5 items pick the
        // plural form with 5 in the text.
        String title = getResources().getQuantityString(
                charSequenceResource, numberOfItemsToDelete, numberOfItemsToDelete);
        builder.setTitle(title);

        //checkbox
        autoDeleteCheckbox = new CheckBox(activity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        autoDeleteCheckbox.setLayoutParams(layoutParams);
        autoDeleteCheckbox.setText(R.string.reset_filter_dialog_automatic_reset_setting);
        autoDeleteCheckbox.setTextAppearance(activity, R.style.TextAppearance_AppCompat_Small);

        int checkboxResourceId = R.string.simple_items_confirm_deletion_dialog_memos_auto_deletion_checkbox_text;

        switch (getDialogType()) {
            case SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_TASKS:
                checkboxResourceId = R.string.simple_items_confirm_deletion_dialog_tasks_auto_deletion_checkbox_text;
                break;
            case SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_MEMOS_AND_TASKS:
                checkboxResourceId = R.string.simple_items_confirm_deletion_dialog_memos_and_tasks_auto_deletion_checkbox_text;
                break;
            default:
                break;
        }

        autoDeleteCheckbox.setText(checkboxResourceId);

        // 15 dp converted to pixels is used as the left, top and right inset of the checkbox; the
        // bottom inset is 0.
        int padding = UiUtils.dpToPixels(getResources(), 15);

        builder.setView(autoDeleteCheckbox, padding, padding, padding, 0);

        //buttons
        builder.setPositiveButton(
                R.string.simple_items_confirm_deletion_dialog_positive_button,
                new AutoDeleteCheckListener(this));
        // With no listener, cancel only dismisses, which leaves autoDeleteChecked false.
        builder.setNegativeButton(R.string.simple_items_confirm_deletion_dialog_negative_button, null);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // If the listener is gone, nothing is reported and no preference is changed.
        DeleteItemsListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            // Preferences change only when the positive button was pressed and the box is ticked;
            // MEMOS_AND_TASKS turns off both memo and task confirmation.
            if (autoDeleteChecked) {
                if (autoDeleteCheckbox.isChecked()) { //confirmation should not be required next time
                    switch (getDialogType()) {
                        case SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_MEMOS:
                            AppPreferences.getInstance().setConfirmMemosDeletion(false);
                            break;
                        case SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_TASKS:
                            AppPreferences.getInstance().setConfirmTasksDeletion(false);
                            break;
                        case SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_MEMOS_AND_TASKS:
                            AppPreferences.getInstance().setConfirmMemosDeletion(false);
                            AppPreferences.getInstance().setConfirmTasksDeletion(false);
                            break;
                        default:
                            break;
                    }
                }
            }
            // An absent second array reaches the listener as null rather than as an empty list.
            long[] longArray2 = getArguments().getLongArray("delete_items_dialog_item_ids2");
            List<Long> longList2 = null;
            if (longArray2 != null) {
                longList2 = CollectionConverters.toLongList(longArray2);
            }
            // The first argument is autoDeleteChecked, which is true only after the positive
            // button, whatever the checkbox state.
            listener.onItemsDeleted(autoDeleteChecked, getDialogType(),
                    CollectionConverters.
                            toLongList(getArguments().getLongArray("delete_items_dialog_item_ids")),
                    longList2);
        }

        ACRA.getErrorReporter().putCustomData("DIALOG", "DESTROY: SIMPLE_ITEMS_CONFIRM_DELETION");
    }

    public static DeleteItemsConfirmDialog newInstance(DeleteDialogType dialogType, List<Long> data,
                                                       List<Long> data2) {
        DeleteItemsConfirmDialog fragment = new DeleteItemsConfirmDialog();

        Bundle arguments = new Bundle();
        // Stored by ordinal; getDialogType indexes values() with it.
        arguments.putInt("delete_items_dialog_type", dialogType.ordinal());

        arguments.putLongArray("delete_items_dialog_item_ids", CollectionConverters.toLongArray(data));
        arguments.putLongArray("delete_items_dialog_item_ids2", CollectionConverters.toLongArray(data2));

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Interface to be implemented by the listener of this dialog.
     */
    public interface DeleteItemsListener {
        void onItemsDeleted(boolean deletionWillBeConfirmedFromNowOn, DeleteDialogType dialogType,
                            List<Long> data, List<Long> data2);
    }

    private WeakReference<DeleteItemsListener> listenerRef;

    /**
     * Assigns the listener to this dialog.
     *
     * @param listener The listener to be assigned.
     */
    public void setListener(DeleteItemsListener listener) {
        // A weak reference does not keep the listener alive, and nothing stores it in the
        // arguments, so a re-created dialog has no listener until setListener is called again.
        this.listenerRef = new WeakReference<>(listener);
    }
}
