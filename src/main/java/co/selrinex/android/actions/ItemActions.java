/*
 * ItemActions is one shared object that turns item requests into task runs, reminder requests or
 * single storage reads. The write methods with a body fill an argument holder with the caller's id
 * lists or data object. They then build a task with a phase (start, perform, finish or undo) and
 * an item-type tag, and call execute with the holder, forwarding the context, the boolean and the
 * trailing payload unchanged. The read methods get a data source from DatabaseManager, run one
 * query, and return its result, or null when the query throws AttachmentDaoException. Reminder
 * methods queue an event operation on RemindersService2, and the only stored state is the lazily
 * created instance.
 */
package co.selrinex.android.actions;

import android.content.Context;

import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.OperationType;
import co.selrinex.android.core.filter.BasicItem;
import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.core.filter.DefaultItem;
import co.selrinex.android.core.filter.ReminderItem;
import co.selrinex.android.core.ops.SelectionBundle;
import co.selrinex.android.core.ops.SelectionIndex;
import co.selrinex.android.core.ops.SelectionState;
import co.selrinex.android.data.AttachmentDaoException;
import co.selrinex.android.data.ItemDao;
import co.selrinex.android.data.ItemStore2;
import co.selrinex.android.data.ProjectDataSource;
import co.selrinex.android.data.TaskDataSource;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.engine.reminders.RemindersService2;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.BasicItemData;
import co.selrinex.android.model.BasicMemoData;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.ReminderData;

import java.util.List;

/**
 * One object serves all four interfaces, so a caller holding any of them reaches the same methods.
 * The overloads of update, queryItems, undoDeleteMemos and finishDeleteMemos differ only by their
 * parameter lists, and the right one is picked by the arguments passed.
 */
public class ItemActions implements ItemTrashOps, MemoTrashOps, TaskTrashOps, ItemService {
    
    /**
     * This is the only field, so every method works only on its arguments plus what
     * DatabaseManager and the task classes hold. It stays null until the first getInstance call.
     */
    private static ItemActions instance;
    
    /**
     * Being private, the constructor leaves getInstance as the only way to get an object, from
     * outside and inside the class alike.
     */
    private ItemActions() {}
    
    public static ItemActions getInstance() {
        // The null check makes the first call create the object and every later call return that
        // same object. Nothing in this class ever sets the field back to null.
        if (instance == null) {
            instance = new ItemActions();
        }
        return instance;
    }

    /**
     * Starts a delete of memos and advanced items. The argument order matters: memoIds becomes
     * the memo ids, taskIds the task ids and advancedIds the advanced ids. The trailing Object
     * reaches the task unchanged.
     */
    @Override
    public void deleteMemosAndAdvancedItems(Context context, boolean relevant, List<Long> memoIds, List<Long> taskIds, List<Long> advancedIds, Object payload) {
        // The holder goes to the task with the list references exactly as the caller passed them.
        // Nothing here checks them for null, for emptiness or for duplicate ids.
        DeleteItemsTask.DeleteArgs deleteArgs = new DeleteItemsTask.DeleteArgs();
        deleteArgs.setMemoIds(memoIds);
        deleteArgs.setTaskIds(taskIds);
        deleteArgs.setAdvancedIds(advancedIds);
        // The phase START and the MEMOS_AND_ADVANCED_ITEMS tag pick the work the task does. This
        // method returns nothing, so the caller learns of the outcome only through whatever the
        // task does with the payload.
        new DeleteItemsTask(context, relevant, DeleteItemsTask.DeleteOperation.DELETE_OPERATION_TYPE_START, DeleteItemsTask.DeleteItemsType.DELETE_ITEMS_TYPE_MEMOS_AND_ADVANCED_ITEMS, payload).execute(deleteArgs);
    }

    /**
     * Starts a task delete with taskIds as the task ids. The trailing Object is forwarded
     * unchanged.
     */
    @Override
    public void deleteTasks(Context context, boolean relevant, List<Long> taskIds, Object payload) {
        // Only the task id list is set here, because the TASKS tag covers task ids alone.
        DeleteItemsTask.DeleteArgs deleteArgs = new DeleteItemsTask.DeleteArgs();
        deleteArgs.setTaskIds(taskIds);
        new DeleteItemsTask(context, relevant, DeleteItemsTask.DeleteOperation.DELETE_OPERATION_TYPE_START, DeleteItemsTask.DeleteItemsType.DELETE_ITEMS_TYPE_TASKS, payload).execute(deleteArgs);
    }

    /**
     * Finishes a memos-and-tasks delete. memoIds holds the memo ids and taskIds the task ids.
     */
    @Override
    public void finishDeleteMemosAndTasks(Context context, boolean relevant, List<Long> memoIds, List<Long> taskIds, Object payload) {
        // This call shares the MEMOS_AND_TASKS tag and the two-list fill with deleteMemosAndTasks
        // and undoDeleteMemosAndTasks; only the phase differs.
        DeleteItemsTask.DeleteArgs deleteArgs = new DeleteItemsTask.DeleteArgs();
        deleteArgs.setMemoIds(memoIds);
        deleteArgs.setTaskIds(taskIds);
        new DeleteItemsTask(context, relevant, DeleteItemsTask.DeleteOperation.DELETE_OPERATION_TYPE_FINISH, DeleteItemsTask.DeleteItemsType.DELETE_ITEMS_TYPE_MEMOS_AND_TASKS, payload).execute(deleteArgs);
    }

