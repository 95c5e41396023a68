package co.selrinex.android.b.a.query;

import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.util.CollectionConverters;
import co.selrinex.android.data.RelationsTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Query a set of items and return item details.
 *
 */
public class ItemQueryService
{
	/**
	 * Updates the given tasks and projects within one transaction and returns
	 * their events.
	 * 
	 * @param extendedForPin ids of the tasks.
	 * @param projectExtendedIds ids of the projects.
	 * @param restoreTime the time to store.
	 */
	public ArrayList<ReminderItem> loadItems(List<Long> extendedForPin, List<Long> projectExtendedIds, long restoreTime)
	{
		ArrayList<ReminderItem> projectResults;
		ArrayList<ReminderItem> taskResults;
		ArrayList<ReminderItem> results;
		ItemQueryBase queryHandler;

		taskResults = null;
		projectResults = null;
        try
        {
			// The handlers get false so they do not open their own transaction. This one covers
			// both updates, and it is marked successful only when both calls return normally.
			database.beginTransaction();

			// A null or empty list skips that kind of item and leaves its result list null.
			// Project results are passed to the merge first.
			if (projectExtendedIds != null && projectExtendedIds.size() > 0)
			{
				queryHandler = new ProjectItemQuery(database);
		    	projectResults = queryHandler.fetchItems(projectExtendedIds, false, restoreTime);
			}
			
			// handle all tasks
			if (extendedForPin != null && extendedForPin.size() > 0)
			{
				queryHandler = new TaskItemQuery(database, policy);
		    	taskResults = queryHandler.fetchItems(extendedForPin, false, restoreTime);
			}

			database.setTransactionSuccessful();
		}
        finally
        {
        	database.endTransaction();
        }

		// join the result lists
        results = CollectionConverters.mergeArrayLists(projectResults, taskResults);

    	return results;
	}

	
	/**
	 * Updates the given tasks and projects within one transaction and returns
	 * their events.
	 * 
	 * @param extendedForPin ids of the tasks.
	 * @param projectExtendedIds ids of the projects.
	 */
	public ArrayList<ReminderItem> loadItems(List<Long> extendedForPin, List<Long> projectExtendedIds)
	{
		// Same as the overload above but with no time, so the items' completion date is set to -1
		// and they are marked doable.
		ArrayList<ReminderItem> projectResults;
		ArrayList<ReminderItem> taskResults;
		ArrayList<ReminderItem> results;
		ItemQueryBase queryHandler;

		taskResults = null;
		projectResults = null;
        try
        {
			database.beginTransaction();

			if (projectExtendedIds != null && projectExtendedIds.size() > 0)
			{
				queryHandler = new ProjectItemQuery(database);
		    	projectResults = queryHandler.fetchItems(projectExtendedIds, false);
			}
			
			// handle all tasks
			if (extendedForPin != null && extendedForPin.size() > 0)
			{
				queryHandler = new TaskItemQuery(database, policy);
		    	taskResults = queryHandler.fetchItems(extendedForPin, false);
			}

			database.setTransactionSuccessful();
		}
        finally
        {
        	database.endTransaction();
        }

		// join the result lists
        results = CollectionConverters.mergeArrayLists(projectResults, taskResults);
        
    	return results;
	}

	
	/**
	 * @param db used to execute queries.
	 * @param policy relations handed to the task query.
	 */
	public ItemQueryService(SQLiteDatabase db, RelationsTable policy)
	{
		this.database = db;
        this.policy = policy;
	}

	
	/** used to execute queries. */
	private final SQLiteDatabase database;

	/** relations handed to the task query. */
	private final RelationsTable policy;

}
