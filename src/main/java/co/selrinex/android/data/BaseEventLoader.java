/*
 * Loads reminder events for a set of item ids from SQLite and turns each joined row into a
 * ReminderItem. It can also report the basic and extended item id of every row. Subclasses supply
 * the starting table and its id column through getItemTable and getItemIdColumn. Both loadItems
 * overloads delegate to one private builder, which assembles the column list, an IN selection over
 * the given ids and a LEFT JOIN to events, then walks the cursor once. Output lists belong to the
 * caller and are appended to row by row. A separate helper maps memo ids to basic item ids.
 */
package co.selrinex.android.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.ItemType;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.database.SqlUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseEventLoader {
    
    /**
     * The handle given to the constructor; every query here runs through it, and the class neither
     * opens nor closes it.
     */
    protected SQLiteDatabase mDatabase;
    
    /**
     * How the archived state of the loaded events is set
     * <p>
     * EVENTS_EX_ARCHIVED_POLICY_READ_FROM_DB:
     * read from the archived_date in the DB
     * <p>
     * EVENTS_EX_ARCHIVED_POLICY_SET_TO_ARCHIVE:
     * all events are marked as archived
     * <p>
     * EVENTS_EX_ARCHIVED_POLICY_SET_TO_NOT_ARCHIVE:
     * all events are marked as not archived
     */
    public enum ArchivedPolicy {
        EVENTS_EX_ARCHIVED_POLICY_READ_FROM_DB,
        EVENTS_EX_ARCHIVED_POLICY_SET_TO_ARCHIVE,
        EVENTS_EX_ARCHIVED_POLICY_SET_TO_NOT_ARCHIVE;
    }    
    
    public BaseEventLoader(SQLiteDatabase db) {
        mDatabase = db;
    }
    
    /**
     * Runs one raw SELECT and builds the event list in a single pass. outBasicIds and
     * outExtendedIds are both switches and outputs: when one is null, its column is left out of
     * the SQL and its index is set to -1 and never read. Each row adds one id to each non-null
     * output list, even a row whose event columns are NULL. For example, with three matching items
     * and one event, each id list grows by three while the returned list holds one item.
     */
    private ArrayList<ReminderItem> buildQuery(List<Long> eventIds, List<Long> outBasicIds, List<Long> outExtendedIds, ArchivedPolicy policy){
        // columns        
        StringBuilder columns = new StringBuilder();
        columns.append("events._id AS event_full_id");
        columns.append(", type");
        columns.append(", regular_event_date");
        columns.append(", ui_type");
        columns.append(", event_order");
        columns.append(", notified_instance_date");
        columns.append(", notified_snoozed_date");
        columns.append(", alarm_date");
        columns.append(", event_done");
        columns.append(", notification_gone_reason");
        columns.append(", repeat_time");
        columns.append(", repeat_enable_date");
        columns.append(", repeat_disable_date");
        columns.append(", repeat_year");
        columns.append(", repeat_months");
        columns.append(", repeat_weeks_in_month");
        columns.append(", repeat_atoms");
        columns.append(", repeat_type");

        // The aliased id columns are selected only when the matching output list was passed in, so
        // a null list keeps the SELECT narrower.
        if (outBasicIds != null)
            columns.append(", basic_items._id AS full_basic_item_id");

        if (outExtendedIds != null)
            columns.append(", extended_items._id AS full_extended_item_id");


        columns.append(", archived_date");
        columns.append(", title");
        // Aliasing the subclass's id column to full_item_id lets the loop read it by one fixed
        // name whatever column getItemIdColumn returns.
        columns.append(", " + getItemIdColumn() + " AS " + " full_item_id");

        // The ids are written into the SQL text itself, which is why rawQuery below gets no
        // selection arguments.
        String selection = getItemIdColumn() + " IN (" + SqlUtils.joinIds(eventIds, false) + ")";
        
        // A LEFT JOIN keeps items that have no event; those rows come back with NULL event columns
        // and are skipped in the loop.
        String from = getItemTable() + " LEFT JOIN events ON extended_items._id = events.extended_item_id";
        
        String sql = SqlUtils.buildSelect(columns.toString(), from, selection);
        
        Cursor cursor = null;
        
        // The finally block closes the cursor on every path, including when a getter or an enum
        // lookup throws partway through the rows.
        try {
            cursor = mDatabase.rawQuery(sql, null);
            
            ArrayList<ReminderItem> eventList = new ArrayList<ReminderItem>();
            
            // An empty result skips the index lookups and returns an empty list, leaving any
            // output lists untouched.
            if (cursor != null && cursor.getCount() > 0) {
                
                // Column indexes are resolved once before the loop rather than per row; -1 marks a
                // column that was not selected.
                final int ColIdxBasicId = null != outBasicIds ? cursor.getColumnIndex("full_basic_item_id") : -1;
                final int ColIdxExtendedId = null != outExtendedIds ? cursor.getColumnIndex("full_extended_item_id") : -1;
                
                final int ColIdxEventFullId = cursor.getColumnIndex("event_full_id");
                
                final int ColIdxEventType = cursor.getColumnIndex("type");
                final int ColIdxEventOccurrenceTime = cursor.getColumnIndex("regular_event_date"); 
                final int ColIdxEventLocationId = cursor.getColumnIndex("ui_type");
                final int ColIdxEventNotifyTime = cursor.getColumnIndex("event_order"); 
                final int ColIdxEventShownTime = cursor.getColumnIndex("notified_instance_date"); 
                final int ColIdxEventDismissTime= cursor.getColumnIndex("notified_snoozed_date");
                final int ColIdxEventReminderTime= cursor.getColumnIndex("alarm_date");
                final int ColIdxEventNotified= cursor.getColumnIndex("event_done");  
                final int ColIdxEventGoneReason = cursor.getColumnIndex("notification_gone_reason");
                final int ColIdxReoccurringOffset = cursor.getColumnIndex("repeat_time");
                final int ColIdxReoccurringWindowStart = cursor.getColumnIndex("repeat_enable_date");
                final int ColIdxReoccurringWindowEnd = cursor.getColumnIndex("repeat_disable_date");
                final int ColIdxReoccurringSnoozeDuration = cursor.getColumnIndex("repeat_year");
                final int ColIdxReoccurringExpiryTime = cursor.getColumnIndex("repeat_months");
                final int ColIdxReoccurringEnd = cursor.getColumnIndex("repeat_weeks_in_month");
                final int ColIdxReoccurringArchivedTime = cursor.getColumnIndex("repeat_atoms");
                final int ColIdxReoccurringType = cursor.getColumnIndex("repeat_type");
                
                final int ColIdxEventTitle = cursor.getColumnIndex("title");
                
                final int ColIdxEventArchivedDate = cursor.getColumnIndex("archived_date");
                
                final int ColIdxFullItemId = cursor.getColumnIndex("full_item_id");
                
                while (cursor.moveToNext()) {
                    // Output ids are collected before the event check, so items without an event
                    // still contribute an entry and the lists stay aligned with the rows.
                    if (null != outBasicIds)
                        outBasicIds.add(cursor.getLong(ColIdxBasicId));

                    if (null != outExtendedIds)
                        outExtendedIds.add(cursor.getLong(ColIdxExtendedId));
                    
                     // items without an event are skipped
                     if (!cursor.isNull(ColIdxEventFullId))
                     {
                         ReminderItem event = new ReminderItem();
                         event.setEntryId(cursor.getLong(ColIdxEventFullId));
                         // Enum fields are stored as ordinals and decoded with values()[n]; a
                         // stored number outside an enum's range throws
                         // ArrayIndexOutOfBoundsException, which ends the load after the cursor is
                         // closed.
                         event.setEventType(Reminder.EventType.values()[cursor.getInt(ColIdxEventType)]);
                         event.setStartDate(cursor.getLong(ColIdxEventOccurrenceTime));
                         event.setLocationId((int)cursor.getLong(ColIdxEventLocationId));
                         event.setNotifyTime(cursor.getLong(ColIdxEventNotifyTime));
                         event.setShownTime(cursor.getLong(ColIdxEventShownTime));
                         event.setDismissTime( cursor.getLong(ColIdxEventDismissTime));
                         event.setReminderTime(cursor.getLong(ColIdxEventReminderTime));
                         // Only the stored value 1 counts as notified; 0 or any other value gives
                         // false.
                         event.setNotified(cursor.getLong(ColIdxEventNotified) == 1 ? true : false);
                         event.setGoneReason(Reminder.NotificationGoneReason.values()[(int)cursor.getLong(ColIdxEventGoneReason)]);
                         event.setReminderOffset(cursor.getLong(ColIdxReoccurringOffset));
                         event.setWindowStart(cursor.getLong(ColIdxReoccurringWindowStart));
                         event.setWindowEnd(cursor.getLong(ColIdxReoccurringWindowEnd));
                         event.setSnoozeMillis(cursor.getLong(ColIdxReoccurringSnoozeDuration));
                         event.setExpiryTime(cursor.getLong(ColIdxReoccurringExpiryTime));
                         event.setRepeatEnd(cursor.getLong(ColIdxReoccurringEnd));
                         event.setArchiveTime(cursor.getLong(ColIdxReoccurringArchivedTime));
                         event.setReoccurringType(Reminder.ReoccurringEventType.values()[(int)cursor.getLong(ColIdxReoccurringType)]);
                         event.setSubtitle(cursor.getString(ColIdxEventTitle));
                         
                         boolean isArchived = false;
                         
                         // The policy decides the archived flag, which is stored through
                         // setPinned. With READ_FROM_DB, an archived_date of -1 means not archived
                         // and any other value, 0 included, means archived.
                         switch(policy) {
                         case EVENTS_EX_ARCHIVED_POLICY_READ_FROM_DB:
                             isArchived = cursor.getLong(ColIdxEventArchivedDate) != -1; 
                             break;
                         case EVENTS_EX_ARCHIVED_POLICY_SET_TO_ARCHIVE:
                             isArchived = true;
                             break;
                         case EVENTS_EX_ARCHIVED_POLICY_SET_TO_NOT_ARCHIVE:
                             isArchived = false;
                             break;
                         }
                         event.setPinned(isArchived);
                         
                         // The item id doubles as the sort key, and ItemType.fromId on that same
                         // id sets the enabled flag, which is true only when the type is TASK.
                         long sortKey = cursor.getLong(ColIdxFullItemId); 
                         event.setSortKey(sortKey);
                         event.setEnabled(ItemType.fromId(sortKey) == ItemType.TASK);
                                 
                         eventList.add(event);
                     }
                }   
            }
            
            return eventList;
            
        } finally {
            if (cursor != null) {
                cursor.close();
            }            
        }        
    }
    
    /**
     * Subclasses name the table the query starts from and the column that is both filtered by the
     * IN list and returned as full_item_id.
     */
    protected abstract String getItemTable();
    protected abstract String getItemIdColumn();
    
    /**
     * Passes null for the extended ids, so that column is neither selected nor collected.
     */
    protected ArrayList<ReminderItem> loadItems(List<Long>eventIds, List<Long>outBasicIds, 
            ArchivedPolicy policy) {
        return buildQuery(eventIds, outBasicIds, null /* extended ids not requested */, policy);
    }
    
    protected ArrayList<ReminderItem> loadItems(List<Long> eventIds, List<Long> outBasicIds, List<Long>outExtendedIds,
            ArchivedPolicy policy) {
        return buildQuery(eventIds, outBasicIds, outExtendedIds, policy);
    }       

    /**
     * Appends the basic item id of each memo in memoIds, found through an INNER JOIN on
     * memos.basic_item_id. Memos with no matching basic item add nothing, and the list is not
     * cleared first.
     */
    protected void loadBasicItemIdsForMemos(List<Long> memoIds, List<Long> ouBasictIds) {
        String columns = "basic_items._id AS full_basic_item_id";
        
        String from = "basic_items INNER JOIN memos ON basic_items._id=memos.basic_item_id"; 
        String selection = "memos._id IN (" + SqlUtils.joinIds(memoIds, false) + ")";
        
        final String sql = SqlUtils.buildSelect(columns, from, selection);
        
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(sql, null);
            
            if (cursor != null && cursor.getCount() > 0) {
                
                final int ColIdxBasicId = cursor.getColumnIndex("full_basic_item_id");
                
                while (cursor.moveToNext()) {
                    ouBasictIds.add(cursor.getLong(ColIdxBasicId));                    
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
