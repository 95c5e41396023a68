/*
 * Reads and writes rows of the events table for reminders. Writes go through saveAttachments,
 * which refreshes each Reminder's notify time and then does one of two things, depending on
 * DatabaseManager's isWalSupported flag: it runs a single WITH…UPDATE statement built by
 * updateEventsWithTmp, or it runs per-row updates inside a transaction. insertEvent and
 * deleteEvent handle single rows. Reads come from queryEventsWhere, which joins events to
 * basic_items, extended_items, tasks and projects and fills ReminderItem objects, and from
 * queryFirstEvent, which reads only the events table into a plain Reminder. Every path uses the
 * same column-to-field pairing (event_order with notifyTime, notified_instance_date with
 * shownTime, repeat_year with snoozeMillis, and so on), so a change to one must be mirrored in the
 * others.
 */
package co.selrinex.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.Reminder;
import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.backup.DatabaseManager;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.backup.TableType;

import java.util.ArrayList;
import java.util.List;

public class EventDao implements AttachmentStore {

	/**
	 * insertEvent writes the id this generator returns as _id, instead of letting SQLite choose
	 * one.
	 */
	private RowIdGenerator mIdsGenerator;

	/**
	 * All reads and writes run on this connection; the class neither opens nor closes it.
	 */
	private SQLiteDatabase mDb;

	public EventDao(SQLiteDatabase db, RowIdGenerator idsGenerator) {
		mIdsGenerator = idsGenerator;
		mDb = db;
	}
	
	/**
	 * Appends one SET term whose value is a correlated subquery. For field alarm_date and tmpField
	 * alarmDate it writes alarm_date = (SELECT alarmDate FROM Tmp WHERE events._id = Tmp._id), so
	 * each events row takes the value from the Tmp row with its own _id.
	 */
	private void appendAssignment(StringBuilder sql, String field, String tmpField) {
		sql.append(field)
        	.append(" = ")
        		.append("(")
            		.append("SELECT ")
            			.append(tmpField)
            		.append(" FROM ")
            			.append("Tmp")
            		.append(" WHERE ")
            			.append("events")
            			.append(".")
            			.append("_id")
            			
            			.append(" = ")
            			.append("Tmp")
            			.append(".")
            			.append("_id")
            		.append(")");
	}
	
	/**
	 * Builds and runs one statement that updates all given events at once: a VALUES list becomes
	 * the CTE Tmp, and appendAssignment sets each column from Tmp. Values are written into the SQL
	 * text as numbers rather than bound. For events with ids 7 and 9 the text reads WITH Tmp(_id,
	 * …) AS (VALUES(7, …), (9, …)) UPDATE events SET … WHERE _id IN (SELECT _id FROM Tmp). Any SQL
	 * failure is rethrown as AttachmentDaoException.
	 */
	private<T extends Reminder> void updateEventsWithTmp(List<T> events) throws AttachmentDaoException {
        StringBuilder statement = new StringBuilder();
        
        statement
        	.append("WITH ")
        	.append("Tmp")
        	.append("(")
        		.append("_id")
        		.append(", ")
        		.append("eventOrder")
        		.append(", ")
        		.append("notifiedInstanceState")
        		.append(", ")
        		.append("notifiedSnoozeState")
        		.append(", ")
        		.append("alarmDate")
        		.append(", ")
        		.append("eventDone")
        		.append(", ")
        		.append("notificationGoneReason")
        	.append(")")
        	.append(" AS ")
        	.append("(")
        	.append("VALUES");
       
        int len = events.size();
        for (int i = 0; i < len; i++) {
        	Reminder event = events.get(i);
        	// Refreshed before getNotifyTime is read so the tuple carries the current value, as
        	// the per-row path in saveAttachments also does.
        	event.updateNotifyTime();
        	
        	// Tuple order must match the Tmp column list above: id, notify time, shown time,
        	// dismiss time, reminder time, notified as 1 or 0, then the gone-reason ordinal.
        	statement.append("(")
        		.append(event.getEntryId())
        		.append(", ")
        		.append(event.getNotifyTime())
        		.append(", ")
        		.append(event.getShownTime())
        		.append(", ")
        		.append(event.getDismissTime())
        		.append(", ")
        		.append(event.getReminderTime())
        		.append(", ")
        		.append(event.isNotified() ? 1 : 0)
        		.append(", ")
        		.append(event.getGoneReason().ordinal())
        	.append(")");
            
            // The last tuple also closes the VALUES parenthesis opened after AS; every earlier
            // tuple is followed by a comma instead.
            if (i == len - 1) {
            	statement.append(") ");
            }
            else {
            	statement.append(", ");
            }
        }
        
        statement.append("UPDATE ");
        statement.append("events");
        statement.append(" SET ");
        
        appendAssignment(statement, "event_order",
                "eventOrder");
        statement.append(", ");
        
        appendAssignment(statement, "notified_instance_date",
                "notifiedInstanceState");
        statement.append(", "); 
        
        appendAssignment(statement, "notified_snoozed_date", 
                "notifiedSnoozeState");
        statement.append(", ");
        
        appendAssignment(statement, "alarm_date",
                "alarmDate");
        statement.append(", ");
        
        appendAssignment(statement, "event_done",
                "eventDone");
        statement.append(", ");
        
        appendAssignment(statement, "notification_gone_reason",
                "notificationGoneReason");
        
        // Limits the update to ids present in Tmp. Without it, every other events row would get
        // NULL in each column, because its correlated subqueries find no Tmp row.
        statement
        	.append(" WHERE ")
        	.append("_id")
        	.append(" IN ")
        	.append("(")
        		.append("SELECT ")
        			.append("_id")
        		.append(" FROM ")
        			.append("Tmp")
        		.append(")");

        try {
        	mDb.execSQL(statement.toString());
        } 
        catch (Exception e) {
        	e.printStackTrace();
        	throw new AttachmentDaoException("updateEventsAlarmsData() failed", e);
        }
    }

