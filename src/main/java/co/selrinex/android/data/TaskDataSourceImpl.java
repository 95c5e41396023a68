/*
 * Implements TaskDataSource over one SQLite database by building a helper per call from the
 * collaborators stored at construction. Add, basic list, id list, extended read and update run
 * inside a transaction that is marked successful only after the helper returns, and finally ends
 * it. Archive, completion and deletion methods open no transaction here and return the
 * ReminderItem list their helper produces. RelationsTable reaches only the deletion and completion
 * helpers, and ProjectExtendedItemsTable reaches only the inserter.
 */
package co.selrinex.android.data;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.model.BasicTaskData;
import co.selrinex.android.model.ExtendedTaskData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.items.idlists.TaskPrimaryFilterQuery;
import co.selrinex.android.data.query.TaskQuery;
import co.selrinex.android.data.db.item.BasicItemQuery;
import co.selrinex.android.data.db.item.TaskItemQuery;
import co.selrinex.android.db.items.update.TaskItemWriter;

import java.util.ArrayList;
import java.util.List;

public class TaskDataSourceImpl implements TaskDataSource {
	private RowIdGenerator idGenerator;
	private SQLiteDatabase database;
	private AttachmentDao itemCache;
	private SqliteLabelStore itemIndex;
	private EventDao itemLinks;
	private ProjectExtendedItemsTable projectExtendedItems;
	/**
	 * Passed to TaskDeleter and to the completion helper; never used directly in this class.
	 */
	private RelationsTable relations;
	
	public TaskDataSourceImpl(final SQLiteDatabase db, final RowIdGenerator idGen, final AttachmentDao iCache, 
			final SqliteLabelStore labels, final EventDao itmLnks, ProjectExtendedItemsTable projectExItems,
			RelationsTable rels) {
		idGenerator = idGen;
		database = db;
		itemCache = iCache;
		itemIndex = labels;
		itemLinks = itmLnks;
		projectExtendedItems = projectExItems;
		relations = rels;
	}