    /**
     * Undoes a task delete for the ids in taskIds.
     */
    @Override
    public void undoDeleteTasks(Context context, boolean relevant, List<Long> taskIds, Object payload) {
        // This call shares the TASKS tag with deleteTasks and finishDeleteTasks; only the UNDO
        // phase sets it apart.
        DeleteItemsTask.DeleteArgs deleteArgs = new DeleteItemsTask.DeleteArgs();
        deleteArgs.setTaskIds(taskIds);
        new DeleteItemsTask(context, relevant, DeleteItemsTask.DeleteOperation.DELETE_OPERATION_TYPE_UNDO, DeleteItemsTask.DeleteItemsType.DELETE_ITEMS_TYPE_TASKS, payload).execute(deleteArgs);
    }

    /**
     * Finishes a task delete for the ids in taskIds.
     */
    @Override
    public void finishDeleteTasks(Context context, boolean relevant, List<Long> taskIds, Object payload) {
        DeleteItemsTask.DeleteArgs deleteArgs = new DeleteItemsTask.DeleteArgs();
        deleteArgs.setTaskIds(taskIds);
        new DeleteItemsTask(context, relevant, DeleteItemsTask.DeleteOperation.DELETE_OPERATION_TYPE_FINISH, DeleteItemsTask.DeleteItemsType.DELETE_ITEMS_TYPE_TASKS, payload).execute(deleteArgs);
    }

    /**
     * Undoes a task archive for the ids in taskIds.
     */
    @Override
    public void undoArchiveTasks(Context context, boolean relevant, List<Long> taskIds, Object payload) {
        // In this class the archive calls use only two phases, PERFORM and UNDO. Unlike delete,
        // archive has no finish step here.
        ArchiveTask.ArchiveParams operationArgs = new ArchiveTask.ArchiveParams();
        operationArgs.setTaskIds(taskIds);
        new ArchiveTask(context, relevant, ArchiveTask.ArchiveOperationType.ARCHIVE_OPERATION_TYPE_UNDO, ArchiveTask.ArchiveItemsType.ARCHIVE_ITEMS_TYPE_TASKS, payload).execute(operationArgs);
    }

    /**
     * Starts completing the tasks in taskIds.
     */
    @Override
    public void completeTasks(Context context, boolean relevant, List<Long> taskIds, Object payload) {
        // In this class the complete calls use only the START and UNDO phases, the latter in
        // undoCompleteTasks.
        CompleteTask.CompleteParams completeArgs = new CompleteTask.CompleteParams();
        completeArgs.setTaskIds(taskIds);
        new CompleteTask(context, relevant, CompleteTask.CompleteOperationType.COMPLETE_OPERATION_TYPE_START, CompleteTask.CompleteItemsType.COMPLETE_ITEMS_TYPE_TASKS, payload).execute(completeArgs);
    }

    // The operations below that have an empty body do nothing.
    @Override
    public void openItems(Context context, boolean relevant, List<Long> primary, List<Long> secondary, Object payload) {}

    /**
     * Archives the memos in memoIds. Like the other single-list memo actions here, it passes null
     * as the task's trailing argument.
     */
    @Override
    public void archiveMemos(Context context, boolean relevant, List<Long> memoIds) {
        // The memo-only archive has no payload parameter, so the task gets null in that slot. A
        // memo archive is undone through undoArchiveMemos with the same list.
        ArchiveTask.ArchiveParams operationArgs = new ArchiveTask.ArchiveParams();
        operationArgs.setMemoIds(memoIds);
        new ArchiveTask(context, relevant, ArchiveTask.ArchiveOperationType.ARCHIVE_OPERATION_TYPE_PERFORM, ArchiveTask.ArchiveItemsType.ARCHIVE_ITEMS_TYPE_MEMOS, null).execute(operationArgs);
    }

    @Override
    public void applyChanges(Context context, boolean relevant, List<Long> primary, List<Long> secondary, Object payload) {}

    /**
     * Archives the tasks in taskIds and forwards the caller's trailing Object.
     */
    @Override
    public void archiveTasks(Context context, boolean relevant, List<Long> taskIds, Object payload) {
        // The TASKS-tagged archive holder carries only task ids. The undo path in undoArchiveTasks
        // fills the holder the same way.
        ArchiveTask.ArchiveParams operationArgs = new ArchiveTask.ArchiveParams();
        operationArgs.setTaskIds(taskIds);
        new ArchiveTask(context, relevant, ArchiveTask.ArchiveOperationType.ARCHIVE_OPERATION_TYPE_PERFORM, ArchiveTask.ArchiveItemsType.ARCHIVE_ITEMS_TYPE_TASKS, payload).execute(operationArgs);
    }

    @Override
    public void clearItemCounts(Context context, List<Long> ids) {}

    /**
     * Starts a memos-and-tasks delete. memoIds gives the memo ids and taskIds the task ids.
     */
    @Override
    public void deleteMemosAndTasks(Context context, boolean relevant, List<Long> memoIds, List<Long> taskIds, Object payload) {
        // The START phase pairs with finishDeleteMemosAndTasks (FINISH) and
        // undoDeleteMemosAndTasks (UNDO). All three fill the memo and task lists identically.
        DeleteItemsTask.DeleteArgs deleteArgs = new DeleteItemsTask.DeleteArgs();
        deleteArgs.setMemoIds(memoIds);
        deleteArgs.setTaskIds(taskIds);
        new DeleteItemsTask(context, relevant, DeleteItemsTask.DeleteOperation.DELETE_OPERATION_TYPE_START, DeleteItemsTask.DeleteItemsType.DELETE_ITEMS_TYPE_MEMOS_AND_TASKS, payload).execute(deleteArgs);
    }

