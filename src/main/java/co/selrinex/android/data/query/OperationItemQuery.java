/*
 * Lists the tasks and projects under a parent project for an archive or complete operation.
 * queryByOperation stores the operation type, builds a ReminderItem filter whose flags depend on
 * that type, and hands off to queryByParent. completeFilterMode reads the stored type during that
 * query, so the type must be set before the query runs.
 */
package co.selrinex.android.data.query;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.OperationType;
import co.selrinex.android.core.PrioritySchema;
import co.selrinex.android.core.filter.ReminderItem;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.EventSqlBuilder.FilterCompleteMode;
import co.selrinex.android.data.EventSqlBuilder.FilterPriorityMode;
import co.selrinex.android.data.ProjectExtendedItemsTable;
import co.selrinex.android.data.SqliteLabelStore;

public class OperationItemQuery extends TaskProjectQuery {
	
	/**
	 * Set by queryByOperation and read by completeFilterMode during the query that follows; null
	 * before the first call.
	 */
	private OperationType operationType;
	
	public OperationItemQuery(final SQLiteDatabase db,
			  final RowIdGenerator rowIdGen,
			  final AttachmentDao attachmentStore,
			  final SqliteLabelStore labelStore,
			  final EventDao reminderStore,
			  final ProjectExtendedItemsTable lookup) {
		
		super(db, rowIdGen, attachmentStore, labelStore, reminderStore, lookup);
	}

	public ItemList<AdvancedItemDataBasic> queryByOperation(final long parentId,
			                                                final OperationType operationType) {
		
		this.operationType = operationType;
		
		// The flag is combined with 0x200: archive gives 0x202 (514), complete gives 0x208 (520),
		// and any other type gives 0x200 (512).
		int flag = 0;
		
		if (operationType == OperationType.OPERATION_TYPE_ARCHIVE)
			flag |= 2;
		else if (operationType == OperationType.OPERATION_TYPE_COMPLETE)
			flag |= 8;
		
		final ReminderItem advFilter = new ReminderItem(flag | 0x200,
        		 											 		    5,
        		 											 		    PrioritySchema.ADVANCED_ITEM_PRIORITY_SCHEMA_3_VALUES);
		
		return queryByParent(parentId, advFilter);
	}
	
	
	@Override
	protected FilterCompleteMode completeFilterMode() {

		// Only the complete operation selects the ALWAYS mode; archive and every other type get
		// DONT.
		if (operationType == OperationType.OPERATION_TYPE_COMPLETE)
			return FilterCompleteMode.FILTER_COMPLETE_NON_COMPLETE_ITEM_ALWAYS;
		else
			return FilterCompleteMode.FILTER_COMPLETE_NON_COMPLETE_ITEM_DONT;
	}
	
	@Override
	protected FilterPriorityMode priorityFilterMode() {
		return FilterPriorityMode.FILTER_PRIORITY_CRITERIA_DONT;
	}
	
}
