/*
 * Configures the shared expandable-list dialog for completing items, with fixed completion
 * resources and log name. Its constructor takes only memo and task id lists.
 */
package co.selrinex.android.ui.dialogs;

import android.annotation.SuppressLint;

import java.util.List;

import co.selrinex.android.R;
import co.selrinex.android.core.OperationType;

/**
 * Class responsible for "complete items" dialog.
 */
public class CompleteItemsDialog extends ExpandableListDialogFragment {

    @Override
    protected OperationType getCollectionType() {
        return OperationType.OPERATION_TYPE_COMPLETE;
    }

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public CompleteItemsDialog() {
    }

    @SuppressLint("ValidFragment")
    public CompleteItemsDialog(List<Long> memoItems, List<Long> taskItems) {
        // Passes null where ArchiveItemsDialog passes its project id list.
        super(null, memoItems, taskItems);
    }

    @Override
    protected boolean isSelectionLocked() {
        return false;
    }

    @Override
    protected int getTitleResId() {
        return R.string.complete_expandable_list_dialog_caption;
    }

    @Override
    protected String getLogName() {
        return "COMPLETE";
    }

    @Override
    protected int getMessageResId() {
        return R.string.complete_items_expandable_dialog_message;
    }

    @Override
    protected int getCancelResId() {
        return R.string.complete_expandable_list_dialog_negative_button;
    }

    @Override
    protected int getPositiveResId() {
        return R.string.complete_expandable_list_dialog_positive_button;
    }
}