    @Override
    public void update(Context context, boolean relevant, ExtendedMemoData memoData) {
        // This overload writes the memo through AddItemTask. The five-argument update overload for
        // memos goes through ItemUpdateTask instead. The single memo is wrapped in a one-element
        // ExtendedItemData array because that is the type execute receives, and the payload slot
        // is null.
        new AddItemTask(context, relevant, ItemType.MEMO, null).execute(new ExtendedItemData[]{memoData});
    }

    /**
     * Undoes an advanced-items delete. taskIds fills the task ids and advancedIds the advanced ids.
     */
    @Override
    public void undoDeleteAdvancedItems(Context context, boolean relevant, List<Long> taskIds, List<Long> advancedIds, Object payload) {
        // The ADVANCED_ITEMS tag here carries both a task list and an advanced list. The start and
        // finish delete calls for advanced items fill the same two lists.
        DeleteItemsTask.DeleteArgs deleteArgs = new DeleteItemsTask.DeleteArgs();
        deleteArgs.setTaskIds(taskIds);
        deleteArgs.setAdvancedIds(advancedIds);
        new DeleteItemsTask(context, relevant, DeleteItemsTask.DeleteOperation.DELETE_OPERATION_TYPE_UNDO, DeleteItemsTask.DeleteItemsType.DELETE_ITEMS_TYPE_ADVANCED_ITEMS, payload).execute(deleteArgs);
    }

    @Override
    public void linkItems(Context context, boolean relevant, List<Long> primary, List<Long> secondary, Object payload) {}

    /**
     * Archives advanced items. taskIds fills the task ids and advancedIds the advanced ids.
     */
    @Override
    public void archiveAdvancedItems(Context context, boolean relevant, List<Long> taskIds, List<Long> advancedIds, Object payload) {
        // The PERFORM phase with the ADVANCED_ITEMS tag; undoArchiveAdvancedItems fills the same
        // two lists under UNDO.
        ArchiveTask.ArchiveParams operationArgs = new ArchiveTask.ArchiveParams();
        operationArgs.setTaskIds(taskIds);
        operationArgs.setAdvancedIds(advancedIds);
        new ArchiveTask(context, relevant, ArchiveTask.ArchiveOperationType.ARCHIVE_OPERATION_TYPE_PERFORM, ArchiveTask.ArchiveItemsType.ARCHIVE_ITEMS_TYPE_ADVANCED_ITEMS, payload).execute(operationArgs);
    }

    /**
     * Finishes a restore of the advanced items in the selection bundle. payload becomes the
     * task's trailing argument.
     */
    @Override
    public void finishRestoreAdvancedItems(Context context, boolean relevant, SelectionBundle selectionArgs, Object payload) {
        // Advanced-item restores take a SelectionBundle rather than id lists, while memo restores
        // take plain memo ids. Start, finish and undo all pass the bundle through
        // setAdvancedItems.
        RestoreItemsTask.RestoreArgs restoreArgs = new RestoreItemsTask.RestoreArgs();
        restoreArgs.setAdvancedItems(selectionArgs);
        new RestoreItemsTask(context, relevant, RestoreItemsTask.RestoreOperation.RESTORE_OPERATION_TYPE_FINISH, RestoreItemsTask.RestoreItemsType.RESTORE_ITEMS_TYPE_ADVANCED_ITEMS, payload).execute(restoreArgs);
    }

    /**
     * Starts completing advanced items, with taskIds as the task ids and advancedIds as the advanced
     * ids.
     */
    @Override
    public void completeAdvancedItems(Context context, boolean relevant, List<Long> taskIds, List<Long> advancedIds, Object payload) {
        // Task and advanced lists are both set. undoCompleteAdvancedItems builds the same holder
        // with the UNDO phase.
        CompleteTask.CompleteParams completeArgs = new CompleteTask.CompleteParams();
        completeArgs.setTaskIds(taskIds);
        completeArgs.setAdvancedIds(advancedIds);
        new CompleteTask(context, relevant, CompleteTask.CompleteOperationType.COMPLETE_OPERATION_TYPE_START, CompleteTask.CompleteItemsType.COMPLETE_ITEMS_TYPE_ADVANCED_ITEMS, payload).execute(completeArgs);
    }

    /**
     * Archives memos and tasks. memoIds gives the memo ids and taskIds the task ids.
     */
    @Override
    public void archiveMemosAndTasks(Context context, boolean relevant, List<Long> memoIds, List<Long> taskIds, Object payload) {
        // Both lists are set before execute, so the MEMOS_AND_TASKS archive sees memos and tasks
        // in one run.
        ArchiveTask.ArchiveParams operationArgs = new ArchiveTask.ArchiveParams();
        operationArgs.setMemoIds(memoIds);
        operationArgs.setTaskIds(taskIds);
        new ArchiveTask(context, relevant, ArchiveTask.ArchiveOperationType.ARCHIVE_OPERATION_TYPE_PERFORM, ArchiveTask.ArchiveItemsType.ARCHIVE_ITEMS_TYPE_MEMOS_AND_TASKS, payload).execute(operationArgs);
    }

    /**
     * Starts a restore of the advanced items in the bundle. finishRestoreAdvancedItems and
     * undoRestoreAdvancedItems reuse the same holder shape with the FINISH and UNDO phases.
     */
    @Override
    public void restoreAdvancedItems(Context context, boolean relevant, SelectionBundle selectionArgs, Object payload) {
        // The bundle is handed over as given; nothing here reads or checks it.
        RestoreItemsTask.RestoreArgs restoreArgs = new RestoreItemsTask.RestoreArgs();
        restoreArgs.setAdvancedItems(selectionArgs);
        new RestoreItemsTask(context, relevant, RestoreItemsTask.RestoreOperation.RESTORE_OPERATION_TYPE_START, RestoreItemsTask.RestoreItemsType.RESTORE_ITEMS_TYPE_ADVANCED_ITEMS, payload).execute(restoreArgs);
    }

