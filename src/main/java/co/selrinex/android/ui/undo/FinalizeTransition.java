/*
 * Finishes the undo-able operation held by the owning controller once the user lets the undo bar
 * go. onTransition reads the operation type and the id lists from the controller and passes them
 * to the matching finish call on one of the CacheManager stores, then clears the controller's
 * operation state. Operation types without a case here, such as archive, complete or reminder
 * operations, make no store call and only have their state cleared.
 */
package co.selrinex.android.ui.undo;

import co.selrinex.android.storage.CacheManager;
import co.selrinex.android.util.StateMachine;

/**
 * Transition taken when the undo bar is let go: deletions and restorations, which wait for this
 * decision, are finished (a memo restore has nothing to finish), and the operation is cleared. The other operations are already final.
 */
class FinalizeTransition extends StateMachine.Transition {

    /** The owning controller */
    final UndoOperationController owner;

    FinalizeTransition(UndoOperationController owner, String event, String fromState, String toState) {
        super(event, fromState, toState);
        // The controller is both the source of the ids read at transition time and the object
        // whose state is cleared afterwards.
        this.owner = owner;
    }

    @Override
    public void onTransition() {
        switch (owner.operationType) {
            // Memo-only deletions go to the cache store and take no paging mode; the cases that
            // touch tasks or projects all pass the controller's pagingMode.
            case OPERATION_TYPE_DELETE_MEMOS:
                CacheManager.getInstance().getCacheStore().finishDeleteMemos(
                        owner.context, true, owner.memoIds);
                break;
            case OPERATION_TYPE_DELETE_TASKS:
                CacheManager.getInstance().getCacheReport().finishDeleteTasks(
                        owner.context, true, owner.taskIds, owner.pagingMode);
                break;
            case OPERATION_TYPE_DELETE_ADVANCED_ITEMS:
                CacheManager.getInstance().getCacheMaintenance().finishDeleteAdvancedItems(
                        owner.context, true, owner.taskIds, owner.projectIds, owner.pagingMode);
                break;
            case OPERATION_TYPE_DELETE_MEMOS_AND_TASKS:
                CacheManager.getInstance().getCacheMaintenance().finishDeleteMemosAndTasks(
                        owner.context, true, owner.memoIds, owner.taskIds, owner.pagingMode);
                break;
            case OPERATION_TYPE_DELETE_MEMOS_AND_ADVANCED_ITEMS:
                CacheManager.getInstance().getCacheMaintenance().finishDeleteMemosAndAdvancedItems(owner.context, true,
                        owner.memoIds, owner.taskIds, owner.projectIds, owner.pagingMode);
                break;
            case OPERATION_TYPE_RESTORE_ADVANCED_ITEMS:
                // A restoration passes the recorded restorationChanges instead of id lists.
                CacheManager.getInstance().getCacheMaintenance().finishRestoreAdvancedItems(
                        owner.context, true, owner.restorationChanges, owner.pagingMode);
                break;
        }
        // Runs for every operation type after any finish call, so a later operation starts with
        // empty state.
        owner.clearOperationState();
    }
}
