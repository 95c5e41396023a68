/*
 * Queries the tasks and projects that belong to one project. queryByParent fetches that project's
 * extended item ids from the lookup table, stores them, and runs the inherited query. sortClause
 * turns the stored ids into an IN condition on extended_items._id. The added task_full_id and
 * project_full_id columns let createItem return a BasicTaskData or a BasicProjectData for each
 * row, using the indexes found in onCursorLoaded.
 */
package co.selrinex.android.data.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.filter.ScheduledItem;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.EventSqlBuilder.FilterPriorityMode;
import co.selrinex.android.data.ProjectExtendedItemsTable;
import co.selrinex.android.data.SqliteLabelStore;

import java.util.List;

public class TaskProjectQuery extends HideUntilRemindedQuery<AdvancedItemDataBasic> {

	/**
	 * Maps a project id to the extended item ids linked to it; only queryByParent reads it.
	 */
	private ProjectExtendedItemsTable lookup;
	
	/**
	 * Both stay -1 until onCursorLoaded finds the aliased columns for the current cursor.
	 */
	private int taskFullIdColumn = -1;
	private int projectFullIdColumn = -1;
	
	public TaskProjectQuery(final SQLiteDatabase db,
							final RowIdGenerator rowIdGen,
							final AttachmentDao attachmentStore,
							final SqliteLabelStore labelStore,
							final EventDao reminderStore,
							final ProjectExtendedItemsTable lookup) {
		
		super(db, rowIdGen, attachmentStore, labelStore, reminderStore);
		this.lookup = lookup;
		
	}

	@Override
	protected void onCursorLoaded(Cursor cursor) {
		super.onCursorLoaded(cursor);

		taskFullIdColumn = cursor.getColumnIndex("task_full_id");
		projectFullIdColumn = cursor.getColumnIndex("project_full_id");
	}
	
	@Override
	protected FilterPriorityMode priorityFilterMode() {
		// TaskQuery filters on the primary priority; this query uses the secondary priority
		// criteria instead.
		return FilterPriorityMode.FILTER_PRIORITY_CRITERIA_SECONDARY;
	}

	@Override
	protected void appendColumns(StringBuilder sql) {
		super.appendColumns(sql);
		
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
	
	
	/**
	 * Set by queryByParent and read by sortClause while the query runs. A plain query call
	 * reuses whatever list was stored last, or null. Two queries on one instance must not overlap.
	 */
	private List<Long> filterIds = null;
	
	@Override
	protected String sortClause(final ScheduledItem scheduledItem) {
		
		final StringBuilder sql = new StringBuilder();
		
		sql.append(super.sortClause(scheduledItem));
		
		String ids;
		// With no stored list the condition becomes extended_items._id IN (), which SQLite treats
		// as matching no row.
		if (filterIds == null) ids = "";
		else ids = SqlUtils.joinIds(filterIds, false);
		
		// append extended items id clause
		if (sql.length() > 0) sql.append(" AND ");
		sql.append("extended_items");
		sql.append("._id IN (");
		sql.append(ids);
		sql.append(")");
		
		return sql.toString();
	}

	@Override
	protected AdvancedItemDataBasic createItem(Cursor cursor) {

		final long entryId;
		final AdvancedItemDataBasic result;
		
		// look for _id value non-null
		if (cursor.isNull(taskFullIdColumn)) {
			entryId = cursor.getLong(projectFullIdColumn);
			result = new BasicProjectData();
		}
		else {
			entryId = cursor.getLong(taskFullIdColumn);
			result = new BasicTaskData();
		}
		
		result.setEntryId(entryId);
		return result;
	}

	
	public ItemList<AdvancedItemDataBasic> queryByParent(final long parentId, final ScheduledItem... scheduledItems) {
		
		// Replaces the stored list on every call; sortClause reads it later, while query runs.
		filterIds = lookup.getExtendedItemIdsForProject(parentId);
		
		// When the project has no linked items, returns an empty list without touching the
		// database.
		if (filterIds == null || filterIds.size() == 0) return new ItemResultList<AdvancedItemDataBasic>();
		
		return query(-1L, scheduledItems);
	}	

	@Override
	protected String fromClause() {
		
		final StringBuilder fromQuery = new StringBuilder();

		// No project_extended_items join here, since membership in the project comes from the id
		// list in sortClause. The LEFT JOINs keep rows that lack a task, a project or an event.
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
                
        return fromQuery.toString();
	}
}