    /**
     * Undoes a memo restore for memoIds, with a null trailing argument.
     */
    @Override
    public void undoRestoreMemos(Context context, boolean relevant, List<Long> memoIds) {
        // The memo restore methods take no payload, so null fills the task's trailing slot.
        RestoreItemsTask.RestoreArgs restoreArgs = new RestoreItemsTask.RestoreArgs();
        restoreArgs.setMemoIds(memoIds);
        new RestoreItemsTask(context, relevant, RestoreItemsTask.RestoreOperation.RESTORE_OPERATION_TYPE_UNDO, RestoreItemsTask.RestoreItemsType.RESTORE_ITEMS_TYPE_MEMOS, null).execute(restoreArgs);
    }

    /**
     * Starts a memo restore for memoIds, with a null trailing argument.
     */
    @Override
    public void restoreMemos(Context context, boolean relevant, List<Long> memoIds) {
        // START for memo restores; undoRestoreMemos pairs with it under the UNDO phase.
        RestoreItemsTask.RestoreArgs restoreArgs = new RestoreItemsTask.RestoreArgs();
        restoreArgs.setMemoIds(memoIds);
        new RestoreItemsTask(context, relevant, RestoreItemsTask.RestoreOperation.RESTORE_OPERATION_TYPE_START, RestoreItemsTask.RestoreItemsType.RESTORE_ITEMS_TYPE_MEMOS, null).execute(restoreArgs);
    }

    /**
     * Reads reminder data for the filter through the item DAO's querySummary.
     */
    @Override
    public ItemList<ReminderData> loadReminders(Context context, CategorizedItem categorizedItem) {
        ItemList<co.selrinex.android.model.ReminderData> entries;
        // The application context, not the caller's context, is used to reach DatabaseManager.
        // Most reads here do the same, but queryItems, countItems and queryItemGroups pass the
        // caller's context as is.
        ItemDao dao = DatabaseManager.getInstance(context.getApplicationContext()).getItemOperations();
        try {
            // Only AttachmentDaoException is caught, and other exceptions reach the caller. After
            // the stack trace is printed the method returns null. A null return therefore means
            // either a failed read or a null result from querySummary.
            entries = dao.querySummary(categorizedItem);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            entries = null;
        }
        return entries;
    }

    @Override
    public void undoRestoreAdvancedItems(Context context, boolean relevant, SelectionBundle selectionArgs, Object payload) {
        RestoreItemsTask.RestoreArgs restoreArgs = new RestoreItemsTask.RestoreArgs();
        restoreArgs.setAdvancedItems(selectionArgs);
        new RestoreItemsTask(context, relevant, RestoreItemsTask.RestoreOperation.RESTORE_OPERATION_TYPE_UNDO, RestoreItemsTask.RestoreItemsType.RESTORE_ITEMS_TYPE_ADVANCED_ITEMS, payload).execute(restoreArgs);
    }

    @Override
    public SelectionState queryItems(Context context, List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) {
        SelectionState diff;
        // DatabaseManager gets the caller's context directly here, not its application context.
        ItemDao dao = DatabaseManager.getInstance(context).getItemOperations();
        try {
            diff = dao.computeDiff(memoIds, taskIds, projectIds);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            diff = null;
        }
        return diff;
    }

    @Override
    public ItemList<BasicTaskData> loadBasicTasks(Context context, CategorizedItem categorizedItem) {
        ItemList<BasicTaskData> entries;
        TaskDataSource src = DatabaseManager.getInstance(context.getApplicationContext()).getTaskRepository();
        try {
            entries = src.getTaskDataBasicList(categorizedItem);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            entries = null;
        }
        return entries;
    }

    @Override
    public List<Long> loadIds(Context context, CategorizedItem categorizedItem) {
        List<Long> ids;
        TaskDataSource src = DatabaseManager.getInstance(context.getApplicationContext()).getTaskRepository();
        try {
            ids = src.getTaskIdList(categorizedItem);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            ids = null;
        }
        return ids;
    }

    @Override
    public List<Long> getProjectIds(Context context, CategorizedItem categorizedItem) {
        List<Long> ids;
        ProjectDataSource src = DatabaseManager.getInstance(context.getApplicationContext()).getProjectRepository();
        try {
            ids = src.getProjectIdList(categorizedItem);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            ids = null;
        }
        return ids;
    }

    @Override
    public List<Long> loadTaskIds(Context context, CategorizedItem categorizedItem) {
        List<Long> ids;
        ItemDao dao = DatabaseManager.getInstance(context.getApplicationContext()).getItemOperations();
        try {
            ids = dao.selectIds(categorizedItem);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            ids = null;
        }
        return ids;
    }

    @Override
    public SelectionIndex countItems(Context context, List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) {
        SelectionIndex results;
        // Like queryItems, this uses the caller's context as given.
        ItemDao dao = DatabaseManager.getInstance(context).getItemOperations();
        try {
            results = dao.findConflictDeep(memoIds, taskIds, projectIds);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            results = null;
        }
        return results;
    }

    @Override
    public SelectionIndex queryItemGroups(Context context, List<Long> memoIds, List<Long> taskIds, List<Long> projectIds) {
        SelectionIndex results;
        ItemDao dao = DatabaseManager.getInstance(context).getItemOperations();
        try {
            results = dao.findMatch(memoIds, taskIds, projectIds);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            results = null;
        }
        return results;
    }

