package co.selrinex.android.b.a.write;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.AdvancedItemDataBasic;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.core.ops.SelectionState;
import co.selrinex.android.database.SqlUtils;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.RelationsTable;
import co.selrinex.android.data.SqliteLabelStore;
import co.selrinex.android.archive.ItemArchiveUpdater;
import co.selrinex.android.data.query.ExtendedItemQuery.RowFields;
import co.selrinex.android.data.query.MemoIdQuery;
import co.selrinex.android.data.query.ProjectIdQuery;
import co.selrinex.android.data.query.SortedTaskQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Applies a set of changes across memos, tasks, and projects within a single
 * transaction.
 */
public class ChangeSetApplier
{
	/**
	 * Constructs a new database query handler using the given components.
	 */
	public ChangeSetApplier(SQLiteDatabase db, RowIdGenerator lookup, AttachmentDao memos, SqliteLabelStore labels,
			EventDao events, RelationsTable relations)
	{
		this.database = db;
		this.lookup = lookup;
		this.source = memos;
		this.config = labels;
		this.store = events;
		this.policy = relations;
	}


	/**
	 * Joins the extended item ids from the given list of items
	 * 
	 * @param items the list of items.
	 */
	private <T extends AdvancedItemDataBasic> String joinIds(ItemList<T> items)
	{
		// Example: items whose extended item ids are 4, 9 and 12 give "4, 9, 12", ready for an SQL
		// IN list. No separator follows the last id.
		int length;
		String content;
		StringBuilder builder;

		length = items.size();
		builder = new StringBuilder();

		// build extended ids
		for (int i = 0; i < length; i++)
		{
			builder.append(String.valueOf(((RowFields) items.get(i).getRowFields()).extendedId));
			if (i < (length - 1))
				builder.append(", ");
		}

		content = builder.toString();

		return content;
	}


