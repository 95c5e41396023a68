/*
 * Gathers memos, tasks and projects named by id into a SelectionIndex, inside one database
 * transaction. For each project found, it also asks OperationItemQuery for the items the given
 * operation affects and appends them as child groups, one list per project in project order. The
 * constructor only stores the collaborators each query is built from.
 */
package co.selrinex.android.b.a.write;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.OperationType;
import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.core.ops.SelectionIndex;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.ProjectExtendedItemsTable;
import co.selrinex.android.data.SqliteLabelStore;
import co.selrinex.android.data.query.MemoIdQuery;
import co.selrinex.android.data.query.OperationItemQuery;
import co.selrinex.android.data.query.ProjectIdQuery;
import co.selrinex.android.data.query.SortedTaskQuery;

import java.util.List;

/**
 * Batch operator used to handle all operation on multiple items.
 *
 */
public class BatchChangeApplier
{
	/**
	 * Constructs a new database query handler using the given components.
	 */
	public BatchChangeApplier(SQLiteDatabase db, RowIdGenerator gen, AttachmentDao memos,
			SqliteLabelStore labels, EventDao events, ProjectExtendedItemsTable projectExtItemsTable)
	{
		this.database = db;
		this.lookup = gen;
		this.source = memos;
		this.config = labels;
		this.store = events;
		this.policy = projectExtItemsTable;		
	}

	
	/**
	 * Null or empty id lists skip their query and leave that group unset; the 0 passed to each
	 * queryByIds is forwarded unchanged.
	 */
	public SelectionIndex applyBatch(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds, OperationType operation)
	{
		SelectionIndex index = new SelectionIndex();
		try
		{
			database.beginTransaction();
			MemoIdQuery memoQuery;
			SortedTaskQuery taskQuery;
			ProjectIdQuery projectQuery;
			ItemList<BasicTaskData> taskList;
			ItemList<BasicProjectData> projectList;
			OperationItemQuery projectOpQuery;
			ItemList<AdvancedItemDataBasic> itemList;

			// operate memos per id, and then store it into index
			if (memoIds != null && memoIds.size() > 0)
			{
				memoQuery = new MemoIdQuery(database, lookup, source, config);
				index.setMemoGroup(memoQuery.queryByIds(memoIds, 0));
			}

			// operate tasks per id, and then store it into index
			if (taskIds != null && taskIds.size() > 0)
			{
				taskQuery = new SortedTaskQuery(database, lookup, source, config, store);
				taskList = taskQuery.queryByIds(taskIds, 0);
				index.setTaskGroup(taskList);
			}

			// operate project per id, and then store it into index
			if (projectIds != null && projectIds.size() > 0)
			{
				projectQuery = new ProjectIdQuery(database, lookup, source, config, store);
				projectList = projectQuery.queryByIds(projectIds, 0);
				index.setProjectGroup(projectList);

				// operate items in this group
				int projectCount = projectList == null ? 0 : projectList.size();
				// projectCount guards against a null project list even when ids were given, so no
				// OperationItemQuery is built when nothing came back.
				if (projectCount > 0)
				{
					projectOpQuery = new OperationItemQuery(database, lookup, source, config, store, policy);
					// Each per-project list is appended to the list from getChildGroups in
					// projectList order.
					List<ItemList<AdvancedItemDataBasic>> childGroups = index.getChildGroups();
					long projectId;

					// query all affected items
					for (int i = 0; i < projectCount; i++)
					{
						projectId = projectList.get(i).getEntryId();

						// The found project's own entry id, not the input id, is used to ask for
						// the items the operation touches.
						itemList = projectOpQuery.queryByOperation(projectId, operation);

						childGroups.add(itemList);
					}
				}
			}
		}
		finally
		{
			// Ending the transaction in finally releases it even when a query throws.
			database.endTransaction();
		}

		return index;
	}

    /**
     * All six collaborators are final and shared by every applyBatch call, while each query object
     * is built fresh per call.
     */
    private final SQLiteDatabase database;
    private final RowIdGenerator lookup;
    private final AttachmentDao source;
    private final SqliteLabelStore config;
    private final EventDao store;
    private final ProjectExtendedItemsTable policy;
}
