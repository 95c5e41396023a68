/*
 * Runs an archive or undo-archive of memos, tasks and advanced items off the main thread, then
 * announces the outcome. The constructor fixes which of the two operations runs and which kind of
 * items it covers. execute passes one ArchiveParams, whose id lists doInBackground hands to the
 * database layer chosen by those two enums; any ReminderItems that come back are forwarded to
 * RemindersService2. doInBackground also keeps the params in a field, which onPostExecute later
 * reads on the main thread to build a PendingOperation with the ids and kind flags and post it on
 * the default EventBus. A false result means an AttachmentDaoException was caught.
 */
package co.selrinex.android.actions;

import android.content.Context;
import android.os.AsyncTask;

import co.selrinex.android.core.OperationType;
import co.selrinex.android.data.AttachmentDaoException;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.engine.reminders.RemindersService2;
import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.operation.PendingOperation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ArchiveTask extends AsyncTask<ArchiveTask.ArchiveParams, Void, Boolean> {

    /**
     * Chooses the outer branch of doInBackground and is mapped to OPERATION_TYPE_ARCHIVE or
     * OPERATION_TYPE_ARCHIVE_UNDO, both for the service queue and for the posted event.
     */
    public enum ArchiveOperationType {
        ARCHIVE_OPERATION_TYPE_PERFORM,
        ARCHIVE_OPERATION_TYPE_UNDO
    }

    /**
     * Decides which id lists of ArchiveParams are read and which of the memo, task and project
     * flags the posted PendingOperation carries.
     */
    public enum ArchiveItemsType {
        ARCHIVE_ITEMS_TYPE_MEMOS,
        ARCHIVE_ITEMS_TYPE_TASKS,
        ARCHIVE_ITEMS_TYPE_MEMOS_AND_TASKS,
        ARCHIVE_ITEMS_TYPE_ADVANCED_ITEMS,
        ARCHIVE_ITEMS_TYPE_MEMOS_AND_ADVANCED_ITEMS
    }


    private final Context context;
    private final boolean notify;
    private final ArchiveOperationType operationType;
    private final ArchiveItemsType itemsType;
    private final Object userData;
    /**
     * Assigned only in doInBackground and dereferenced in onPostExecute, so it stays null until
     * the background step has run.
     */
    private ArchiveParams params;

    /**
     * Keeps the application context rather than the caller's, so a task that outlives an Activity
     * holds no reference to it. Package-private, so only classes in this package create instances.
     */
    ArchiveTask(Context c, boolean shouldNotify, ArchiveOperationType operationType, ArchiveItemsType itemsType, Object userData) {
        super();
        context = c.getApplicationContext();
        notify = shouldNotify;
        this.operationType = operationType;
        this.itemsType = itemsType;
        this.userData = userData;
    }

    @Override
    protected Boolean doInBackground(ArchiveParams... params) {
        DatabaseManager manager = DatabaseManager.getInstance(context);
        // Only the first ArchiveParams is used and any further arguments are ignored; calling
        // execute with none throws ArrayIndexOutOfBoundsException here.
        this.params = params[0];
        switch (operationType) {
            case ARCHIVE_OPERATION_TYPE_PERFORM: {
                switch (itemsType) {
                    case ARCHIVE_ITEMS_TYPE_MEMOS: {
                        // Memos go through the memo repository alone; unlike the task-bearing
                        // cases below, nothing is queued with RemindersService2 for them.
                        try {
                            // Archiving memos
                            manager.getMemoRepository().archiveItems(this.params.memoIds);
                        } catch (AttachmentDaoException e) {
                            // Only AttachmentDaoException is caught here. Its stack trace is
                            // printed and false is returned, and onPostExecute passes that value
                            // into the PendingOperation as its success flag.
                            e.printStackTrace();
                            return false;
                        }
                        break;
                    }
                    case ARCHIVE_ITEMS_TYPE_TASKS: {
                        try {
                            ArrayList<ReminderItem> items = manager.getTaskRepository().archiveTasks(this.params.taskIds);
                            // A null or empty result skips the service call, so RemindersService2
                            // only ever receives non-empty lists.
                            if (items != null && items.size() > 0) {
                                RemindersService2.enqueueItemsOperation(context, items, OperationType.OPERATION_TYPE_ARCHIVE);
                            }
                        } catch (AttachmentDaoException e) {
                            e.printStackTrace();
                            return false;
                        }
                        break;
                    }
                    case ARCHIVE_ITEMS_TYPE_ADVANCED_ITEMS: {
                        try {
                            // This case reads taskIds and advancedIds but not memoIds, and the
                            // returned items are queued with the same archive operation as plain
                            // tasks.
                            ArrayList<ReminderItem> items = manager.getItemOperations().fetchChildren(this.params.taskIds, this.params.advancedIds);
                            if (items != null && items.size() > 0) {
                                RemindersService2.enqueueItemsOperation(context, items, OperationType.OPERATION_TYPE_ARCHIVE);
                            }
                        } catch (AttachmentDaoException e) {
                            e.printStackTrace();
                            return false;
                        }
                        break;
                    }
                    case ARCHIVE_ITEMS_TYPE_MEMOS_AND_TASKS: {
                        try {
                            // Combines memoIds and taskIds in a single item-operations call, so
                            // one service request covers both kinds.
                            ArrayList<ReminderItem> items = manager.getItemOperations().fetchDeleted(this.params.memoIds, this.params.taskIds);
                            if (items != null && items.size() > 0) {
                                RemindersService2.enqueueItemsOperation(context, items, OperationType.OPERATION_TYPE_ARCHIVE);
                            }
                        } catch (AttachmentDaoException e) {
                            e.printStackTrace();
                            return false;
                        }
                        break;
                    }
                    case ARCHIVE_ITEMS_TYPE_MEMOS_AND_ADVANCED_ITEMS: {
                        try {
                            // All three id lists are passed, and taskIds may be null here, as
                            // onPostExecute allows for this item type.
                            ArrayList<ReminderItem> items = manager.getItemOperations().fetchScheduled(this.params.memoIds, this.params.taskIds, this.params.advancedIds);
                            if (items != null && items.size() > 0) {
                                RemindersService2.enqueueItemsOperation(context, items, OperationType.OPERATION_TYPE_ARCHIVE);
                            }
                        } catch (AttachmentDaoException e) {
                            e.printStackTrace();
                            return false;
                        }
                        break;
                    }
                }
                // Without this break the perform branch would fall through into the undo switch
                // and reverse the work it just did.
                break;
            }
            case ARCHIVE_OPERATION_TYPE_UNDO: {
                switch (itemsType) {
                    // Undo for memos mirrors the perform path: only the memo repository is called
                    // and nothing is queued.
                    case ARCHIVE_ITEMS_TYPE_MEMOS: {
                        try {
                            // Restoring archived memos
                            manager.getMemoRepository().undoArchiveItems(this.params.memoIds);
                        } catch (AttachmentDaoException e) {
                            e.printStackTrace();
                            return false;
                        }
                        break;
                    }
                    case ARCHIVE_ITEMS_TYPE_TASKS: {
                        try {
                            ArrayList<ReminderItem> items = manager.getTaskRepository().undoArchiveTasks(this.params.taskIds);
                            if (items != null && items.size() > 0) {
                                // Undo paths queue OPERATION_TYPE_ARCHIVE_UNDO, so the service
                                // receives the reverse action for the returned items.
                                RemindersService2.enqueueItemsOperation(context, items, OperationType.OPERATION_TYPE_ARCHIVE_UNDO);
                            }

                        } catch (AttachmentDaoException e) {
                            e.printStackTrace();
                            return false;
                        }
                        break;
                    }
                    case ARCHIVE_ITEMS_TYPE_ADVANCED_ITEMS: {
                        try {
                            ArrayList<ReminderItem> items = manager.getItemOperations().fetchItemsByIds(this.params.taskIds, this.params.advancedIds);
                            if (items != null && items.size() > 0) {
                                RemindersService2.enqueueItemsOperation(context, items, OperationType.OPERATION_TYPE_ARCHIVE_UNDO);
                            }
                        } catch (AttachmentDaoException e) {
                            e.printStackTrace();
                            return false;
                        }
                        break;
                    }
                    case ARCHIVE_ITEMS_TYPE_MEMOS_AND_TASKS: {
                        try {
                            ArrayList<ReminderItem> items = manager.getItemOperations().fetchTagged(this.params.memoIds, this.params.taskIds);
                            if (items != null && items.size() > 0) {
                                RemindersService2.enqueueItemsOperation(context, items, OperationType.OPERATION_TYPE_ARCHIVE_UNDO);
                            }
                        } catch (AttachmentDaoException e) {
                            e.printStackTrace();
                            return false;
                        }
                        break;
                    }
                    case ARCHIVE_ITEMS_TYPE_MEMOS_AND_ADVANCED_ITEMS: {
                        try {
                            ArrayList<ReminderItem> items = manager.getItemOperations().fetchCompleted(this.params.memoIds, this.params.taskIds, this.params.advancedIds);
                            if (items != null && items.size() > 0) {
                                RemindersService2.enqueueItemsOperation(context, items, OperationType.OPERATION_TYPE_ARCHIVE_UNDO);
                            }
                        } catch (AttachmentDaoException e) {
                            e.printStackTrace();
                            return false;
                        }
                        break;
                    }
                }
                break;
            }
        }
        // Reached when the chosen branch finished without an AttachmentDaoException, including
        // when the repositories returned no items to queue.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // This local shadows the field of the same name: this.operationType is the
        // ArchiveOperationType, and the local is the OperationType to publish. It stays UNDEFINED
        // only if the field is null, and then no event is posted.
        OperationType operationType = OperationType.OPERATION_TYPE_UNDEFINED;
        if (this.operationType == ArchiveOperationType.ARCHIVE_OPERATION_TYPE_PERFORM) {
            operationType = OperationType.OPERATION_TYPE_ARCHIVE;
        } else if (this.operationType == ArchiveOperationType.ARCHIVE_OPERATION_TYPE_UNDO) {
            operationType = OperationType.OPERATION_TYPE_ARCHIVE_UNDO;
        }
        if (operationType != OperationType.OPERATION_TYPE_UNDEFINED) {
            PendingOperation completedOperation = new PendingOperation(operationType, success, userData, notify);
            // The three flags tell subscribers which kinds of item the ids belong to. They start
            // false and are set by the case below.
            boolean memo = false;
            boolean task = false;
            boolean project = false;
            switch (itemsType) {
                case ARCHIVE_ITEMS_TYPE_MEMOS: {
                    completedOperation.getIds().addAll(params.memoIds);
                    memo = true;
                    break;
                }
                case ARCHIVE_ITEMS_TYPE_TASKS: {
                    completedOperation.getIds().addAll(params.taskIds);
                    task = true;
                    break;
                }
                case ARCHIVE_ITEMS_TYPE_MEMOS_AND_TASKS: {
                    completedOperation.getIds().addAll(params.memoIds);
                    completedOperation.getIds().addAll(params.taskIds);
                    task = true;
                    memo = true;
                    break;
                }
                case ARCHIVE_ITEMS_TYPE_ADVANCED_ITEMS: {
                    // taskIds is optional for advanced items. When it is null, only advancedIds
                    // are added and task stays false, but a non-null empty list still sets task to
                    // true.
                    if (params.taskIds != null) {
                        completedOperation.getIds().addAll(params.taskIds);
                        task = true;
                    }
                    completedOperation.getIds().addAll(params.advancedIds);
                    project = true;
                    break;
                }
                case ARCHIVE_ITEMS_TYPE_MEMOS_AND_ADVANCED_ITEMS: {
                    // Example: memoIds [1,2], taskIds null and advancedIds [7] give ids [1,2,7],
                    // with memo and project true and task false.
                    completedOperation.getIds().addAll(params.memoIds);
                    memo = true;
                    if (params.taskIds != null) {
                        completedOperation.getIds().addAll(params.taskIds);
                        task = true;
                    }
                    completedOperation.getIds().addAll(params.advancedIds);
                    project = true;
                    break;
                }
            }
            // The flags are applied after the switch so each case only has to decide their values.
            completedOperation.setMemo(memo);
            completedOperation.setTask(task);
            completedOperation.setProject(project);
            // Posted from onPostExecute, which AsyncTask runs on the main thread after
            // doInBackground returns.
            EventBus.getDefault().post(completedOperation);
        }
    }

    /**
     * Holds the id lists for one run. The task reads the package-private fields directly, and the
     * public setters let callers fill them. Which lists must be set depends on ArchiveItemsType;
     * onPostExecute tolerates a null taskIds only for the advanced item types.
     */
    public static class ArchiveParams {
        List<Long> memoIds;
        List<Long> taskIds;
        List<Long> advancedIds;

        ArchiveParams() {
        }

        /**
         * The setters store the caller's list itself, so later changes the caller makes to it show
         * up in the ids that get posted.
         */
        public void setMemoIds(List<Long> memoIds) {
            this.memoIds = memoIds;
        }

        public void setAdvancedIds(List<Long> advancedIds) {
            this.advancedIds = advancedIds;
        }

        public void setTaskIds(List<Long> taskIds) {
            this.taskIds = taskIds;
        }
    }
}
