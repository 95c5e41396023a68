/*
 * Reads and writes the project_extended_items table, where each row links one project id to one
 * extended item id. The insert takes a fresh row id from the shared RowIdGenerator. The three
 * readers each build a SELECT with SqlUtils, copy the extended_item_id column from the cursor into
 * a list, and close the cursor in finally. The readers return null rather than an empty list when
 * no row matches, so callers must check for null. No transaction is opened here; atomicity rests
 * with the caller.
 */
package co.selrinex.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.backup.TableType;

import java.util.ArrayList;
import java.util.List;

public class ProjectExtendedItemsTable {
	
	private SQLiteDatabase database;
	private RowIdGenerator idGenerator;
	
	public ProjectExtendedItemsTable(final SQLiteDatabase db, final RowIdGenerator idGen) {
		database = db;
		idGenerator = idGen;
	}
	
	/**
	 * Add mapping between project id and extended item (memo/task) id
	 */
	public void addExtendedItem(final long projectExItemId, final long memoExItemId) {
		final ContentValues result = new ContentValues();
		// The row id is drawn from the RowIdGenerator under TableType.PROJECT_ITEMS rather than
		// being left to SQLite.
		result.put("_id", Long.valueOf(idGenerator.nextRowId(TableType.PROJECT_ITEMS)));
		result.put("project_id", Long.valueOf(projectExItemId));
		result.put("extended_item_id", Long.valueOf(memoExItemId));
		
		// insertOrThrow raises SQLException on failure, for example a constraint violation,
		// instead of returning -1 as insert does.
		database.insertOrThrow("project_extended_items", null, result);
	}
	
	/**
	 * Get extended item ids for given list of projects
	 */
	public List<Long> getExtendedItemIdsForProjects(final List<Long> projectList) {

		final StringBuffer selectionBuff = new StringBuffer();
		// The ids are written into the SQL text through SqlUtils.joinIds instead of being bound as
		// arguments. The result has one entry per mapping row, so an extended item linked to two
		// of the listed projects appears twice.
		selectionBuff.append("project_id").append(" IN (").append(SqlUtils.joinIds(projectList, false)).append(")");
		
		final String query = SqlUtils.buildSelect("extended_item_id", "project_extended_items", selectionBuff.toString());
		Cursor idEntries = null;
		List<Long> idList = null;
		
		try {
			idEntries = database.rawQuery(query, null);
			// When the cursor has no rows, idList stays null and null is returned.
			if ((idEntries != null) && (idEntries.getCount() > 0)) {
				idList = new ArrayList<>();
				
				final int projectItemExIdColIdx = idEntries.getColumnIndex("extended_item_id");
				while (idEntries.moveToNext()) {
					idList.add(Long.valueOf(idEntries.getLong(projectItemExIdColIdx)));
				}
			}
		} finally {
			if (idEntries != null) {
				idEntries.close();
			}
		}
		return idList;
	}

	/**
	 * Get the extended item ids mapped to the provided project
	 */
	public List<Long> getExtendedItemIdsForProject(final long projectId) {
		final StringBuffer extendedItemIdSelectionBuff = new StringBuffer();
		extendedItemIdSelectionBuff.append("project_id").append(" = ? ");

		final String query = SqlUtils.buildSelect("extended_item_id", "project_extended_items",
				extendedItemIdSelectionBuff.toString());

		// The project id is bound to the ? placeholder as a string, so it is not spliced into the
		// SQL.
		final String[] selectionArgs = { String.valueOf(projectId) };

		Cursor idEntries = null;
		List<Long> idList = null;
		
		try {
			idEntries = database.rawQuery(query, selectionArgs);

			if ((idEntries != null) && (idEntries.getCount() > 0)) {
				// The list is presized to the row count, because getCount is already known at this
				// point.
				idList = new ArrayList<>(idEntries.getCount());
				
				final int idColIdx = idEntries.getColumnIndex("extended_item_id");
				while (idEntries.moveToNext()) {
					idList.add(Long.valueOf(idEntries.getLong(idColIdx)));
				}
			}
			
		} finally {
			if (idEntries != null) {
				idEntries.close();
			}
		}
		
		return idList;
	}
	
	/**
	 * Get the extended item ids mapped to the projects whose basic item ids
	 * are in the given list
	 */
	public List<Long> getFullExtendedItemIds(final List<Long> basicItemIds) {
		
		final StringBuffer columnsBuff = new StringBuffer();
		// The column is aliased, so the getColumnIndex lookup below must use the same alias name
		// or it will not find the column.
		columnsBuff.append("project_extended_items.extended_item_id")
		.append(" AS ").append("proj_items_full_ex_item_id");

		final StringBuffer tblBuff = new StringBuffer();
		// Example: basic item 5 matches the extended_items row with basic_item_id 5, then the
		// projects row whose extended_item_id is that row's _id, then every project_extended_items
		// row for that project's _id, yielding their extended_item_id values.
		tblBuff.append("basic_items INNER JOIN extended_items ON basic_items._id = extended_items.basic_item_id")
		// Add join with projects table
		.append(" INNER JOIN projects ON extended_items._id=projects.extended_item_id")
		// Add join with project_extended_items table
		.append(" INNER JOIN project_extended_items ON projects._id = project_extended_items.project_id");
		
		final StringBuffer selectionBuff = new StringBuffer();
		selectionBuff.append("basic_items._id")
		.append(" IN (").append(SqlUtils.joinIds(basicItemIds, false)).append(")");

		final String query = SqlUtils.buildSelect(columnsBuff.toString(), tblBuff.toString(), selectionBuff.toString());
		Cursor idEntries = null;
		List<Long> idList = null;
		
		try {
			idEntries = database.rawQuery(query, null);
			// Basic ids that are not projects, or projects with no links, add no rows; if none
			// match, null is returned.
			if ((idEntries != null) && (idEntries.getCount() > 0)) {
				idList = new ArrayList<>();
				
				final int projectItemExIdColIdx = idEntries.getColumnIndex("proj_items_full_ex_item_id");
				while (idEntries.moveToNext()) {
					idList.add(Long.valueOf(idEntries.getLong(projectItemExIdColIdx)));
				}
			}
		} finally {
			if (idEntries != null) {
				idEntries.close();
			}
		}
		return idList;
	}

}