	@Override
	public long addTask(ExtendedTaskData item) throws AttachmentDaoException {

		try {
			database.beginTransaction();
			
			co.selrinex.android.data.insert.TaskInserter adder = 
					new co.selrinex.android.data.insert.TaskInserter(database, idGenerator, itemCache, itemIndex, projectExtendedItems, itemLinks);
			// The id is returned after setTransactionSuccessful and reaches the caller only once
			// finally has committed.
			long id =  adder.insert(item);
			
			database.setTransactionSuccessful();
			return id;
		} catch (Exception e) {
			// Any exception is wrapped without being printed, so the stack trace survives only as
			// the cause.
			throw new AttachmentDaoException("TaskAdder.addItem() failed", e);
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public ItemList<BasicTaskData> getTaskDataBasicList(CategorizedItem filter) throws AttachmentDaoException {
		
		try {
			database.beginTransaction();
			
			TaskQuery getter = new TaskQuery(database, idGenerator, itemCache, itemIndex, itemLinks);
			// The list query gets the generator, AttachmentDao, label store and EventDao, but not
			// the project mapping table or relations.
			ItemList<BasicTaskData> result = getter.query(-1L, filter);
			database.setTransactionSuccessful();
			return result;
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("TaskDataBasicListGetter#getProjectItemDataBasicList failed ", e);
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public ArrayList<ReminderItem> undoArchiveTasks(List<Long> itemIds) throws AttachmentDaoException {
		
		try {
			// Three different classes named TaskItemQuery are used in this file. The imported one
			// serves the extended read, so this archiving class must be written with its full
			// package.
			co.selrinex.android.db.items.query.TaskItemQuery archiver = new co.selrinex.android.db.items.query.TaskItemQuery(database);
			// This overload takes no timestamp, while archiveTasks passes the current time.
			return archiver.archiveItems(itemIds, true);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("TasksArchiver#undoArchiveItems() failed", e);
		}
	}

	@Override
	public ArrayList<ReminderItem> archiveTasks(List<Long> itemIds) throws AttachmentDaoException {
		
		try {
			final co.selrinex.android.db.items.query.TaskItemQuery archiver = new co.selrinex.android.db.items.query.TaskItemQuery(database);
			// The current time is read once and passed for the whole list, so every task archived
			// in one call gets the same value.
			return archiver.archiveItems(itemIds, true, System.currentTimeMillis());
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("TasksArchiver#archiveTasks() failed", e);
		}
	}

	@Override
	public ArrayList<ReminderItem> deleteTasksTentatively(List<Long> itemIds) throws AttachmentDaoException {

		try {
			// Unlike MemoDeleter in the memo source, TaskDeleter also receives RelationsTable.
			co.selrinex.android.data.deletion.TaskDeleter deleter = new co.selrinex.android.data.deletion.TaskDeleter(database, itemCache, relations);
			return deleter.markItems(itemIds, true);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("TasksDeleter#deleteItemsTentatively() failed", e);
		}
	}

	@Override
	public ArrayList<ReminderItem> undoCompleteTasks(List<Long> itemIds) throws AttachmentDaoException {
		
		try {
			// This undo uses the overload without a completion date, while completeTasks passes
			// one; both pass true.
			co.selrinex.android.b.a.query.TaskItemQuery completer = new co.selrinex.android.b.a.query.TaskItemQuery(database, relations);
			return completer.fetchItems(itemIds, true);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("TasksCompleter#undoCompleteItems() failed", e);
		}
	}

	@Override
	public ExtendedTaskData getTaskDataExtended(long itemId) throws AttachmentDaoException {

		// The query is built before the transaction opens, so a failure in its constructor escapes
		// unwrapped with no transaction to end.
		BasicItemQuery query = new TaskItemQuery(database, idGenerator, itemCache, itemIndex, itemLinks); 
		
		try {
			database.beginTransaction();
			// The result of execute is cast. A ClassCastException is not an SQLException, so it
			// would leave unwrapped after the rollback.
			ExtendedTaskData result =  (ExtendedTaskData)query.execute(itemId);
			database.setTransactionSuccessful();
			return result;
			
		} catch (SQLException e) {
			e.printStackTrace();
			throw new AttachmentDaoException("getTaskDataExtended() Couldn't get task", e);
			
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public ArrayList<ReminderItem> completeTasks(List<Long> itemIds) throws AttachmentDaoException {
		
		try {
			co.selrinex.android.b.a.query.TaskItemQuery completer = new co.selrinex.android.b.a.query.TaskItemQuery(database, relations);
			// The completion date is read once before the call, so all tasks completed together
			// share one timestamp.
			long completionDate = System.currentTimeMillis();
			return completer.fetchItems(itemIds, true, completionDate);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("TasksCompleter#completeItems() failed", e);
		}
	}

	@Override
	public ReminderItem updateTask(ExtendedTaskData item,
			List<Long> removedAttachmentIds, List<Long> removedLabelIds,
			long deletedReminderEventId) throws AttachmentDaoException {
		
		try {
			database.beginTransaction();
			
			TaskItemWriter updater = new TaskItemWriter(database, idGenerator, itemCache, itemIndex, itemLinks);
			// The writer's ReminderItem is returned only after finally commits, and only
			// SQLException is wrapped; other runtime exceptions still roll back.
			final ReminderItem reminderItem = updater.writeTask(item, removedAttachmentIds, removedLabelIds, deletedReminderEventId);
			database.setTransactionSuccessful();
			return reminderItem;
			
		} catch (SQLException e) {
			e.printStackTrace();
			throw new AttachmentDaoException("TaskUpdater#updateTask() failed ", e);
			
		} finally {
			database.endTransaction();
		}
		
	}

	@Override
	public List<Long> getTaskIdList(CategorizedItem filter) throws AttachmentDaoException {

		try {
			database.beginTransaction();
			
			// The filter query needs only the database and the label store.
			TaskPrimaryFilterQuery getter = new TaskPrimaryFilterQuery(database, itemIndex);
			List<Long> result = getter.queryIds(filter);
			database.setTransactionSuccessful();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("TaskIdListGetter#getItemIdList() failed", e);
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void commitTasksDeletion(final List<Long> completedItemIds, final List<Long> deletedItemIds) throws AttachmentDaoException {

		try {
			co.selrinex.android.data.deletion.TaskDeleter deleter = new co.selrinex.android.data.deletion.TaskDeleter(database, itemCache, relations);
			// Both id lists go to one deleteMarkedItems call, and no transaction is opened here to
			// join them.
			deleter.deleteMarkedItems(completedItemIds, deletedItemIds, true);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("TasksDeleter#commitItemsDeletion() failed", e);
		}
	}

	@Override
	public ArrayList<ReminderItem> rollbackDeleteTasks(List<Long> itemIds) throws AttachmentDaoException {

		try {
			co.selrinex.android.data.deletion.TaskDeleter deleter = new co.selrinex.android.data.deletion.TaskDeleter(database, itemCache, relations);
			// The ReminderItem list comes straight from unmarkItems and is returned unchanged.
			return deleter.unmarkItems(itemIds, true);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("TasksDeleter#rollbackDeleteItems() failed", e);
		}
	}

}
