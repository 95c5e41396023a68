/*
 * Carries out the pending undo-able operation on the shared cache, using the ids and settings held
 * by the owning controller. It first increments the static dialogRequestCode and stores the new
 * value as the owner's actionId, which UndoMessageRunnable later passes to the listener. The
 * operation type then selects the cache component. Memo-only calls go through getCacheStore,
 * task-only calls through getCacheReport, and combined, advanced, restore and reminder calls
 * through getCacheMaintenance.
 */
package co.selrinex.android.ui.undo;

import co.selrinex.android.storage.CacheManager;

/**
 * Runnable that processes an undo-able operation
 *
 */
class UndoOperationRunnable implements Runnable {

    /** The owning controller */
    final UndoOperationController owner;

    /**
     * Constructor
     *
     * @param owner The owning controller
     */
    UndoOperationRunnable(UndoOperationController owner) {
        // Save our owner
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {

        // Increment the request code
        owner.actionId = ++UndoOperationController.dialogRequestCode;

        // Invoke the undo-able operation
        switch (owner.operationType) {
            // Memo-only calls through the cache store take just the memo ids. Unlike the task and
            // advanced calls, they pass no paging mode.
            case OPERATION_TYPE_DELETE_MEMOS:
                CacheManager.getInstance().getCacheStore().deleteMemos(
                        owner.context, true, owner.memoIds);
                break;

            case OPERATION_TYPE_DELETE_TASKS:
                CacheManager.getInstance().getCacheReport().deleteTasks(
                        owner.context, true, owner.taskIds, owner.pagingMode);
                break;

            // Advanced-item calls pass task ids and project ids together and leave out memo ids.
            // The matching memos-and-advanced cases add them as the first id list.
            case OPERATION_TYPE_DELETE_ADVANCED_ITEMS:
                CacheManager.getInstance().getCacheMaintenance().deleteAdvancedItems(
                        owner.context, true, owner.taskIds,
                        owner.projectIds, owner.pagingMode);
                break;

            // Combined memo and task deletion is a single maintenance call, not separate store and
            // report calls.
            case OPERATION_TYPE_DELETE_MEMOS_AND_TASKS:
                CacheManager.getInstance().getCacheMaintenance().deleteMemosAndTasks(
                        owner.context, true, owner.memoIds,
                        owner.taskIds, owner.pagingMode);
                break;

            case OPERATION_TYPE_DELETE_MEMOS_AND_ADVANCED_ITEMS:
                CacheManager.getInstance().getCacheMaintenance().deleteMemosAndAdvancedItems(owner.context, true,
                        owner.memoIds, owner.taskIds, owner.projectIds, owner.pagingMode);
                break;

            case OPERATION_TYPE_ARCHIVE_MEMOS:
                CacheManager.getInstance().getCacheStore().archiveMemos(
                        owner.context, true, owner.memoIds);
                break;

            case OPERATION_TYPE_ARCHIVE_TASKS:
                CacheManager.getInstance().getCacheReport().archiveTasks(
                        owner.context, true, owner.taskIds, owner.pagingMode);
                break;

            case OPERATION_TYPE_ARCHIVE_ADVANCED_ITEMS:
                CacheManager.getInstance().getCacheMaintenance().archiveAdvancedItems(
                        owner.context, true, owner.taskIds,
                        owner.projectIds, owner.pagingMode);
                break;

            case OPERATION_TYPE_ARCHIVE_MEMOS_AND_TASKS:
                CacheManager.getInstance().getCacheMaintenance().archiveMemosAndTasks(
                        owner.context, true, owner.memoIds,
                        owner.taskIds, owner.pagingMode);
                break;

            case OPERATION_TYPE_ARCHIVE_MEMOS_AND_ADVANCED_ITEMS:
                CacheManager.getInstance().getCacheMaintenance().archiveMemosAndAdvancedItems(owner.context, true,
                        owner.memoIds, owner.taskIds, owner.projectIds, owner.pagingMode);
                break;

            case OPERATION_TYPE_COMPLETE_TASKS:
                CacheManager.getInstance().getCacheReport().completeTasks(
                        owner.context, true, owner.taskIds, owner.pagingMode);
                break;

            case OPERATION_TYPE_COMPLETE_ADVANCED_ITEMS:
                CacheManager.getInstance().getCacheMaintenance().completeAdvancedItems(
                        owner.context, true, owner.taskIds,
                        owner.projectIds, owner.pagingMode);
                break;

            case OPERATION_TYPE_RESTORE_MEMOS:
                CacheManager.getInstance().getCacheStore().restoreMemos(
                        owner.context, true, owner.memoIds);
                break;

            case OPERATION_TYPE_RESTORE_ADVANCED_ITEMS:
                // Restoring advanced items takes the owner's restorationChanges, not the memo,
                // task and project id lists that the restore dialog shows.
                CacheManager.getInstance().getCacheMaintenance().restoreAdvancedItems(
                        owner.context, true, owner.restorationChanges,
                        owner.pagingMode);
                break;

            case OPERATION_TYPE_DISMISS_REMINDERS:
                // Reminder calls act on eventIds and pass no true flag, unlike every item
                // operation above.
                CacheManager.getInstance().getCacheMaintenance().dismissReminders(owner.context, owner.eventIds);
                break;

            case OPERATION_TYPE_SNOOZE_REMINDERS:
                // The snooze target time comes from the owner's snoozeDateTime. The same
                // operation's message also shows snoozeDescription as a toast.
                CacheManager.getInstance().getCacheMaintenance().snoozeReminders(
                        owner.context, owner.eventIds, owner.snoozeDateTime);
                break;
        }
    }
}
