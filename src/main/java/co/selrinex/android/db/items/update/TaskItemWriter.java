/*
 * Task variant of the extended item write; it keeps the no-op notifyChanged, so a changed primary
 * priority only updates the task's own columns.
 */
package co.selrinex.android.db.items.update;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.SqliteLabelStore;

import java.util.List;

public class TaskItemWriter extends ExtendedItemWriter {
    public TaskItemWriter(SQLiteDatabase db, RowIdGenerator repository, AttachmentDao entryWriter,
                          SqliteLabelStore tagWriter, EventDao store) {
        super(db,repository,entryWriter,tagWriter,store);
    }

    public ReminderItem writeTask(ExtendedTaskData data, List<Long> attachments,List<Long> tags,
                                  long deletedEventId) {
        // Returns the reminder item of the deleted event, with its task flag set from the entry
        // id, or null when no event was removed.
        return super.writeExtended(data,attachments,tags,deletedEventId);
    }
}
