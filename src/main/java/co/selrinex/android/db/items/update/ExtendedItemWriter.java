/*
 * Updates task and project rows as the type-specific step of the shared item write: priorities,
 * the hide flag, and the swap of an old reminder event for a new one. writeExtended loads the
 * per-call inputs into fields and runs write, which calls writeSpecific inside its transaction.
 * writeSpecific leaves the removed event's reminder item in lastResult for writeExtended to
 * return.
 */
package co.selrinex.android.db.items.update;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.ItemType;
import co.selrinex.android.core.Priority;
import co.selrinex.android.model.AdvancedItemDataExtended;
import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.SqliteLabelStore;

import java.util.List;

/**
 * Writes task and project fields on top of the shared item update. writeExtended stores deletedEventId and
 * the new reminder in fields before the base write, because writeSpecific reads them inside that
 * write's transaction.
 */
public class ExtendedItemWriter extends ItemWriter {
    private final EventDao store;
    /**
     * -1 means no event is to be deleted.
     */
    private long deletedEventId = -1;
    /**
     * New reminder to insert; null inserts nothing.
     */
    private Reminder reminders = null;
    /**
     * Reminder item built from the deleted event, or null when none was deleted.
     */
    private ReminderItem lastResult = null;

    public ExtendedItemWriter(SQLiteDatabase db, RowIdGenerator repository,
                              AttachmentDao entryWriter, SqliteLabelStore tagWriter,
                              EventDao store) {
        super(db,repository,entryWriter,tagWriter);
        this.store = store;
    }

     @Override
     protected long writeSpecific(ExtendedItemData data) {
        AdvancedItemDataExtended edata = (AdvancedItemDataExtended) data;
        // ref carries the stored primary priority, the extended_items row id and the basic item id
        // for this entry.
        SqlUtils.ItemRef ref = SqlUtils.loadItemRef(this.database, edata.getEntryId());
        ContentValues values = new ContentValues();
        Priority priority = edata.getPrimaryPriority();
        // Only a changed primary priority is written and announced, so notifyChanged fires once
        // per real change; the five-level ordinal and its normalized three-level ordinal are
        // stored side by side.
        if(priority != ref.priority) {
            values.put("primary_priority_5", priority.ordinal());
            values.put("primary_priority_3", Priority.normalize(priority).ordinal());
            notifyChanged(edata.getEntryId(),priority);
        }
        // The secondary priority is written on every call, changed or not, in both scales.
        priority = edata.getSecondaryPriority();
        values.put("secondary_priority_5", priority.ordinal());
        values.put("secondary_priority_3", Priority.normalize(priority).ordinal());
        values.put("hide_until_reminded", edata.isHideUntilRemindTime());
        this.database.update("extended_items", values, "_id=?", new String[]{String.valueOf(ref.extendedItemId)});
        if(this.deletedEventId != -1) {
            // If no event has that id, nothing is deleted and lastResult stays null.
            Reminder reminder = store.getEventById(this.deletedEventId);
            if(reminder != null) {
                // The task flag comes from ItemType.fromId on the entry id; any entry that does
                // not resolve to TASK gets false.
                lastResult = new ReminderItem(reminder,edata.getTitle(),
                        ItemType.fromId(edata.getEntryId()) == ItemType.TASK,edata.getEntryId(),false);
                store.deleteEvent(this.deletedEventId);
            }
        }
        if(reminders != null) {
            // The id returned by insertEvent is written back into the reminder, linking the
            // caller's object to its new row; the old event has already been deleted by this
            // point.
            reminders.setEntryId(store.insertEvent(reminders,ref.extendedItemId));
        }
        // write uses this basic item id for the title, attachment and label updates.
        return ref.itemId;
    }

    /**
     * Hook called inside the write transaction when the primary priority changes; it does nothing
     * here.
     */
    protected void notifyChanged(long entryId,Priority priority) {
        //dummy
    }

    protected ReminderItem writeExtended(AdvancedItemDataExtended data, List<Long> attachments,
                                         List<Long> tags,long deletedEventId) {
        this.deletedEventId = deletedEventId;
        this.reminders = data.getReminder();
        // Cleared so that a result from an earlier call on this writer is never returned.
        this.lastResult = null;
        super.write(data,attachments,tags);
        return lastResult;
    }
}