    @Override
    public SelectionIndex queryItems(Context context, List<Long> taskIds, List<Long> projectIds) {
        SelectionIndex results;
        ItemDao dao = DatabaseManager.getInstance(context).getItemOperations();
        try {
            results = dao.findConflict(taskIds, projectIds);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            results = null;
        }
        return results;
    }

    @Override
    public void update(Context context, boolean relevant, ExtendedProjectData projectData, List<Long> removedAttachmentIds, List<Long> removedLabelIds, long deletedReminderEventId, Object payload) {
        // The params hold the data object, the two removed-id lists and the long in that order.
        // The task update in saveTaskChanges builds the same shape.
        ItemUpdateTask.ItemUpdateParams updateParams = new ItemUpdateTask.ItemUpdateParams(projectData, removedAttachmentIds, removedLabelIds, deletedReminderEventId);
        new ItemUpdateTask(context, relevant, ItemType.PROJECT, payload).execute(updateParams);
    }

    @Override
    public void update(Context context, boolean relevant, ExtendedProjectData projectData, Object payload) {
        // This project overload inserts through AddItemTask rather than ItemUpdateTask, and it
        // forwards the payload.
        new AddItemTask(context, relevant, ItemType.PROJECT, payload).execute(new ExtendedItemData[]{projectData});
    }

    @Override
    public List<Long> getMemoIds(Context context, BasicItem basicItem) {
        List<Long> ids;
        ItemStore2 repo = DatabaseManager.getInstance(context.getApplicationContext()).getMemoRepository();
        try {
            ids = repo.getItemIdsByFilter(basicItem);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            ids = null;
        }
        return ids;
    }

    @Override
    public List<Long> queryItemIdsByDate(Context context, DefaultItem defaultItem, DefaultItem defaultItem1, DefaultItem defaultItem2, long date) {
        ItemDao dao = DatabaseManager.getInstance(context.getApplicationContext()).getItemOperations();
        List<Long> results;
        try {
            results = dao.selectReminderIds(defaultItem, defaultItem1, defaultItem2, date);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            results = null;
        }
        return results;
    }

    @Override
    public List<Long> queryItemIds(Context context, long date, ReminderItem reminderItem, ReminderItem reminderItem1, ReminderItem reminderItem2) {
        ItemDao dao = DatabaseManager.getInstance(context.getApplicationContext()).getItemOperations();
        List<Long> results;
        try {
            results = dao.selectIdsInRange(date, reminderItem, reminderItem1, reminderItem2);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            results = null;
        }
        return results;
    }

    /**
     * Dismisses the reminders for eventIds. Only the snooze request carries a value; dismiss and
     * both undo requests pass 0L.
     */
    @Override
    public void dismissReminders(Context context, List<Long> eventIds) {
        // The caller's context goes straight to the service, and the ids list is passed without
        // checks.
        RemindersService2.enqueueEventsOperation(context, eventIds, OperationType.OPERATION_TYPE_DISMISS, 0L);
    }

    /**
     * Snoozes the reminders for eventIds and forwards snoozeUntil as the long argument of the
     * request.
     */
    @Override
    public void snoozeReminders(Context context, List<Long> eventIds, long snoozeUntil) {
        // snoozeUntil is not range-checked here; whatever long the caller gives reaches the
        // service.
        RemindersService2.enqueueEventsOperation(context, eventIds, OperationType.OPERATION_TYPE_SNOOZE, snoozeUntil);
    }

    /**
     * Undoes a snooze for eventIds and passes 0L.
     */
    @Override
    public void undoSnoozeReminders(Context context, List<Long> eventIds) {
        // Queues OPERATION_TYPE_SNOOZE_UNDO with a zero long, the same shape as
        // undoDismissReminders.
        RemindersService2.enqueueEventsOperation(context, eventIds, OperationType.OPERATION_TYPE_SNOOZE_UNDO, 0L);
    }

    @Override
    public void update(Context context, boolean relevant, ExtendedMemoData memoData, List<Long> removedAttachmentIds, List<Long> removedLabelIds) {
        // Memo updates pass the fixed value -1L where the project and task updates pass the
        // caller's deletedReminderEventId. Memo updates have no payload parameter, so null goes to
        // the task.
        ItemUpdateTask.ItemUpdateParams updateParams = new ItemUpdateTask.ItemUpdateParams(memoData, removedAttachmentIds, removedLabelIds, -1L);
        new ItemUpdateTask(context, relevant, ItemType.MEMO, null).execute(updateParams);
    }

    /**
     * Undoes the completion of advanced items. taskIds gives the task ids and advancedIds the
     * advanced ids.
     */
    @Override
    public void undoCompleteAdvancedItems(Context context, boolean relevant, List<Long> taskIds, List<Long> advancedIds, Object payload) {
        // The UNDO phase for the ADVANCED_ITEMS complete. The two lists should match the ones
        // given to completeAdvancedItems for the same items.
        CompleteTask.CompleteParams completeArgs = new CompleteTask.CompleteParams();
        completeArgs.setTaskIds(taskIds);
        completeArgs.setAdvancedIds(advancedIds);
        new CompleteTask(context, relevant, CompleteTask.CompleteOperationType.COMPLETE_OPERATION_TYPE_UNDO, CompleteTask.CompleteItemsType.COMPLETE_ITEMS_TYPE_ADVANCED_ITEMS, payload).execute(completeArgs);
    }

    @Override
    public void deleteItems(Context context, List<Long> itemIds) {}

