/*
 * Queries tasks by joining basic items, extended items and tasks, with events and project links
 * joined optionally. It adds the task id under the alias task_full_id and finds that column's
 * index in onCursorLoaded. readRowData copies that id into each BasicTaskData as its entry id
 * before the superclass reads the rest of the row. Priority filtering uses the primary priority,
 * and the id column is given as tasks._id.
 */
package co.selrinex.android.data.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.EventSqlBuilder.FilterPriorityMode;
import co.selrinex.android.data.SqliteLabelStore;

public class TaskQuery extends HideUntilRemindedQuery<BasicTaskData> {

	/**
	 * Stays -1 until onCursorLoaded sets it, so readRowData may only run after the cursor has been
	 * loaded.
	 */
	private int taskFullIdColumn = -1;
	
	public TaskQuery(SQLiteDatabase db, 
						    RowIdGenerator rowIdGen,
							AttachmentDao attachmentStore,
							SqliteLabelStore labelStore,
							EventDao reminderStore) {
	
		super(db, rowIdGen, attachmentStore, labelStore, reminderStore);
	}
	
    @Override
	protected void onCursorLoaded(Cursor cursor) {
		super.onCursorLoaded(cursor);
		
		taskFullIdColumn = cursor.getColumnIndex("task_full_id");
	}

	@Override
	protected FilterPriorityMode priorityFilterMode() {
		return FilterPriorityMode.FILTER_PRIORITY_CRITERIA_PRIMARY;
	}

	/**
	 * The entry id is not set here but in readRowData, where the cursor column is read.
	 */
	@Override
	protected BasicTaskData createItem(Cursor cursor) {
		return new BasicTaskData();
	}
	
    @Override
	protected void appendColumns(StringBuilder sql) {
		// The alias is needed because basic_items, extended_items and tasks all have an _id
		// column.
		super.appendColumns(sql);
		
		sql.append(", ");
		sql.append("tasks");
		sql.append(".");
		sql.append("_id");
		sql.append(" AS ");
		sql.append("task_full_id");
	}

    @Override
	protected void readRowData(Cursor cursor, long itemId, BasicTaskData result) {
    	// Sets the entry id first, so it is already in place when super.readRowData fills the
    	// other fields.
    	result.setEntryId(cursor.getLong(taskFullIdColumn));
		super.readRowData(cursor, itemId, result);
	}

	@Override
	protected String fromClause() {
		
		final StringBuilder fromQuery = new StringBuilder();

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
                
        // The INNER JOIN on tasks drops every extended item that is not a task, so each row is a
        // task.
        fromQuery.append(" INNER JOIN ");
        fromQuery.append("tasks");
        fromQuery.append(" ON ");
        fromQuery.append("extended_items");
        fromQuery.append("._id=");
        fromQuery.append("tasks");
        fromQuery.append(".");
        fromQuery.append("extended_item_id");
        
        // The LEFT JOINs keep tasks with no event or no project link; those columns come back
        // null.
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
        fromQuery.append("project_extended_items");
        fromQuery.append(".");
        fromQuery.append("extended_item_id");
        fromQuery.append(" = ");
        fromQuery.append("extended_items");
        fromQuery.append("._id");
                
        return fromQuery.toString();
	}

	
	@Override
	protected String idColumnName() {
		// Qualified with the table name because several joined tables have an _id column.
		return "tasks._id";
	}
}
