/*
 * Configures the shared expandable-list dialog for archiving. Each override returns a fixed
 * archive value: the operation type, the string resources and the log name. The three-list
 * constructor hands the project, memo and task id lists unchanged to the superclass.
 */
package co.selrinex.android.ui.dialogs;

import android.annotation.SuppressLint;

import java.util.List;

import co.selrinex.android.R;
import co.selrinex.android.core.OperationType;

/**
 * Class responsible for "archive items" dialog.
 */
public class ArchiveItemsDialog extends ExpandableListDialogFragment {

    /**
     * Gets the operation type of this dialog, {@link OperationType#OPERATION_TYPE_ARCHIVE}.
     */
    @Override
    protected OperationType getCollectionType() {
        return OperationType.OPERATION_TYPE_ARCHIVE;
    }

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment; unlike
     * the list constructor it passes no item lists to the superclass.
     */
    public ArchiveItemsDialog() {
    }

    @SuppressLint("ValidFragment")
    public ArchiveItemsDialog(final List<Long> projectItems, List<Long> memoItems, List<Long> taskItems) {
        super(projectItems, memoItems, taskItems);
    }

    @Override
    protected boolean isSelectionLocked() {
        return false;
    }

    @Override
    protected int getTitleResId() {
        return R.string.archive_expandable_list_dialog_caption;
    }

    @Override
    protected String getLogName() {
        return "ARCHIVE";
    }

    @Override
    protected int getMessageResId() {
        return R.string.archive_items_expandable_dialog_message;
    }

    @Override
    protected int getCancelResId() {
        return R.string.archive_expandable_list_dialog_negative_button;
    }

    @Override
    protected int getPositiveResId() {
        return R.string.archive_expandable_list_dialog_positive_button;
    }
}
