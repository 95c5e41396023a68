/*
 * Reverses the started operation when the user taps undo, using the state held by the owning
 * controller. onTransition picks, by operation type, the undo call on the memo, task or shared
 * maintenance store of the CacheManager, and passes the ids that the operation used. Unlike the
 * finalize transition it does not clear the controller's state.
 */
package co.selrinex.android.ui.undo;

import co.selrinex.android.storage.CacheManager;
import co.selrinex.android.util.StateMachine;

/**
 * Transition taken when the user taps undo: the started operation is undone with the same ids.
 * The undo notification then ends the flow in the controller.
 */
class UndoTransition extends StateMachine.Transition {

    /** The owning controller */
    final UndoOperationController owner;

    UndoTransition(UndoOperationController owner, String event, String fromState, String toState) {
        super(event, fromState, toState);
        // The controller's fields must still describe the started operation when the transition
        // runs, because they are read only then.
        this.owner = owner;
    }

    @Override
    public void onTransition() {
        // Covers deletions, archives, completions, restorations and reminder operations; a type
        // without a case makes no call.
        switch (owner.operationType) {
            // Memo-only operations use the cache store and take only the memo ids, with no paging
            // mode.
            case OPERATION_TYPE_DELETE_MEMOS:
                CacheManager.getInstance().getCacheStore().undoDeleteMemos(
                        owner.context, true, owner.memoIds);
                break;
            // Task-only operations use the report store and also pass the paging mode.
            case OPERATION_TYPE_DELETE_TASKS:
                CacheManager.getInstance().getCacheReport().undoDeleteTasks(
                        owner.context, true, owner.taskIds, owner.pagingMode);
                break;
            // Operations on tasks with projects, and on memos mixed with tasks or projects, go to
            // the maintenance store, which takes each id list it needs.
            case OPERATION_TYPE_DELETE_ADVANCED_ITEMS:
                CacheManager.getInstance().getCacheMaintenance().undoDeleteAdvancedItems(
                        owner.context, true, owner.taskIds, owner.projectIds, owner.pagingMode);
                break;
            case OPERATION_TYPE_DELETE_MEMOS_AND_TASKS:
                CacheManager.getInstance().getCacheMaintenance().undoDeleteMemosAndTasks(
                        owner.context, true, owner.memoIds, owner.taskIds, owner.pagingMode);
                break;
            case OPERATION_TYPE_DELETE_MEMOS_AND_ADVANCED_ITEMS:
                CacheManager.getInstance().getCacheMaintenance().undoDeleteMemosAndAdvancedItems(owner.context, true,
                        owner.memoIds, owner.taskIds, owner.projectIds, owner.pagingMode);
                break;
            case OPERATION_TYPE_ARCHIVE_MEMOS:
                CacheManager.getInstance().getCacheStore().undoArchiveMemos(
                        owner.context, true, owner.memoIds);
                break;
            case OPERATION_TYPE_ARCHIVE_TASKS:
                CacheManager.getInstance().getCacheReport().undoArchiveTasks(
                        owner.context, true, owner.taskIds, owner.pagingMode);
                break;
            case OPERATION_TYPE_ARCHIVE_ADVANCED_ITEMS:
                CacheManager.getInstance().getCacheMaintenance().undoArchiveAdvancedItems(
                        owner.context, true, owner.taskIds, owner.projectIds, owner.pagingMode);
                break;
            case OPERATION_TYPE_ARCHIVE_MEMOS_AND_TASKS:
                CacheManager.getInstance().getCacheMaintenance().undoArchiveMemosAndTasks(
                        owner.context, true, owner.memoIds, owner.taskIds, owner.pagingMode);
                break;
            case OPERATION_TYPE_ARCHIVE_MEMOS_AND_ADVANCED_ITEMS:
                CacheManager.getInstance().getCacheMaintenance().undoArchiveMemosAndAdvancedItems(owner.context, true,
                        owner.memoIds, owner.taskIds, owner.projectIds, owner.pagingMode);
                break;
            case OPERATION_TYPE_COMPLETE_TASKS:
                // A completion is undone only for tasks and advanced items; there is no memo case.
                CacheManager.getInstance().getCacheReport().undoCompleteTasks(
                        owner.context, true, owner.taskIds, owner.pagingMode);
                break;
            case OPERATION_TYPE_COMPLETE_ADVANCED_ITEMS:
                CacheManager.getInstance().getCacheMaintenance().undoCompleteAdvancedItems(
                        owner.context, true, owner.taskIds, owner.projectIds, owner.pagingMode);
                break;
            case OPERATION_TYPE_RESTORE_MEMOS:
                CacheManager.getInstance().getCacheStore().undoRestoreMemos(
                        owner.context, true, owner.memoIds);
                break;
            case OPERATION_TYPE_RESTORE_ADVANCED_ITEMS:
                // The restoration of advanced items is undone from the recorded
                // restorationChanges, not from id lists.
                CacheManager.getInstance().getCacheMaintenance().undoRestoreAdvancedItems(
                        owner.context, true, owner.restorationChanges, owner.pagingMode);
                break;
            case OPERATION_TYPE_DISMISS_REMINDERS:
                // Reminder operations pass only the context and the event ids, with no flag and no
                // paging mode.
                CacheManager.getInstance().getCacheMaintenance().undoDismissReminders(owner.context, owner.eventIds);
                break;
            case OPERATION_TYPE_SNOOZE_REMINDERS:
                CacheManager.getInstance().getCacheMaintenance().undoSnoozeReminders(owner.context, owner.eventIds);
                break;
        }
    }
}
