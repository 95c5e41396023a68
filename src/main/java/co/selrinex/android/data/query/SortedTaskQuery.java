/*
 * Fetches the tasks for a given list of ids and returns them sorted by
 * BaseItemQuery.ItemIdOrderComparator. queryByIds stores the ids with setItemIds, then runs
 * queryWithFlags with a fixed TaskItem and the caller's extra clause, then sorts the result in
 * memory. Completion and priority filtering are both set to their DONT modes by the overrides
 * below.
 */
package co.selrinex.android.data.query;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.core.filter.TaskItem;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.EventSqlBuilder.FilterCompleteMode;
import co.selrinex.android.data.EventSqlBuilder.FilterPriorityMode;
import co.selrinex.android.data.SqliteLabelStore;

import java.util.Collections;
import java.util.List;

public class SortedTaskQuery extends TaskQuery {

		
	public SortedTaskQuery(SQLiteDatabase db,
							     RowIdGenerator rowIdGen,
								 AttachmentDao attachmentStore,
								 SqliteLabelStore labelStore,
								 EventDao reminderStore) {
		
		super(db, rowIdGen, attachmentStore, labelStore, reminderStore);
	}

	public ItemList<BasicTaskData> queryByIds(final List<Long> idTaskList,
			                               final int extraClause) {

		// The ids are stored on the instance before the query runs.
		setItemIds(idTaskList);
		
		final TaskItem scheduledItem = new TaskItem(512,
				                                    0,
				                                    PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES);
		
		final ItemList<BasicTaskData> result = super.queryWithFlags(scheduledItem, extraClause);
		
		// sort retrieved tasks
		Collections.sort(result, new BaseItemQuery.ItemIdOrderComparator());
		
		return result;
	}
	
	@Override
	protected FilterCompleteMode completeFilterMode() {
		return FilterCompleteMode.FILTER_COMPLETE_NON_COMPLETE_ITEM_DONT;
	}
	
	@Override
	protected FilterPriorityMode priorityFilterMode() {
		return FilterPriorityMode.FILTER_PRIORITY_CRITERIA_DONT;
	}
	
}