    @Override
    public <T extends Reminder> void saveAttachments(List<T> items) throws AttachmentDaoException {
        // When the flag is true, the whole batch goes through the single WITH…UPDATE statement and
        // the transaction below is skipped.
        if (DatabaseManager.getInstance(null).isWalSupported()) {
            this.updateEventsWithTmp(items);
            return;
        }
    	try {
    		// The transaction makes the per-row updates all-or-nothing. An exception skips
    		// setTransactionSuccessful, and endTransaction in finally then rolls back every update
    		// made so far.
    		mDb.beginTransaction();

    		int len = items.size();
    		// One ContentValues is reused for every row; each iteration overwrites all six keys,
    		// so no value carries over from the previous event.
    		ContentValues values = new ContentValues();

    		for (int i = 0; i < len; i++) {
                Reminder event = items.get(i);
                event.updateNotifyTime();
                
                values.put("event_order", event.getNotifyTime());
                values.put("notified_instance_date", event.getShownTime());
                values.put("notified_snoozed_date", event.getDismissTime());
                values.put("alarm_date", event.getReminderTime());
                // Stored from a boolean; both readers treat the column as true only when it equals
                // 1.
                values.put("event_done", event.isNotified()); 
                values.put("notification_gone_reason", event.getGoneReason().ordinal());

                // Matches by _id only, so an event with no stored row updates nothing and raises
                // no error.
                mDb.update("events", values,
                        "events" + "." + "_id" + " = ?",
                        new String[] { String.valueOf(event.getEntryId()) });
            }
    		
    		mDb.setTransactionSuccessful();
    	} catch (Exception e) {
    		e.printStackTrace();
    		throw new AttachmentDaoException("updateEventsAlarmsData() failed", e);
    	} finally {
            mDb.endTransaction();
    	}
    }

