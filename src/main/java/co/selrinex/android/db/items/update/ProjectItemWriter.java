/*
 * Project variant of the extended item write, adding propagation of a changed primary priority
 * through ProjectPriorityUpdater. writeProject only delegates to writeExtended, so the
 * notifyChanged override is the one behaviour beyond the base class.
 */
package co.selrinex.android.db.items.update;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.Priority;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.ProjectPriorityUpdater;
import co.selrinex.android.data.SqliteLabelStore;

import java.util.List;

public class ProjectItemWriter extends ExtendedItemWriter {

    private ProjectPriorityUpdater priorityUpdater;

    public ProjectItemWriter(SQLiteDatabase db, RowIdGenerator repository,
                             AttachmentDao entryWriter,
                             SqliteLabelStore tagWriter,
                             EventDao store,
                             ProjectPriorityUpdater updater) {
        super(db,repository,entryWriter,tagWriter,store);
        priorityUpdater = updater;
    }


    /**
     * Typed entry point. It returns the reminder item built from the replaced event, or null
     * when no event was replaced.
     */
    public ReminderItem writeProject(ExtendedProjectData data, List<Long> attachments,
                         List<Long> tags,long deletedEventId) {
        // A deletedEventId of -1 skips the event removal.
        return super.writeExtended(data,attachments,tags,deletedEventId);
    }

    @Override
    protected void notifyChanged(long entryId, Priority priority) {
        // Runs inside the write transaction, only when the primary priority differs from the
        // stored one, and before the new values reach extended_items; if it throws, the whole
        // write rolls back.
        priorityUpdater.updateProjectItemsPriority(entryId, priority);
    }
}
