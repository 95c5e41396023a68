/*
 * Inserts one memo, task or project into the database on a background thread, then posts a create
 * PendingOperation on the EventBus. The posted event carries the success flag, the caller's
 * payload and notify flag, the item type and the new row id. For tasks and projects, the item's
 * reminder is handed to RemindersService2 after the insert succeeds. insertedId is the state
 * shared between doInBackground and onPostExecute; it stays -1 when nothing was inserted.
 */
package co.selrinex.android.actions;

import android.content.Context;
import android.os.AsyncTask;

import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.OperationType;
import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.util.LogUtils;
import co.selrinex.android.data.AttachmentDaoException;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.operation.PendingOperation;
import co.selrinex.android.engine.reminders.RemindersService2;
import de.greenrobot.event.EventBus;

class AddItemTask extends AsyncTask<ExtendedItemData, Void, Boolean> {

    private static final String LOG_TAG = "co.selrinex.android.c.c.b";

    private final Context appContext;

    private final Object payload;

    private boolean notifyOnComplete;

    private ItemType itemType;

    /**
     * -1 marks "no row inserted"; it is written on the worker thread and read in onPostExecute on
     * the main thread.
     */
    private long insertedId = -1;

    /**
     * Keeps only the application context, so a task that outlives the calling component holds no
     * reference to it.
     */
    public AddItemTask(Context context, boolean notifyOnComplete, ItemType itemType, Object payload) {
        appContext = context.getApplicationContext();
        this.notifyOnComplete = notifyOnComplete;
        this.payload = payload;
        this.itemType = itemType;
    }

    /**
     * Does nothing for a null reminder; otherwise wraps the reminder, the item's text, the
     * task/project flag and the new item id into a ReminderItem and enqueues it for event
     * creation.
     */
    private void startReminderServiceIfNeeded(Reminder rem, long itemId, String text, boolean isTask) {
        if (rem == null) {
            return;
        }

        long eventId = rem.getEntryId();
        // The reminder's entry id is expected to be set by the preceding insert; if it is still
        // -1, no event is enqueued and only an error is logged.
        if (eventId == -1) {
            LogUtils.logError(LOG_TAG, "startEventsServiceForEventCreationIfNeeded(): event ID is invalid following item insertion ");
            return;
        }
        LogUtils.logDebug(LOG_TAG, "startEventsServiceForEventCreationIfNeeded(): starting events service for event ID:" + Long.toHexString(eventId));

        ReminderItem eventServiceBundle = new ReminderItem(rem, text, isTask, itemId, false);
        RemindersService2.enqueueEventCreation(appContext, eventServiceBundle);
    }

    @Override
    protected Boolean doInBackground(ExtendedItemData... data) {
        DatabaseManager dbManager = DatabaseManager.getInstance(appContext);

        boolean success = false;

        switch (itemType) {
            case MEMO:
                try {
                    insertedId = dbManager.getMemoRepository().addItem((ExtendedMemoData) data[0]);
                    LogUtils.logDebug(LOG_TAG, "Added memo id:" + Long.toHexString(insertedId));
                    success = true;
                } catch (AttachmentDaoException e) {
                    LogUtils.logError(LOG_TAG, "error while trying to add memo");
                    e.printStackTrace();
                    // Restores the failure marker, so onPostExecute reports result false with id
                    // -1.
                    insertedId = -1;
                }
                break;
            case TASK:
                try {
                    ExtendedTaskData taskData = (ExtendedTaskData) data[0];
                    insertedId = dbManager.getTaskRepository().addTask(taskData);
                    LogUtils.logDebug(LOG_TAG, "Added task id:" + Long.toHexString(insertedId));

                    // Runs only after addTask has returned, so the reminder is linked to the id
                    // just inserted; true marks the owner as a task.
                    startReminderServiceIfNeeded(taskData.getReminder(), insertedId, taskData.getTitle(), true);

                    success = true;
                } catch (AttachmentDaoException e) {
                    LogUtils.logError(LOG_TAG, "error while trying to add task");
                    e.printStackTrace();
                    insertedId = -1;
                }
                break;
            case PROJECT:
                try {
                    ExtendedProjectData projectData = (ExtendedProjectData) data[0];
                    insertedId = dbManager.getProjectRepository().addProject(projectData);
                    LogUtils.logDebug(LOG_TAG, "Added project id:" + Long.toHexString(insertedId));

                    // false marks the owner as a project rather than a task.
                    startReminderServiceIfNeeded(projectData.getReminder(), insertedId, projectData.getTitle(), false);

                    success = true;
                } catch (AttachmentDaoException e) {
                    e.printStackTrace();
                    insertedId = -1;
                }
                break;
            // Other item types insert nothing but still count as success, so the posted event has
            // result true and id -1.
            default:
                success = true;
                break;
        }



        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread after doInBackground. The six-argument constructor adds
        // insertedId to the event's id list, so failures post a list containing -1. The success
        // result fills the reloadRequired argument.
        PendingOperation pendingOperation = new PendingOperation(OperationType.OPERATION_TYPE_CREATE, result, payload, notifyOnComplete, itemType, insertedId);
        EventBus.getDefault().post(pendingOperation);
    }
}
