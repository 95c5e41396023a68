/*
 * Configures the shared expandable list dialog for deleting items: each override hands the base
 * class one fixed value, namely the delete operation type, a locked selection, the log name and
 * the string resources for the title, the message and both buttons. The second constructor passes
 * its three lists straight to the base class, and the no-arg one lets Android re-create the
 * fragment.
 */
package co.selrinex.android.ui.dialogs;

import android.annotation.SuppressLint;

import java.util.List;

import co.selrinex.android.R;
import co.selrinex.android.core.OperationType;

public class DeleteItemsDialog extends ExpandableListDialogFragment {

    /**
     * No-arg constructor used by Android's instantiation mechanics.
     */
    public DeleteItemsDialog() {
        super();
    }

    @SuppressLint("ValidFragment")
    public DeleteItemsDialog(List<Long> aIcons, List<Long> aCheckedIcons, List<Long> aInvisibleIcons) {
        super(aIcons, aCheckedIcons, aInvisibleIcons);
    }

    @Override
    protected OperationType getCollectionType() {
        return OperationType.OPERATION_TYPE_DELETE;
    }

    @Override
    protected boolean isSelectionLocked() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        return R.string.delete_expandable_list_dialog_caption;
    }

    @Override
    protected String getLogName() {
        return "DELETE";
    }

    @Override
    protected int getMessageResId() {
        return R.string.delete_items_expandable_dialog_message;
    }

    @Override
    protected int getCancelResId() {
        return R.string.delete_expandable_list_dialog_negative_button;
    }

    @Override
    protected int getPositiveResId() {
        return R.string.delete_expandable_list_dialog_positive_button;
    }
}