    /**
     * Undoes the completion of the tasks in taskIds.
     */
    @Override
    public void undoCompleteTasks(Context context, boolean relevant, List<Long> taskIds, Object payload) {
        // completeTasks builds the same holder with the START phase; only the phase differs here.
        CompleteTask.CompleteParams completeArgs = new CompleteTask.CompleteParams();
        completeArgs.setTaskIds(taskIds);
        new CompleteTask(context, relevant, CompleteTask.CompleteOperationType.COMPLETE_OPERATION_TYPE_UNDO, CompleteTask.CompleteItemsType.COMPLETE_ITEMS_TYPE_TASKS, payload).execute(completeArgs);
    }

    @Override
    public void undoDeleteMemos(Context context, boolean relevant, List<Long> memoIds, Object payload) {}

    /**
     * Finishes a memo delete for memoIds, with a null trailing argument.
     */
    @Override
    public void finishDeleteMemos(Context context, boolean relevant, List<Long> memoIds) {
        // FINISH for a MEMOS-tagged delete, with null in the payload slot because this overload
        // takes none.
        DeleteItemsTask.DeleteArgs deleteArgs = new DeleteItemsTask.DeleteArgs();
        deleteArgs.setMemoIds(memoIds);
        new DeleteItemsTask(context, relevant, DeleteItemsTask.DeleteOperation.DELETE_OPERATION_TYPE_FINISH, DeleteItemsTask.DeleteItemsType.DELETE_ITEMS_TYPE_MEMOS, null).execute(deleteArgs);
    }

    @Override
    public void finishDeleteMemos(Context context, boolean relevant, List<Long> memoIds, Object payload) {}

    /**
     * Starts a memo delete for memoIds.
     */
    @Override
    public void deleteMemos(Context context, boolean relevant, List<Long> memoIds) {
        // START for a MEMOS-tagged delete. Its finish and undo counterparts are the three-argument
        // overloads of finishDeleteMemos and undoDeleteMemos.
        DeleteItemsTask.DeleteArgs deleteArgs = new DeleteItemsTask.DeleteArgs();
        deleteArgs.setMemoIds(memoIds);
        new DeleteItemsTask(context, relevant, DeleteItemsTask.DeleteOperation.DELETE_OPERATION_TYPE_START, DeleteItemsTask.DeleteItemsType.DELETE_ITEMS_TYPE_MEMOS, null).execute(deleteArgs);
    }

    /**
     * Undoes a memo delete for memoIds.
     */
    @Override
    public void undoDeleteMemos(Context context, boolean relevant, List<Long> memoIds) {
        // UNDO for a MEMOS-tagged delete, filled with the same memo list as deleteMemos.
        DeleteItemsTask.DeleteArgs deleteArgs = new DeleteItemsTask.DeleteArgs();
        deleteArgs.setMemoIds(memoIds);
        new DeleteItemsTask(context, relevant, DeleteItemsTask.DeleteOperation.DELETE_OPERATION_TYPE_UNDO, DeleteItemsTask.DeleteItemsType.DELETE_ITEMS_TYPE_MEMOS, null).execute(deleteArgs);
    }

    /**
     * Undoes a memo archive for memoIds.
     */
    @Override
    public void undoArchiveMemos(Context context, boolean relevant, List<Long> memoIds) {
        // UNDO for a memo archive, paired with archiveMemos; both pass null as the trailing
        // argument.
        ArchiveTask.ArchiveParams operationArgs = new ArchiveTask.ArchiveParams();
        operationArgs.setMemoIds(memoIds);
        new ArchiveTask(context, relevant, ArchiveTask.ArchiveOperationType.ARCHIVE_OPERATION_TYPE_UNDO, ArchiveTask.ArchiveItemsType.ARCHIVE_ITEMS_TYPE_MEMOS, null).execute(operationArgs);
    }

    @Override
    public void completeItems(Context context, boolean relevant, List<Long> memoIds) {}

    @Override
    public void uncompleteItems(Context context, boolean relevant, List<Long> memoIds) {}

    /**
     * Starts an advanced-items delete. taskIds gives the task ids and advancedIds the advanced ids.
     */
    @Override
    public void deleteAdvancedItems(Context context, boolean relevant, List<Long> taskIds, List<Long> advancedIds, Object payload) {
        // START for an ADVANCED_ITEMS delete; finishDeleteAdvancedItems and
        // undoDeleteAdvancedItems fill the same two lists.
        DeleteItemsTask.DeleteArgs deleteArgs = new DeleteItemsTask.DeleteArgs();
        deleteArgs.setTaskIds(taskIds);
        deleteArgs.setAdvancedIds(advancedIds);
        new DeleteItemsTask(context, relevant, DeleteItemsTask.DeleteOperation.DELETE_OPERATION_TYPE_START, DeleteItemsTask.DeleteItemsType.DELETE_ITEMS_TYPE_ADVANCED_ITEMS, payload).execute(deleteArgs);
    }

    @Override
    public void finishDeleteAdvancedItems(Context context, boolean relevant, List<Long> taskIds, List<Long> advancedIds, Object payload) {
        DeleteItemsTask.DeleteArgs deleteArgs = new DeleteItemsTask.DeleteArgs();
        deleteArgs.setTaskIds(taskIds);
        deleteArgs.setAdvancedIds(advancedIds);
        new DeleteItemsTask(context, relevant, DeleteItemsTask.DeleteOperation.DELETE_OPERATION_TYPE_FINISH, DeleteItemsTask.DeleteItemsType.DELETE_ITEMS_TYPE_ADVANCED_ITEMS, payload).execute(deleteArgs);
    }

