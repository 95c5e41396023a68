package co.selrinex.android.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.database.SqlUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Access to the relations table, whose rows link a source extended item to a destination extended
 * item.
 */
public class RelationsTable {
	
	private SQLiteDatabase database;
	
	/**
	 * Selects which of the two outcome sets updateDoability writes. The other set is computed but
	 * left untouched in the database.
	 */
	public static enum DoabilityPolicy2 {
		UPDATE_DOABILITY_POLICY_ONLY_DOABLE, UPDATE_DOABILITY_POLICY_ONLY_NOT_DOABLE, UPDATE_DOABILITY_POLICY_BOTH;
	}
	
	public RelationsTable(final SQLiteDatabase db) {
		database = db;
	}

	/**
	 * Get the distinct destination item IDs of the relations whose source is
	 * one of the provided items.
	 * 
	 * <ul>
	 * <li><b>IDs contained in the provided list are excluded</b></li>
	 * </ul>
	 * 
	 * @param taskIdList The IDs of the source items
	 * @param onlyIncomplete Should this set contain only incomplete
	 *                       destination items
	 * @return The set of destination IDs, or null if none was found
	 */
	public HashSet<Long> getDestinationIds(final List<Long> taskIdList, final boolean onlyIncomplete) {
		
		Cursor idEntries = null;
		HashSet<Long> destTaskIds = null;
		
		try {
			final StringBuilder selectionBuilder = new StringBuilder();
			selectionBuilder.append("src_extended_item_id").append(" IN (").append(SqlUtils.joinIds(taskIdList, false)).append(")");
			
			if (onlyIncomplete) {
				// A completion_date of -1 marks an incomplete item. The join is on
				// dest_extended_item_id, so this tests the destination, not the source.
				selectionBuilder.append(" AND ").append("completion_date")
					.append(" = ").append(String.valueOf(-1L));
			}
			
			final String colName = " DISTINCT dest_extended_item_id";
			final String tblName = "relations INNER JOIN extended_items"
					+ " ON relations.dest_extended_item_id = extended_items._id";

			final String query = SqlUtils.buildSelect(colName, tblName, selectionBuilder.toString());

			idEntries = database.rawQuery(query, null);

			if ((idEntries != null) && (idEntries.getCount() > 0)) {
				final int idColIdx = idEntries.getColumnIndex("dest_extended_item_id");

				destTaskIds = new HashSet<Long>(idEntries.getCount());
				
				// Source ids are dropped in Java rather than in SQL, and a set makes each lookup
				// constant time. If every row is a source id, an empty set is returned, not null.
				final HashSet<Long> originalTaskIds = new HashSet<>(taskIdList.size());
				originalTaskIds.addAll(taskIdList);
				
				while (idEntries.moveToNext()) {
					final Long itemId = idEntries.getLong(idColIdx);
					if (!originalTaskIds.contains(itemId)) {
						destTaskIds.add(itemId);
					}
				}
			}

		} finally {
			if (idEntries != null) {
				idEntries.close();
			}
		}
		return destTaskIds;
	}

	/**
	 * Delete relations with IDs in the provided list
	 * 
	 * @param relationIds The IDs of the relations to be deleted
	 */
	public void deleteRelations(final List<Long> relationIds) {
		
		// An empty list returns early, so no delete with an empty IN list is issued.
		if (relationIds.size() > 0) {
			final String whereClause = "_id IN (" + SqlUtils.joinIds(relationIds, false) + ")";
			
			database.delete("relations", whereClause, null);
		}
	}

