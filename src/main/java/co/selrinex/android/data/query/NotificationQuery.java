/*
 * Loads reminder data for tasks and projects whose notification is not gone. It builds on
 * ExtendedItemQuery with three additions: a condition on notification_gone_reason, two aliased id
 * columns, and a FROM clause joining basic and extended items to their optional task, project,
 * event and project link rows. onCursorLoaded records the alias column indexes and the load time.
 * createItem then picks a task or project result for each row, and readRowData copies the reminder
 * dates, computing the future date from that load time. onCursorLoaded must run before createItem
 * or readRowData for a cursor.
 */
package co.selrinex.android.data.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.ProjectReminderData;
import co.selrinex.android.model.Reminder;
import co.selrinex.android.model.ReminderData;
import co.selrinex.android.model.TaskReminderData;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventSqlBuilder.FilterPriorityMode;
import co.selrinex.android.data.SqliteLabelStore;

public class NotificationQuery extends ExtendedItemQuery<ReminderData> {

	/**
	 * Both indexes stay -1 until onCursorLoaded looks up the aliased columns.
	 */
	private int taskFullIdColumn = -1;
	private int projectFullIdColumn = -1;
	
	/**
	 * Starts as the construction time and is reset at each cursor load, so future remind dates are
	 * measured from when the results were loaded, not from when each row is read.
	 */
	private long lastQueryTime;
	
	public NotificationQuery(final SQLiteDatabase db,
			                 final RowIdGenerator rowGenId, 
			                 final AttachmentDao attachmentStore,
			                 final SqliteLabelStore labelStore) {
	
		super(db, rowGenId, attachmentStore, labelStore);
		
		lastQueryTime = System.currentTimeMillis();
	}

	@Override
	protected String sortClause(ScheduledItem scheduledItem) {
		
		final StringBuilder sql = new StringBuilder();
		
		sql.append(super.sortClause(scheduledItem));
		
		// find reminders that are not gone
		if (sql.length() > 0) sql.append(" AND ");
		sql.append("notification_gone_reason");
		sql.append(" = ");
		sql.append(Reminder.NotificationGoneReason.NOTIFICATION_GONE_REASON_NOT_GONE.ordinal());
		
		return sql.toString();
	}
	
	@Override
	protected FilterPriorityMode priorityFilterMode() {
		return FilterPriorityMode.FILTER_PRIORITY_CRITERIA_DONT;
	}
	
	@Override
	protected void appendColumns(StringBuilder sql) {
		super.appendColumns(sql);
		
		// Several joined tables have an _id column, so the aliases keep the task id and the
		// project id apart in the cursor.
		sql.append(", ");
		sql.append("tasks");
		sql.append(".");
		sql.append("_id");
		sql.append(" AS ");
		sql.append("task_full_id");
		
		sql.append(", ");
		sql.append("projects");
		sql.append(".");
		sql.append("_id");
		sql.append(" AS ");
		sql.append("project_full_id");
		
	}
	
	@Override
	protected ReminderData createItem(Cursor cursor) {
		
		final long entryId;
		final ReminderData result;
		
		// look for _id value non-null
		if (cursor.isNull(taskFullIdColumn)) {
			entryId = cursor.getLong(projectFullIdColumn);
			result = new ProjectReminderData();
		}
		else {
			entryId = cursor.getLong(taskFullIdColumn);
			result = new TaskReminderData();
		}
		
		result.setEntryId(entryId);
		return result;
	}
	
	@Override
	protected void onCursorLoaded(Cursor cursor) {
		super.onCursorLoaded(cursor);
		
		taskFullIdColumn = cursor.getColumnIndex("task_full_id");
		projectFullIdColumn = cursor.getColumnIndex("project_full_id");
		
		// set the time of this query
		lastQueryTime = System.currentTimeMillis();
	}

	@Override
	protected void readRowData(Cursor cursor, long itemId, ReminderData reminderDetails) {
		
		super.readRowData(cursor, itemId, reminderDetails);
		
		// if reminder event exists, store present and future remind date in the result
		if (reminder.getEntryId() != -1) {
			
			reminderDetails.setRemindDate(reminder.getStartDate());
			// Passes lastQueryTime, the cursor load time, as the reference point for
			// getLowerBound.
			reminderDetails.setFutureRemindDate(reminder.getLowerBound(lastQueryTime));
			reminderDetails.setEventId(reminder.getEntryId());
		}
	}
	
	@Override
	protected String fromClause() {
		final StringBuilder fromQuery = new StringBuilder();

		// The INNER JOIN keeps only basic items that have an extended item. The LEFT JOINs keep
		// those rows even when no task, project, event or project link exists, leaving nulls in
		// those columns.
		fromQuery.append("basic_items");
        fromQuery.append(" INNER JOIN ");
        fromQuery.append("extended_items");
        fromQuery.append(" ON ");
        fromQuery.append("basic_items");
        fromQuery.append("._id");
        fromQuery.append(" = ");
        fromQuery.append("extended_items");
        fromQuery.append(".");
        fromQuery.append("basic_item_id");
                
        fromQuery.append(" LEFT JOIN ");
        fromQuery.append("tasks");
        fromQuery.append(" ON ");
        fromQuery.append("extended_items");
        fromQuery.append("._id");
        fromQuery.append(" = ");
        fromQuery.append("tasks");
        fromQuery.append(".");
        fromQuery.append("extended_item_id");
        
        fromQuery.append(" LEFT JOIN ");
        fromQuery.append("projects");
        fromQuery.append(" ON ");
        fromQuery.append("extended_items");
        fromQuery.append("._id");
        fromQuery.append(" = ");
        fromQuery.append("projects");
        fromQuery.append(".");
        fromQuery.append("extended_item_id");
        
        fromQuery.append(" LEFT JOIN ");
        fromQuery.append("events");
        fromQuery.append(" ON ");
        fromQuery.append("events");
        fromQuery.append(".");
        fromQuery.append("extended_item_id");
        fromQuery.append(" = ");
        fromQuery.append("extended_items");
        fromQuery.append("._id");
        
        fromQuery.append(" LEFT JOIN ");
        fromQuery.append("project_extended_items");
        fromQuery.append(" ON ");
        fromQuery.append("extended_items");
        fromQuery.append("._id");
        fromQuery.append(" = ");
        fromQuery.append("project_extended_items");
        fromQuery.append(".");
        fromQuery.append("extended_item_id");
                
        return fromQuery.toString();
	}


}
