package co.selrinex.android.ui.undo;

import co.selrinex.android.ui.dialogs.ArchiveItemsDialog;
import co.selrinex.android.ui.dialogs.CompleteItemsDialog;
import co.selrinex.android.ui.dialogs.DeleteItemsConfirmDialog;
import co.selrinex.android.ui.dialogs.DeleteItemsConfirmDialog.DeleteDialogType;
import co.selrinex.android.ui.dialogs.DeleteItemsDialog;
import co.selrinex.android.ui.dialogs.RestoreExpandableListDialogFragment;
import co.selrinex.android.ui.dialogs.SnoozeDialog;
import co.selrinex.android.ui.undo.UndoOperationController.OperationType;

import java.util.List;

/**
 * Runnable that processes the UI dialog to display when processing an undo-able action
 *
 */
class UndoDialogRunnable implements Runnable {

    /** The owning controller */
    final UndoOperationController owner;

    /**
     * Constructor
     *
     * @param owner The owning controller
     */
    UndoDialogRunnable(UndoOperationController owner) {
        // Save our owner
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {

        // Check our current operation type
        if (owner.operationType == OperationType.OPERATION_TYPE_DELETE_MEMOS ||
                owner.operationType == OperationType.OPERATION_TYPE_DELETE_TASKS ||
                owner.operationType == OperationType.OPERATION_TYPE_DELETE_MEMOS_AND_TASKS) {

            // Default to deleting memos
            DeleteDialogType alertDialogType = DeleteDialogType.SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_MEMOS;

            // The first list holds the items of the single type, the second one the tasks of a combined deletion
            List<Long> primaryIds = null;
            // Stays null unless memos and tasks are deleted together, so single-type deletions
            // pass null as the second list.
            List<Long> secondaryIds = null;

            // Process the operation
            switch (owner.operationType) {
                // Only the three deletion types checked by the enclosing condition reach this
                // switch, so the memo default is overwritten in every case.
                case OPERATION_TYPE_DELETE_MEMOS:
                    primaryIds = owner.memoIds;
                    alertDialogType = DeleteDialogType.SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_MEMOS;
                    break;

                case OPERATION_TYPE_DELETE_TASKS:
                    primaryIds = owner.taskIds;
                    alertDialogType = DeleteDialogType.SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_TASKS;
                    break;

                // For the combined deletion, memos go in the first list and tasks in the second.
                case OPERATION_TYPE_DELETE_MEMOS_AND_TASKS:
                    primaryIds = owner.memoIds;
                    secondaryIds = owner.taskIds;
                    alertDialogType = DeleteDialogType.SIMPLE_ITEMS_DELETE_ALERT_DIALOG_TYPE_MEMOS_AND_TASKS;
                    break;
            }

            // Display the confirmation dialog
            DeleteItemsConfirmDialog deleteDialog = DeleteItemsConfirmDialog.newInstance(alertDialogType, primaryIds, secondaryIds);
            // The controller is the listener for the dialog.
            deleteDialog.setListener(owner);
            // Each dialog kind uses its own tag within the owner's fragment manager.
            deleteDialog.show(owner.fragmentManager, "simpleConfirmDeletionItemDialogTag");

        } else if (owner.operationType == OperationType.OPERATION_TYPE_DELETE_ADVANCED_ITEMS ||
                owner.operationType == OperationType.OPERATION_TYPE_DELETE_MEMOS_AND_ADVANCED_ITEMS) {

            // Determine the memos to delete
            List<Long> memoIds = owner.operationType == OperationType.OPERATION_TYPE_DELETE_ADVANCED_ITEMS ?
                    null : owner.memoIds;

            // Display the confirmation dialog
            DeleteItemsDialog deleteDialog = new DeleteItemsDialog(memoIds, owner.taskIds, owner.projectIds);
            // Memo ids are null for advanced-item-only deletion, so the dialog gets no memo list.
            deleteDialog.setListener(owner);

            // Open up the delete confirmation dialog
            deleteDialog.show(owner.fragmentManager, "deleteExpandableDialogTag");

        } else if (owner.operationType == OperationType.OPERATION_TYPE_ARCHIVE_ADVANCED_ITEMS ||
                owner.operationType == OperationType.OPERATION_TYPE_ARCHIVE_MEMOS_AND_ADVANCED_ITEMS) {

            // Determine the memos to archive
            List<Long> memoIds = owner.operationType == OperationType.OPERATION_TYPE_ARCHIVE_ADVANCED_ITEMS ?
                    null : owner.memoIds;

            // Display the confirmation dialog
            ArchiveItemsDialog archiveDialog = new ArchiveItemsDialog(memoIds, owner.taskIds, owner.projectIds);
            // As with deletion, memo ids are null for advanced-item-only archiving.
            archiveDialog.setListener(owner);

            // Open up the archive confirmation dialog
            archiveDialog.show(owner.fragmentManager, "archiveExpandableDialogTag");

        } else if (owner.operationType == OperationType.OPERATION_TYPE_COMPLETE_ADVANCED_ITEMS) {

            // Display the confirmation dialog
            CompleteItemsDialog completeDialog = new CompleteItemsDialog(owner.taskIds, owner.projectIds);
            // Completion takes no memo list, only task and project ids.
            completeDialog.setListener(owner);

            // Open up the complete confirmation dialog
            completeDialog.show(owner.fragmentManager, "completeExpandableDialogTag");

        } else if (owner.operationType == OperationType.OPERATION_TYPE_RESTORE_ADVANCED_ITEMS) {

            // Display the confirmation dialog
            RestoreExpandableListDialogFragment restoreDialog =
                    new RestoreExpandableListDialogFragment(owner.memoIds, owner.taskIds, owner.projectIds);
            // Unlike the other advanced-item dialogs, restoring always passes the memo ids as
            // well.
            restoreDialog.setListener(owner);

            // Open up the restore confirmation dialog
            restoreDialog.show(owner.fragmentManager, "restoreExpandableDialogTag");

        } else if (owner.operationType == OperationType.OPERATION_TYPE_SNOOZE_REMINDERS) {

            // Show the confirmation dialog and allow them specify the snooze options
            SnoozeDialog snoozeDialog = SnoozeDialog.newInstance(owner.eventIds.size());
            // The snooze dialog receives only the number of events, and eventIds must be non-null
            // for that count to be taken. Types matched by no branch, such as archiving memos or
            // dismissing reminders, show no dialog.
            snoozeDialog.setListener(owner);

            // Open up the snooze dialog
            snoozeDialog.show(owner.fragmentManager, "snoozeDialogTag");
        }
    }
}