	/**
	 * Query the tasks owners, deliver them via task ids and project ids.
	 * 
	 * @param content the comma separated extended ids string, {id1, id2, id2}
	 * @param projectIds id collector for all project owned by given tasks
	 * 
	 * @return task->project map, or null when nothing was found
	 */
	private HashMap<Long, Long> queryProjectIds(String content, HashMap<Long, BasicProjectData> projectIds)
	{
		HashMap<Long, Long> map;
		String statement;
		Cursor cursor;
		int idxFullProjectId, idxTaskExtItemId;

		// map stays null when the query returns no rows, so callers must check for null;
		// projectIds is then left unchanged.
		map = null;
		cursor = null;

		// prepare project query string
		statement = SqlUtils.buildSelect(//
				"projects._id AS full_project_id, EX2._id AS task_extended_item_id "// select
				, "project_extended_items INNER JOIN projects ON project_extended_items.project_id = projects._id"// from
						+ " INNER JOIN extended_items AS EX1 ON projects.extended_item_id = EX1._id"// extended item table
						+ " INNER JOIN basic_items ON  EX1.basic_item_id = basic_items._id"//
						+ " INNER JOIN extended_items AS EX2 ON project_extended_items.extended_item_id = EX2._id"//
				, "EX2._id IN (" + content + ") AND archived_date != " + String.valueOf(-1L));


		try
		{
			// query project ids
			cursor = database.rawQuery(statement, null);

			if (cursor != null && cursor.getCount() > 0)
			{
				// create result holder
				map = new HashMap<Long, Long>();

				// get column id's
				idxFullProjectId = cursor.getColumnIndex("full_project_id");
				idxTaskExtItemId = cursor.getColumnIndex("task_extended_item_id");

				// update extended_ids & task_ext_ids to index for tasks
				while (cursor.moveToNext())
				{
					// Keys are task extended ids and values are project ids. If a task matches
					// several projects, only the last row read is kept, because put replaces the
					// earlier value.
					long projectId = cursor.getLong(idxFullProjectId);

					// update task to project mapping
					map.put(cursor.getLong(idxTaskExtItemId), projectId);
					// collect project id
					projectIds.put(projectId, null);
				}
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return map;
	}


	/**
	 * Query relation ids for given extended ids.
	 * 
	 * IMPORTANT: The list {@code relationIds} will be updated after
	 * executing the method.
	 * 
	 * @param idsString the comma separated extended ids string, {id1, id2, id2}
	 * @param relationIds the collector to collect all relation ids for
	 * 
	 * @return task->relation mapping
	 */
	private HashMap<Long, List<Long>> queryRelationIds(String idsString, List<Long> relationIds)
	{
		String query;
		Cursor cursor = null;
		HashMap<Long, List<Long>> relations;

		// create result holder
		relations = new HashMap<Long, List<Long>>();

		// construct query command
		query = SqlUtils.buildSelect(//
				"relations._id AS relation_full_id, src_extended_item_id, tasks.extended_item_id AS task_full_id"//
				, "relations INNER JOIN extended_items ON relations.dest_extended_item_id = extended_items._id"//
						+ " INNER JOIN tasks ON extended_items._id = tasks.extended_item_id"//
				, "src_extended_item_id IN (" + idsString + ") AND completion_date != " + String.valueOf(-1L));

		try
		{
			// query db
			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.getCount() > 0)
			{
				int idxRelationFullId = cursor.getColumnIndex("relation_full_id");
				int idxSrcExtId = cursor.getColumnIndex("src_extended_item_id");
				int idxTaskFullId = cursor.getColumnIndex("task_full_id");

				// update ext_ids & task_ext_idx to index
				while (cursor.moveToNext())
				{
					// One id is appended per row, so anything already in relationIds is kept.
					relationIds.add(Long.valueOf(cursor.getLong(idxRelationFullId)));

					long srcExtId = cursor.getLong(idxSrcExtId);
					// A source with several relations collects all of its destination task ids in
					// one list, e.g. source 4 linked to tasks 20 and 21 gives 4 -> [20, 21].
					List<Long> taskExIds = relations.get(srcExtId);
					if (taskExIds == null)
					{
						taskExIds = new ArrayList<Long>();
						relations.put(srcExtId, taskExIds);
					}

					// put task ext id into relation
					taskExIds.add(Long.valueOf(cursor.getLong(idxTaskFullId)));
				}
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return relations;
	}


	/**
	 * Applies all source in to the database, returns affected items as output.
	 * 
	 * @param memoIds ids of the memos to query.
	 * @param taskIds ids of the tasks to query.
	 * @param projectIds ids of the projects to query.
	 * 
	 * @return selection result, contains affected data for item update.
	 */
	public SelectionState applyChanges(List<Long> memoIds, List<Long> taskIds, List<Long> projectIds)
	{
		int length;
		SelectionState state;
		ItemList<BasicTaskData> taskTree = null;
		List<BasicProjectData> taskProjects = null;

		ProjectIdQuery projectQuery;
		SortedTaskQuery taskQuery;
		MemoIdQuery memoQuery;

		// The state is filled in this order: projects, memos, tasks with their owner slots, the
		// archive update, then owners and related tasks. A null or empty id list skips its part.
		state = new SelectionState();

		projectQuery = new ProjectIdQuery(database, lookup, this.source, config, store);
		taskQuery = new SortedTaskQuery(database, lookup, this.source, config, store);
		memoQuery = new MemoIdQuery(database, lookup, this.source, config);
		try
		{
			database.beginTransaction();

			// check parameters
			int projectCount = 0;
			int taskCount = 0;
			int memoCount = 0;

			if (memoIds != null)
				memoCount = memoIds.size();
			if (taskIds != null)
				taskCount = taskIds.size();
			if (projectIds != null)
				projectCount = projectIds.size();

			// query list of project items
			if (projectCount > 0)
			{
				ItemList<BasicProjectData> projects = projectQuery.queryByIds(projectIds, 7);
				state.setProjectGroup(projects);
			}

			// query list of memo items
			if (memoCount > 0)
				state.setMemoGroup(memoQuery.queryByIds(memoIds, 1));

			// Stays empty unless tasks are queried; it is only used inside blocks guarded by
			// taskCount > 0.
			String content = "";
			// query list of task items
			if (taskCount > 0)
			{
				taskTree = taskQuery.queryByIds(taskIds, 7);
				length = taskTree.size();

				// taskCount is reset to the number of tasks actually returned, so later loops stay
				// inside taskTree even when some ids were not found.
				if (length != taskCount)
					taskCount = length;

				content = joinIds(taskTree);
				state.setTaskGroup(taskTree);

				// one owning project slot per task
				taskProjects = new ArrayList<BasicProjectData>(taskCount);
				for (int i = 0; i < taskCount; i++)
				{
					taskProjects.add(null);
				}

				state.setTaskProjects(taskProjects);
			}

			// operate on items
			ItemArchiveUpdater dataHandler;
			dataHandler = new ItemArchiveUpdater(database, policy, store);
			// Runs after the state holds all queried items and before the owner and relation
			// lookups, so those lookups read the rows as this call leaves them.
			dataHandler.applySource(state);

			if (taskCount > 0)
			{
				BasicTaskData task;
				Long extendedId;
				// look up the projects owning the tasks
				HashMap<Long, Long> taskProjectExtIdMap;
				ItemList<BasicProjectData> projectList;
				HashMap<Long, BasicProjectData> projectExtIdMap;
				List<Long> projectExtIdArray;

				projectExtIdMap = new HashMap<Long, BasicProjectData>();
				taskProjectExtIdMap = queryProjectIds(content, projectExtIdMap);
				if (taskProjectExtIdMap != null && taskProjectExtIdMap.size() > 0)
				{
					// convert the project id key set to collection
					projectExtIdArray = new ArrayList<Long>();
					// The keys are the project ids gathered by queryProjectIds; their null values
					// are replaced by the loaded projects below.
					projectExtIdArray.addAll(projectExtIdMap.keySet());

					// query projects via id
					projectList = projectQuery.queryByIds(projectExtIdArray, 7);
					BasicProjectData project;
					int listLength = projectList.size();
					Long projectExtId;
					RowFields extendedFields;

					for (int i = 0; i < listLength; i++)
					{
						project = projectList.get(i);
						// Keyed by getEntryId so that the loaded projects line up with the project
						// ids in taskProjectExtIdMap.
						projectExtIdMap.put(project.getEntryId(), project);
					}

					// set all projects which hold tasks
					for (int i = 0; i < taskCount; i++)
					{
						task = taskTree.get(i);

						extendedFields = (RowFields) task.getRowFields();
						projectExtId = taskProjectExtIdMap.get(extendedFields.extendedId);
						if (projectExtId != null)
						{
							// This can still be null if the project query did not return this id,
							// and the slot then stays empty.
							project = projectExtIdMap.get(projectExtId);
							taskProjects.set(i, project);
						}
					}
				}

				// query relationships in tasks
				ArrayList<Long> relationIds = new ArrayList<Long>();
				HashMap<Long, List<Long>> relationSet = queryRelationIds(content, relationIds);

				state.setItemIds(relationIds);
				// One entry is appended per task in taskTree order, null when the task has no
				// related tasks, so entry i belongs to task i.
				List<ItemList<BasicTaskData>> relations = state.getChildGroups();
				for (int i = 0; i < taskCount; i++)
				{
					task = taskTree.get(i);
					// get ext id to map ext ids for this task item
					extendedId = ((RowFields) task.getRowFields()).extendedId;
					List<Long> ids = relationSet.get(extendedId);
					if (ids != null && ids.size() != 0)
						relations.add(taskQuery.queryByIds(ids, 0));
					else
						relations.add(null);
				}
			}
		}
		finally
		{
			database.endTransaction();
		}

		return state;
	}

	/** the database handler for executing raw query string. */
	private final SQLiteDatabase database;

	/** passed on to the item queries. */
	private final RowIdGenerator lookup;

	/** passed on to the item queries. */
	private final AttachmentDao source;

	/** passed on to the item queries. */
	private final SqliteLabelStore config;

	/** passed on to the item queries and the archive updater. */
	private final EventDao store;

	/** used by the archive updater. */
	private final RelationsTable policy;
}