	/**
	 * Runs a SELECT over basic_items inner-joined to extended_items, with tasks, projects and
	 * events left-joined by extended item id, and whereClause passed straight through as the
	 * filter. Each row becomes a ReminderItem. Enum columns are turned back into constants by
	 * ordinal, so a stored ordinal outside an enum's range throws; that, like any query failure,
	 * is rethrown as AttachmentDaoException. The cursor is closed on every path.
	 */
	private List<ReminderItem> queryEventsWhere(String whereClause) throws AttachmentDaoException {

        String sql = SqlUtils.buildSelect(
        		"events._id AS event_full_id, " 
				+ "type, "
				+ "regular_event_date, "
				+ "ui_type, "
				+ "event_order, "
				+ "notified_instance_date, "
				+ "notified_snoozed_date, "
				+ "alarm_date, "
				+ "event_done, "
				+ "notification_gone_reason, "
				
				+ "repeat_time, "
				+ "repeat_enable_date, "
				+ "repeat_disable_date, "
				+ "repeat_year, "
				+ "repeat_months, "
				+ "repeat_weeks_in_month, "
				+ "repeat_atoms, "
				+ "repeat_type, "
        		
				+ "title, "
				+ "archived_date, "
				+ "tasks._id AS task_full_id, "
				+ "projects._id AS project_full_id",
				
                "basic_items" 
                + " INNER JOIN "
                	+ "extended_items" 
                + " ON "
                	+ "basic_items._id" 
                	+ " = "
                	+ "extended_items.basic_item_id" + " "
                + "LEFT JOIN "
                	+ "tasks" + " "
                + "ON "
                	+ "extended_items._id"
                	+ " = "	+ "tasks.extended_item_id" + " "
                + "LEFT JOIN "
                	+ "projects" + " "
                + "ON "
                	+ "extended_items._id" + " = "
                	+ "projects.extended_item_id" + " " 
                + "LEFT JOIN "
                	+ "events" + " "
                + "ON "
                	+ "events.extended_item_id" + " = "
                	+ "extended_items._id", 
				whereClause);

		List<ReminderItem> result = new ArrayList<>();
		Cursor c = null;

		try {
			c = mDb.rawQuery(sql, null);
			
			if (c != null) {

				// Indexes are looked up once, before the loop, by the names and aliases in the
				// select list. The aliases event_full_id, task_full_id and project_full_id keep
				// the _id columns of the joined tables apart.
				int cid = c.getColumnIndex("event_full_id");
				int ctype = c.getColumnIndex("type");
				int cstartTime = c.getColumnIndex("regular_event_date");
				int cLocationId = c.getColumnIndex("ui_type");
				int corder = c.getColumnIndex("event_order");
				int cshownTime = c.getColumnIndex("notified_instance_date");
				int cdismissTime = c.getColumnIndex("notified_snoozed_date");
				int creminderTime = c.getColumnIndex("alarm_date");
				int cnotified = c.getColumnIndex("event_done");
				int cgoneReason = c.getColumnIndex("notification_gone_reason");
				
				int creminderOffset = c.getColumnIndex("repeat_time");
				int cwindowStart = c.getColumnIndex("repeat_enable_date");
				int cwindowEnd = c.getColumnIndex("repeat_disable_date");
				int csnoozeMillis = c.getColumnIndex("repeat_year");
				int cexpiryTime = c.getColumnIndex("repeat_months");
				int crepeatEnd = c.getColumnIndex("repeat_weeks_in_month");
				int carchiveTime = c.getColumnIndex("repeat_atoms");
				int creoccurringType = c.getColumnIndex("repeat_type");
				
				int ctitle = c.getColumnIndex("title");
				int carchiveDate = c.getColumnIndex("archived_date");
				
				int cExtTask = c.getColumnIndex("task_full_id");
				int cExtProject = c.getColumnIndex("project_full_id");

				while (c.moveToNext()) {
					ReminderItem t = new ReminderItem();
					t.setEntryId(c.getLong(cid));
					t.setEventType(Reminder.EventType.values()[c.getInt(ctype)]);
	
					t.setStartDate(c.getLong(cstartTime));
					t.setLocationId((int) c.getLong(cLocationId));
					t.setNotifyTime(c.getLong(corder));
					t.setShownTime(c.getLong(cshownTime));
					t.setDismissTime(c.getLong(cdismissTime));
					t.setReminderTime(c.getLong(creminderTime));
					t.setNotified(c.getLong(cnotified) == 1);
					t.setGoneReason(Reminder.NotificationGoneReason.values()[(int)c.getLong(cgoneReason)]);
					
					t.setReminderOffset(c.getLong(creminderOffset));
					t.setWindowStart(c.getLong(cwindowStart));
					t.setWindowEnd(c.getLong(cwindowEnd));
					t.setSnoozeMillis(c.getLong(csnoozeMillis));
					t.setExpiryTime(c.getLong(cexpiryTime));
					t.setRepeatEnd(c.getLong(crepeatEnd));
					t.setArchiveTime(c.getLong(carchiveTime));
					t.setReoccurringType(Reminder.ReoccurringEventType.values()[(int)c.getLong(creoccurringType)]);
					
					t.setSubtitle(c.getString(ctitle));
					t.setPinned(c.getLong(carchiveDate) != -1);
					
					/* the event belongs either to a task or to a project */
					boolean isTask = !c.isNull(cExtTask);
					
					t.setEnabled(isTask);
					// A non-null task id marks the item as a task and becomes its sort key;
					// otherwise the project id is used. Example: task_full_id 12 gives enabled
					// true and sort key 12, while a null task id with project_full_id 4 gives
					// enabled false and sort key 4.
					t.setSortKey(isTask ? c.getLong(cExtTask) : c.getLong(cExtProject));
					result.add(t);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("getEventExListByEventIds() failed", e);
		} finally {
			if (c != null)
				c.close();
		}

		return result;
	}

    /**
     * Returns null unless exactly one events row has this _id.
     */
    public Reminder getEventById(long eventId) {
		return queryFirstEvent("_id" +  "=?", String.valueOf(eventId));
    }

	/**
	 * Pending means the notification-gone reason still equals NOT_GONE, whatever the done flag
	 * holds.
	 */
	@Override
	public List<ReminderItem> getPendingAttachments() throws AttachmentDaoException {
		return queryEventsWhere("notification_gone_reason" + " = "
				+ Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_NOT_GONE.ordinal());
	}

    /**
     * Looks up the event attached to an extended item; as with getEventById, the result is null
     * unless exactly one row matches.
     */
    public Reminder getEventByExtendedItemId(long extendedId) {
		return queryFirstEvent("extended_item_id" +"=?", String.valueOf(extendedId));
    }

    @Override
    public List<ReminderItem> getAttachmentsByIds(List<Long> eventIds) throws AttachmentDaoException {
		// The ids go into the SQL text through SqlUtils.joinIds rather than as bound arguments.
		// Results come from the joined query, so each one carries title and task or project data.
		return queryEventsWhere("events._id" + " IN (" + SqlUtils.joinIds(eventIds, false) + ")");
    }

    /**
     * Reads one events row, without the joins of queryEventsWhere, into a plain Reminder.
     * selection is the filter handed to SqlUtils.buildSelect and must hold exactly one
     * placeholder, which is bound to selectionArg. Unlike queryEventsWhere, exceptions here are
     * not wrapped, though the cursor is still closed.
     */
    public Reminder queryFirstEvent(String selection, String selectionArg) {
    	String sql = SqlUtils.buildSelect(
				"events._id AS event_full_id, " 
				+ "type, "
				+ "regular_event_date, "
				+ "ui_type, "
				+ "event_order, "
				+ "notified_instance_date, "
				+ "notified_snoozed_date, "
				+ "alarm_date, "
				+ "event_done, "
				+ "notification_gone_reason, "
				
				+ "repeat_time, "
				+ "repeat_enable_date, "
				+ "repeat_disable_date, "
				+ "repeat_year, "
				+ "repeat_months, "
				+ "repeat_weeks_in_month, "
				+ "repeat_atoms, "
				+ "repeat_type",
        		
                "events",
                selection);

        Cursor c  = null;
        Reminder event = null;

        try {
            c = mDb.rawQuery(sql, new String[] { selectionArg });

            // The count check means two matching rows yield null rather than the first of them.
            if (c != null && c.getCount() == 1 && c.moveToFirst()) {
                int cid = c.getColumnIndex("event_full_id");
                int ctype = c.getColumnIndex("type");
                int cstartTime = c.getColumnIndex("regular_event_date");
                int cLocationId = c.getColumnIndex("ui_type");
                int corder = c.getColumnIndex("event_order");
                int cshownTime = c.getColumnIndex("notified_instance_date");
                int cdismissTime = c.getColumnIndex("notified_snoozed_date");
                int creminderTime = c.getColumnIndex("alarm_date");
                int cnotified = c.getColumnIndex("event_done");
                int cgoneReason = c.getColumnIndex("notification_gone_reason");
				
				int creminderOffset = c.getColumnIndex("repeat_time");
				int cwindowStart = c.getColumnIndex("repeat_enable_date");
				int cwindowEnd = c.getColumnIndex("repeat_disable_date");
				int csnoozeMillis = c.getColumnIndex("repeat_year");
				int cexpiryTime = c.getColumnIndex("repeat_months");
				int crepeatEnd = c.getColumnIndex("repeat_weeks_in_month");
				int carchiveTime = c.getColumnIndex("repeat_atoms");
				int creoccurringType = c.getColumnIndex("repeat_type");

                event = new Reminder();
                event.setEntryId(c.getLong(cid));
                event.setEventType(Reminder.EventType.values()[c.getInt(ctype)]);

                event.setStartDate(c.getLong(cstartTime));
                event.setLocationId((int) c.getLong(cLocationId));
                event.setNotifyTime(c.getLong(corder));
                event.setShownTime(c.getLong(cshownTime));
                event.setDismissTime(c.getLong(cdismissTime));
                event.setReminderTime(c.getLong(creminderTime));
                event.setNotified(c.getLong(cnotified) == 1);
                event.setGoneReason(Reminder.NotificationGoneReason.values()[(int)c.getLong(cgoneReason)]);
                
                event.setReminderOffset(c.getLong(creminderOffset));
				event.setWindowStart(c.getLong(cwindowStart));
				event.setWindowEnd(c.getLong(cwindowEnd));
				event.setSnoozeMillis(c.getLong(csnoozeMillis));
				event.setExpiryTime(c.getLong(cexpiryTime));
				event.setRepeatEnd(c.getLong(crepeatEnd));
				event.setArchiveTime(c.getLong(carchiveTime));
				event.setReoccurringType(Reminder.ReoccurringEventType.values()[(int)c.getLong(creoccurringType)]);
            }
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
		
		return event;
	}

    /**
     * Selects items that are not yet done or whose notification is not gone; either condition
     * alone is enough.
     */
    @Override
	public List<ReminderItem> getAttachments() throws AttachmentDaoException {
    	return queryEventsWhere("event_done" + " = 0" + " OR "
				+ "notification_gone_reason" + " = "
				+ Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_NOT_GONE.ordinal());
    }

    /**
     * Refreshes the notify time, takes a new id for the EVENTS table from the generator, writes
     * every column and links the row to extendedId. insertOrThrow throws on failure instead of
     * returning -1, so a failed insert reaches the caller. The return value is the row id SQLite
     * reports.
     */
    public long insertEvent(Reminder event, long extendedId) {
        event.updateNotifyTime();
        long eventId = mIdsGenerator.nextRowId(TableType.EVENTS);
        Reminder.EventType eventType = event.getEventType();
        ContentValues values = new ContentValues();

        values.put("_id", eventId);
        values.put("type", eventType.ordinal());
        values.put("extended_item_id", extendedId);
        values.put("regular_event_date", event.getStartDate());
        values.put("event_order", event.getNotifyTime());
        values.put("ui_type", event.getLocationId());
        values.put("notified_instance_date", event.getShownTime());
        values.put("notified_snoozed_date", event.getDismissTime());
        values.put("alarm_date", event.getReminderTime());
        values.put("event_done", event.isNotified());
        values.put("notification_gone_reason", event.getGoneReason().ordinal());
        values.put("repeat_time", event.getReminderOffset());
		values.put("repeat_enable_date", event.getWindowStart());
		values.put("repeat_disable_date", event.getWindowEnd());
		values.put("repeat_year", event.getSnoozeMillis() );
		values.put("repeat_months", event.getExpiryTime());
		values.put("repeat_weeks_in_month", event.getRepeatEnd());
		values.put("repeat_atoms", event.getArchiveTime());
		values.put("repeat_type", event.getReoccurringType().ordinal());

        return mDb.insertOrThrow("events", null, values);
    }

    /**
     * Removes the row with this _id; a missing id deletes nothing and raises no error.
     */
    public void deleteEvent(long eventId) {
        mDb.delete("events",
        		"_id" + " = ?", 
        		new String[] { String.valueOf(eventId) });
    }
}