    /**
     * Undoes a memos-and-tasks delete. memoIds gives the memo ids and taskIds the task ids.
     */
    @Override
    public void undoDeleteMemosAndTasks(Context context, boolean relevant, List<Long> memoIds, List<Long> taskIds, Object payload) {
        // UNDO for the MEMOS_AND_TASKS delete tag shared with deleteMemosAndTasks and
        // finishDeleteMemosAndTasks.
        DeleteItemsTask.DeleteArgs deleteArgs = new DeleteItemsTask.DeleteArgs();
        deleteArgs.setMemoIds(memoIds);
        deleteArgs.setTaskIds(taskIds);
        new DeleteItemsTask(context, relevant, DeleteItemsTask.DeleteOperation.DELETE_OPERATION_TYPE_UNDO, DeleteItemsTask.DeleteItemsType.DELETE_ITEMS_TYPE_MEMOS_AND_TASKS, payload).execute(deleteArgs);
    }

    /**
     * Undoes an advanced-items archive. taskIds gives the task ids and advancedIds the advanced ids.
     */
    @Override
    public void undoArchiveAdvancedItems(Context context, boolean relevant, List<Long> taskIds, List<Long> advancedIds, Object payload) {
        // UNDO counterpart of archiveAdvancedItems, with the same two-list fill.
        ArchiveTask.ArchiveParams operationArgs = new ArchiveTask.ArchiveParams();
        operationArgs.setTaskIds(taskIds);
        operationArgs.setAdvancedIds(advancedIds);
        new ArchiveTask(context, relevant, ArchiveTask.ArchiveOperationType.ARCHIVE_OPERATION_TYPE_UNDO, ArchiveTask.ArchiveItemsType.ARCHIVE_ITEMS_TYPE_ADVANCED_ITEMS, payload).execute(operationArgs);
    }

    /**
     * Undoes a memos-and-tasks archive. memoIds gives the memo ids and taskIds the task ids.
     */
    @Override
    public void undoArchiveMemosAndTasks(Context context, boolean relevant, List<Long> memoIds, List<Long> taskIds, Object payload) {
        // UNDO counterpart of archiveMemosAndTasks, with the same memo and task fill.
        ArchiveTask.ArchiveParams operationArgs = new ArchiveTask.ArchiveParams();
        operationArgs.setMemoIds(memoIds);
        operationArgs.setTaskIds(taskIds);
        new ArchiveTask(context, relevant, ArchiveTask.ArchiveOperationType.ARCHIVE_OPERATION_TYPE_UNDO, ArchiveTask.ArchiveItemsType.ARCHIVE_ITEMS_TYPE_MEMOS_AND_TASKS, payload).execute(operationArgs);
    }

    /**
     * Undoes a memos-and-advanced-items delete, with the same three-list mapping as
     * deleteMemosAndAdvancedItems.
     */
    @Override
    public void undoDeleteMemosAndAdvancedItems(Context context, boolean relevant, List<Long> memoIds, List<Long> taskIds, List<Long> advancedIds, Object payload) {
        // All three lists are set before execute, so one task run covers memos, tasks and advanced
        // items together.
        DeleteItemsTask.DeleteArgs deleteArgs = new DeleteItemsTask.DeleteArgs();
        deleteArgs.setMemoIds(memoIds);
        deleteArgs.setTaskIds(taskIds);
        deleteArgs.setAdvancedIds(advancedIds);
        new DeleteItemsTask(context, relevant, DeleteItemsTask.DeleteOperation.DELETE_OPERATION_TYPE_UNDO, DeleteItemsTask.DeleteItemsType.DELETE_ITEMS_TYPE_MEMOS_AND_ADVANCED_ITEMS, payload).execute(deleteArgs);
    }

    @Override
    public void finishDeleteMemosAndAdvancedItems(Context context, boolean relevant, List<Long> memoIds, List<Long> taskIds, List<Long> advancedIds, Object payload) {
        DeleteItemsTask.DeleteArgs deleteArgs = new DeleteItemsTask.DeleteArgs();
        deleteArgs.setMemoIds(memoIds);
        deleteArgs.setTaskIds(taskIds);
        deleteArgs.setAdvancedIds(advancedIds);
        new DeleteItemsTask(context, relevant, DeleteItemsTask.DeleteOperation.DELETE_OPERATION_TYPE_FINISH, DeleteItemsTask.DeleteItemsType.DELETE_ITEMS_TYPE_MEMOS_AND_ADVANCED_ITEMS, payload).execute(deleteArgs);
    }

    /**
     * Archives memos, tasks and advanced items from memoIds, taskIds and advancedIds in that order.
     */
    @Override
    public void archiveMemosAndAdvancedItems(Context context, boolean relevant, List<Long> memoIds, List<Long> taskIds, List<Long> advancedIds, Object payload) {
        // PERFORM phase with the MEMOS_AND_ADVANCED_ITEMS tag; undoArchiveMemosAndAdvancedItems
        // pairs with it.
        ArchiveTask.ArchiveParams operationArgs = new ArchiveTask.ArchiveParams();
        operationArgs.setMemoIds(memoIds);
        operationArgs.setTaskIds(taskIds);
        operationArgs.setAdvancedIds(advancedIds);
        new ArchiveTask(context, relevant, ArchiveTask.ArchiveOperationType.ARCHIVE_OPERATION_TYPE_PERFORM, ArchiveTask.ArchiveItemsType.ARCHIVE_ITEMS_TYPE_MEMOS_AND_ADVANCED_ITEMS, payload).execute(operationArgs);
    }

