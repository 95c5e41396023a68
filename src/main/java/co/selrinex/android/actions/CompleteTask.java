/*
 * Marks tasks and advanced items as completed, or undoes that, on a background thread and then
 * publishes the result. The constructor fixes the operation and the item kind. doInBackground
 * takes the first CompleteParams, calls either the task repository or the item operations
 * accordingly, and queues any returned ReminderItems with RemindersService2 as a complete or
 * complete-undo operation. It keeps the params in a field that onPostExecute reads on the main
 * thread to post a PendingOperation with the ids and kind flags on the default EventBus. A false
 * success value means an AttachmentDaoException was caught.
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

public class CompleteTask extends AsyncTask<CompleteTask.CompleteParams, Void, Boolean> {

    /**
     * START maps to OPERATION_TYPE_COMPLETE and UNDO to OPERATION_TYPE_COMPLETE_UNDO, both in the
     * service queue and in the posted event.
     */
    public enum CompleteOperationType {
        COMPLETE_OPERATION_TYPE_START,
        COMPLETE_OPERATION_TYPE_UNDO
    }

    /**
     * There is no memo kind, so the memo flag of the posted event is always false.
     */
    public enum CompleteItemsType {
        COMPLETE_ITEMS_TYPE_TASKS,
        COMPLETE_ITEMS_TYPE_ADVANCED_ITEMS
    }


    private Context context;
    /**
     * Assigned in doInBackground and read in onPostExecute, so it is null until the background
     * step runs.
     */
    private CompleteParams params;
    private Object userData;
    private CompleteOperationType operationType;
    private CompleteItemsType itemsType;
    private boolean notify;

    /**
     * Stores the application context, so the task keeps no reference to a caller's Activity.
     */
    CompleteTask(Context context, boolean notify, CompleteOperationType operationType, CompleteItemsType itemsType, Object userData) {
        super();
        this.context = context.getApplicationContext();
        this.notify = notify;
        this.operationType = operationType;
        this.itemsType = itemsType;
        this.userData = userData;
    }

    @Override
    protected Boolean doInBackground(CompleteParams... params) {
        DatabaseManager manager = DatabaseManager.getInstance(context);
        // Only the first argument is used; executing with no params throws
        // ArrayIndexOutOfBoundsException.
        this.params = params[0];
        switch (operationType) {
            case COMPLETE_OPERATION_TYPE_START: {
                switch (itemsType) {
                    case COMPLETE_ITEMS_TYPE_TASKS: {
                        try {
                            ArrayList<ReminderItem> items = manager.getTaskRepository().completeTasks(this.params.taskIds);
                            // The service is called only for a non-null, non-empty list.
                            if (items != null && items.size() > 0) {
                                RemindersService2.enqueueItemsOperation(context, items, OperationType.OPERATION_TYPE_COMPLETE);

                            }
                        } catch (AttachmentDaoException e) {
                            // The failure is printed and reported as false, which becomes the
                            // success flag of the posted PendingOperation.
                            e.printStackTrace();
                            return false;
                        }
                        break;
                    }
                    case COMPLETE_ITEMS_TYPE_ADVANCED_ITEMS: {
                        try {
                            // Advanced items pass both taskIds and advancedIds, and either may be
                            // null, as the checks in onPostExecute allow.
                            ArrayList<ReminderItem> items = manager.getItemOperations().fetchParents(this.params.taskIds, this.params.advancedIds);
                            if (items != null && items.size() > 0) {
                                RemindersService2.enqueueItemsOperation(context, items, OperationType.OPERATION_TYPE_COMPLETE);
                            }
                        } catch (AttachmentDaoException e) {
                            e.printStackTrace();
                            return false;
                        }
                        break;
                    }
                }
                // Stops the start branch from falling through into the undo switch.
                break;
            }
            case COMPLETE_OPERATION_TYPE_UNDO: {
                switch (itemsType) {
                    case COMPLETE_ITEMS_TYPE_TASKS: {
                        try {
                            ArrayList<ReminderItem> items = manager.getTaskRepository().undoCompleteTasks(this.params.taskIds);
                            if (items != null && items.size() > 0) {
                                RemindersService2.enqueueItemsOperation(context, items, OperationType.OPERATION_TYPE_COMPLETE_UNDO);
                            }
                        } catch (AttachmentDaoException e) {
                            e.printStackTrace();
                            return false;
                        }
                        break;
                    }
                    case COMPLETE_ITEMS_TYPE_ADVANCED_ITEMS: {
                        try {
                            // The undo path queues OPERATION_TYPE_COMPLETE_UNDO for whatever items
                            // come back.
                            ArrayList<ReminderItem> items = manager.getItemOperations().fetchUpcoming(this.params.taskIds, this.params.advancedIds);
                            if (items != null && items.size() > 0) {
                                RemindersService2.enqueueItemsOperation(context, items, OperationType.OPERATION_TYPE_COMPLETE_UNDO);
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
        // Also returned when no items needed queuing.
        return true;
    }


    @Override
    protected void onPostExecute(Boolean success) {
        // Shadows the CompleteOperationType field; no event is posted if the field maps to neither
        // value.
        OperationType operationType = OperationType.OPERATION_TYPE_UNDEFINED;
        if (this.operationType == CompleteOperationType.COMPLETE_OPERATION_TYPE_START) {
            operationType = OperationType.OPERATION_TYPE_COMPLETE;
        } else if (this.operationType == CompleteOperationType.COMPLETE_OPERATION_TYPE_UNDO) {
            operationType = OperationType.OPERATION_TYPE_COMPLETE_UNDO;
        }
        if (operationType != OperationType.OPERATION_TYPE_UNDEFINED) {
            PendingOperation completedOperation = new PendingOperation(operationType, success, userData, notify);
            switch (itemsType) {
                case COMPLETE_ITEMS_TYPE_TASKS: {
                    // Reports only taskIds and flags the event as covering tasks alone.
                    completedOperation.getIds().addAll(params.taskIds);
                    completedOperation.setMemo(false);
                    completedOperation.setTask(true);
                    completedOperation.setProject(false);
                    break;
                }
                case COMPLETE_ITEMS_TYPE_ADVANCED_ITEMS: {
                    // Each list is added only if non-null, and a flag is set only for a non-empty
                    // list. Example: taskIds [] and advancedIds [5] give ids [5], with task false
                    // and project true.
                    if (params.taskIds != null) {
                        completedOperation.getIds().addAll(params.taskIds);
                    }
                    if (params.advancedIds != null) {
                        completedOperation.getIds().addAll(params.advancedIds);
                    }
                    completedOperation.setMemo(false);
                    completedOperation.setTask(params.taskIds != null && params.taskIds.size() > 0);
                    completedOperation.setProject(params.advancedIds != null && params.advancedIds.size() > 0);
                    break;
                }
            }
            // Posted on the main thread from onPostExecute.
            EventBus.getDefault().post(completedOperation);
        }
    }

    /**
     * Holds the caller's lists for one run. The setters store them without copying, and the task
     * reads the fields directly.
     */
    public static class CompleteParams {
        List<Long> taskIds;
        List<Long> advancedIds;

        CompleteParams() {

        }

        public void setTaskIds(List<Long> taskIds) {
            this.taskIds = taskIds;
        }

        public void setAdvancedIds(List<Long> advancedIds) {
            this.advancedIds = advancedIds;
        }
    }
}