	/**
	 * Set the doability of the tasks in the task IDs list according to the
	 * following.
	 * <ul>
	 * <li>Tasks which are the destination of a relation from an incomplete
	 * item not marked for deletion are not doable</li>
	 * <li>The rest of the tasks are doable</li>
	 * </ul>
	 * 
	 * The doable attribute is set according to the following policy rules:
	 * <ul>
	 * <li><code>UPDATE_DOABILITY_POLICY_ONLY_DOABLE</code> : Set only the
	 * doable tasks</li>
	 * <li><code>UPDATE_DOABILITY_POLICY_ONLY_NOT_DOABLE</code> : Set only the
	 * not doable tasks</li>
	 * <li><code>UPDATE_DOABILITY_POLICY_BOTH</code> : Set all tasks</li>
	 * </ul>
	 * 
	 * @param changedTaskIdList A list of task ids that had something relevant
	 *                          to this relationship changed
	 * @param policy Under which policy should the doability attribute be set
	 */
	public void updateDoability(final Collection<Long> changedTaskIdList,
			final DoabilityPolicy2 policy) {

		final StringBuilder selectionBuilder = new StringBuilder();
		
		// These filters apply to the source side, because the join goes through
		// src_extended_item_id. A task is not doable when a source relating to it is incomplete
		// and passes the marked_for_deletion = 0 test.
		selectionBuilder.append("marked_for_deletion")
			.append(" = 0 AND ")
			.append("dest_extended_item_id").append(" IN (")
			.append(SqlUtils.joinIds(changedTaskIdList, false)).append(") AND ")
			.append("completion_date").append(" = ").append(String.valueOf(-1L));

		final String colName = "DISTINCT dest_extended_item_id";
		final String tblName = "relations INNER JOIN extended_items"
				+ " ON relations.src_extended_item_id = extended_items._id"
				+ " INNER JOIN basic_items"
				+ " ON extended_items.basic_item_id = basic_items._id";

		final String query = SqlUtils.buildSelect(colName, tblName, selectionBuilder.toString());

		Cursor idEntries = null;
		
		// Example: changed tasks are {5, 7}, and one relation runs from 3 to 7 with task 3
		// incomplete and not marked. The query returns 7, so 5 ends doable and 7 not doable. Under
		// ONLY_DOABLE only task 5 is written.
		HashSet<Long> doableTaskIds = new HashSet<Long>(changedTaskIdList.size());
		// Assume all modified tasks are doable and subtract the not doable ones
		doableTaskIds.addAll(changedTaskIdList);
		final HashSet<Long> notDoableTaskIds = new HashSet<Long>();
		
		try {
			idEntries = database.rawQuery(query, null);
			
			if (idEntries != null && idEntries.getCount() > 0) {
				final int idColIdx = idEntries.getColumnIndex("dest_extended_item_id");
				
				while (idEntries.moveToNext()) {
					final Long itemId = idEntries.getLong(idColIdx);
					doableTaskIds.remove(itemId);
					notDoableTaskIds.add(itemId);
				}
			}

			if (doableTaskIds.size() > 0) {
				final boolean shouldDoableTasksBeSet = policy == DoabilityPolicy2.UPDATE_DOABILITY_POLICY_ONLY_DOABLE
						|| policy == DoabilityPolicy2.UPDATE_DOABILITY_POLICY_BOTH;
				
				if (shouldDoableTasksBeSet)  {
					SqlUtils.setDoable(database, doableTaskIds, true, null);
				}
			}
			
			if (notDoableTaskIds.size() > 0) {
				final boolean shouldNotDoableTasksBeSet = policy == DoabilityPolicy2.UPDATE_DOABILITY_POLICY_ONLY_NOT_DOABLE
						|| policy == DoabilityPolicy2.UPDATE_DOABILITY_POLICY_BOTH;
				
				if (shouldNotDoableTasksBeSet)  {
					SqlUtils.setDoable(database, notDoableTaskIds, false, null);
				}
			}
			
		} finally {
			if (idEntries != null) {
				idEntries.close();
			}
		}
	}

	/**
	 * Delete the relations marked for deletion i.e. which have <code>
	 * relation_marked_for_deletion = 1</code>
	 */
	public void deleteMarkedRelations() {
		database.delete("relations", "relation_marked_for_deletion = ?", 
				new String[]{String.valueOf(1)});
	}

}