    @Override
    public void undoArchiveMemosAndAdvancedItems(Context context, boolean relevant, List<Long> memoIds, List<Long> taskIds, List<Long> advancedIds, Object payload) {
        ArchiveTask.ArchiveParams operationArgs = new ArchiveTask.ArchiveParams();
        operationArgs.setMemoIds(memoIds);
        operationArgs.setTaskIds(taskIds);
        operationArgs.setAdvancedIds(advancedIds);
        new ArchiveTask(context, relevant, ArchiveTask.ArchiveOperationType.ARCHIVE_OPERATION_TYPE_UNDO, ArchiveTask.ArchiveItemsType.ARCHIVE_ITEMS_TYPE_MEMOS_AND_ADVANCED_ITEMS, payload).execute(operationArgs);
    }

    @Override
    public void completeMemosAndAdvancedItems(Context context, boolean relevant, List<Long> memoIds, List<Long> taskIds, List<Long> advancedIds, Object payload) {}

    @Override
    public void saveTask(Context context, boolean relevant, ExtendedTaskData taskData, Object payload) {
        new AddItemTask(context, relevant, ItemType.TASK, payload).execute(new ExtendedItemData[]{taskData});
    }

    /**
     * Updates a TASK item and forwards deletedReminderEventId as the long value in ItemUpdateParams.
     */
    @Override
    public void saveTaskChanges(Context context, boolean relevant, ExtendedTaskData taskData, List<Long> removedAttachmentIds, List<Long> removedLabelIds, long deletedReminderEventId, Object payload) {
        // The params have the same shape as the project update; only the ItemType tag passed to
        // the task differs.
        ItemUpdateTask.ItemUpdateParams updateParams = new ItemUpdateTask.ItemUpdateParams(taskData, removedAttachmentIds, removedLabelIds, deletedReminderEventId);
        new ItemUpdateTask(context, relevant, ItemType.TASK, payload).execute(updateParams);
    }

    /**
     * Undoes a dismiss for eventIds and passes 0L.
     */
    @Override
    public void undoDismissReminders(Context context, List<Long> eventIds) {
        // Queues OPERATION_TYPE_DISMISS_UNDO for the same ids given to dismissReminders, with a
        // zero long value.
        RemindersService2.enqueueEventsOperation(context, eventIds, OperationType.OPERATION_TYPE_DISMISS_UNDO, 0L);
    }

    @Override
    public ExtendedMemoData getMemo(Context context, long id) {
        ItemStore2 repo = DatabaseManager.getInstance(context.getApplicationContext()).getMemoRepository();
        ExtendedMemoData memoData;
        try {
            // Any id is passed through; on AttachmentDaoException the method returns null after
            // printing the stack trace.
            memoData = repo.getItem(id);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            memoData = null;
        }
        return memoData;
    }

    @Override
    public ItemList<BasicMemoData> getMemos(Context context, BasicItem basicItem) {
        ItemStore2 repo = DatabaseManager.getInstance(context.getApplicationContext()).getMemoRepository();
        ItemList<BasicMemoData> entries;
        try {
            entries = repo.queryItems(basicItem);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            entries = null;
        }
        return entries;
    }

    @Override
    public ExtendedTaskData loadExtendedTask(Context context, long id) {
        TaskDataSource src = DatabaseManager.getInstance(context.getApplicationContext()).getTaskRepository();
        ExtendedTaskData taskData;
        try {
            taskData = src.getTaskDataExtended(id);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            taskData = null;
        }
        return taskData;
    }

    @Override
    public ItemList<BasicProjectData> getProjects(Context context, CategorizedItem categorizedItem) {
        ProjectDataSource src = DatabaseManager.getInstance(context.getApplicationContext()).getProjectRepository();
        ItemList<BasicProjectData> entries;
        try {
            entries = src.getProjectDataBasicList(categorizedItem);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            entries = null;
        }
        return entries;
    }

    @Override
    public ExtendedProjectData getProject(Context context, long id, ReminderItem reminderItem, ReminderItem reminderItem1, ReminderItem reminderItem2) {
        ProjectDataSource src = DatabaseManager.getInstance(context.getApplicationContext()).getProjectRepository();
        ExtendedProjectData projectData;
        try {
            projectData = src.getProjectDataExtended(id, reminderItem, reminderItem1, reminderItem2);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            projectData = null;
        }
        return projectData;
    }

    /**
     * Reads advanced items through queryPlacements, with the date first. Returns null on failure.
     */
    @Override
    public ItemList<AdvancedItemDataBasic> countItemsInRange(Context context, long date, ReminderItem reminderItem, ReminderItem reminderItem1, ReminderItem reminderItem2) {
        // The ReminderItem argument order here matches queryItemIds, which reads ids instead of
        // items.
        ItemDao dao = DatabaseManager.getInstance(context.getApplicationContext()).getItemOperations();
        ItemList<AdvancedItemDataBasic> entries;
        try {
            entries = dao.queryPlacements(date, reminderItem, reminderItem1, reminderItem2);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            entries = null;
        }
        return entries;
    }

    /**
     * Reads reminders through queryReminders, with the date last. Returns null on failure.
     */
    @Override
    public ItemList<BasicItemData> queryItemGroupsByDate(Context context, DefaultItem defaultItem, DefaultItem defaultItem1, DefaultItem defaultItem2, long date) {
        // This uses the same DefaultItem-then-date order as queryItemIdsByDate, which reads ids
        // instead of items.
        ItemDao dao = DatabaseManager.getInstance(context.getApplicationContext()).getItemOperations();
        ItemList<BasicItemData> entries;
        try {
            entries = dao.queryReminders(defaultItem, defaultItem1, defaultItem2, date);
        } catch (AttachmentDaoException ex) {
            ex.printStackTrace();
            entries = null;
        }
        return entries;
    }
}
