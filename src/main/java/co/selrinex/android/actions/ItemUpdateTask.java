/*
 * Runs an item update off the main thread and reports the outcome on the event bus. doInBackground
 * picks a repository by the ItemType given to the constructor. It casts the params item to the
 * matching subtype and updates it together with the removed attachment and label ids. For tasks
 * and projects it then queues creation of the item's own reminder and removal of the reminder the
 * repository reports as replaced. After a successful update it deletes the removed attachments,
 * and onPostExecute posts a PendingOperation with the result, payload, notify flag, ItemType and
 * item id.
 */
package co.selrinex.android.actions;

import android.content.Context;
import android.os.AsyncTask;

import co.selrinex.android.operation.PendingOperation;
import co.selrinex.android.core.AttachmentStorage;
import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.OperationType;
import co.selrinex.android.model.Attachment;
import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.engine.reminders.RemindersService2;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.data.AttachmentDaoException;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Boolean is the update result. Only the first ItemUpdateParams passed to execute is read.
 */
class ItemUpdateTask extends AsyncTask<ItemUpdateTask.ItemUpdateParams, Void, Boolean> {

    private Context context;
    private boolean notify;
    /**
     * Stays -1 until doInBackground reads the item's entry id, and is then passed into the posted
     * PendingOperation.
     */
    private long itemId = -1;
    /**
     * Selects the branch in doInBackground and is posted again in onPostExecute. Any value other
     * than TASK, PROJECT or MEMO counts as success without updating an item.
     */
    private ItemType operation;
    /**
     * Not read by this task: it is only handed back in the posted PendingOperation.
     */
    private Object payload;

    public ItemUpdateTask(Context context, boolean notify, ItemType operation, Object payload) {
        // The application context is kept so the task holds no reference to an activity that may
        // finish before the background work ends.
        this.context = context.getApplicationContext();
        this.notify = notify;
        this.operation = operation;
        this.payload = payload;
    }

    private void removeReplacedReminder(ReminderItem item) {
        // Nothing is removed for null or for an item whose entry id is -1.
        if (item != null && item.getEntryId() != -1) {
            RemindersService2.enqueueEventRemoval(context, item);
        }
    }

    /**
     * Builds a ReminderItem from the item's reminder, title and id, and queues its creation. A
     * null reminder, or one whose entry id is -1, is skipped. isTask is true for tasks and false
     * for projects, and the last constructor argument is always false here.
     */
    private void createReminder(Reminder r, long taskId, String taskTitle, boolean isTask) {
        if (r != null && r.getEntryId() != -1) {
            ReminderItem item = new ReminderItem(r, taskTitle, isTask, taskId, false);
            RemindersService2.enqueueEventCreation(context, item);
        }
    }

    @Override
    protected Boolean doInBackground(ItemUpdateParams... params) {
        boolean result = false;
        DatabaseManager manager = DatabaseManager.getInstance(context);
        // Only params[0] is used, so execute must be given at least one ItemUpdateParams.
        ExtendedItemData item = params[0].item;
        List<Long> removedAttachmentIds = params[0].removedAttachmentIds;
        List<Long> removedLabelIds = params[0].removedLabelIds;
        // Id of the reminder event to replace, for task and project updates. Memos do not use it.
        long deletedReminderEventId = params[0].deletedReminderEventId;

        // Recorded before the switch so the posted event carries the id even when the update
        // fails.
        itemId = item.getEntryId();

        switch (operation) {
            case TASK:
                try {
                    ExtendedTaskData extTask = (ExtendedTaskData) item;
                    // The repository returns the reminder this update replaced, which may be null;
                    // removeReplacedReminder skips a null.
                    ReminderItem replacedReminder = manager.getTaskRepository().updateTask(extTask, removedAttachmentIds, removedLabelIds, deletedReminderEventId);
                    // The item's own reminder is created before the replaced reminder returned by
                    // the repository is removed.
                    createReminder(extTask.getReminder(), extTask.getEntryId(), extTask.getTitle(), true);
                    removeReplacedReminder(replacedReminder);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PROJECT:
                try {
                    ExtendedProjectData extProject = (ExtendedProjectData) item;
                    // Same sequence as TASK, except the reminder item is built with isTask false.
                    ReminderItem replacedReminder = manager.getProjectRepository().updateProject(extProject, removedAttachmentIds, removedLabelIds, deletedReminderEventId);
                    createReminder(extProject.getReminder(), extProject.getEntryId(), extProject.getTitle(), false);
                    removeReplacedReminder(replacedReminder);
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MEMO:
                try {
                    ExtendedMemoData extMemo = (ExtendedMemoData) item;
                    // Memos have no reminder step, and nothing returned by the update is used.
                    // Only AttachmentDaoException is caught in this branch.
                    manager.getMemoRepository().updateItem(extMemo, removedAttachmentIds, removedLabelIds);
                    result = true;
                } catch (AttachmentDaoException sqe) {
                    sqe.printStackTrace();
                }
                break;

            default:
                // Other item types have no update step here but still report success, so they
                // still reach the attachment cleanup below.
                result = true;
                break;
        }

        // This runs only after a successful update that removed attachments; a failed one keeps them, as
        // its rolled-back item still holds them. Its errors are logged and do not change the result.
        if (result && removedAttachmentIds != null && removedAttachmentIds.size() > 0) {

            try {
                // Loads the Attachment records for the removed ids, passes them to
                // AttachmentStorage.getAttachmentIds, and deletes the ids that call returns
                // through the attachment repository.
                List<Attachment> attachmentsToRemove = manager.getAttachmentRepository().getItemsByIdList(removedAttachmentIds);
                List<Long> fileIdsToDelete = AttachmentStorage.getInstance().getAttachmentIds(attachmentsToRemove);
                manager.getAttachmentRepository().deleteItems(fileIdsToDelete);
            } catch (AttachmentDaoException e) {
                e.printStackTrace();
            }
        }

        return result;

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Runs on the main thread after doInBackground. The local variable shadows the ItemType
        // field, so the field is read as this.operation.
        PendingOperation operation = new PendingOperation(OperationType.OPERATION_TYPE_UPDATE, aBoolean, payload, notify, this.operation, itemId);
        EventBus.getDefault().post(operation);
    }


    /**
     * PARAMS
     */

    public static class ItemUpdateParams {
        /**
         * The id lists may be null. The cleanup step checks removedAttachmentIds for null and for
         * emptiness, and the repositories receive both lists as given.
         */
        ExtendedItemData item;
        List<Long> removedAttachmentIds;
        List<Long> removedLabelIds;
        long deletedReminderEventId;


        ItemUpdateParams(ExtendedItemData item, List<Long> removedAttachmentIds, List<Long> removedLabelIds, long deletedReminderEventId) {
            this.item = item;
            this.removedAttachmentIds = removedAttachmentIds;
            this.removedLabelIds = removedLabelIds;
            this.deletedReminderEventId = deletedReminderEventId;
        }
    }

}
