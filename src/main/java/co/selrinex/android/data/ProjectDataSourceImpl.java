/*
 * Implements ProjectDataSource over one SQLite database by delegating each operation to a helper
 * built per call from the collaborators stored at construction. Every method runs inside a
 * transaction that is marked successful only after the helper returns, and finally ends it, so a
 * thrown exception rolls back the helper's writes. ProjectExtendedItemsTable goes to the inserter
 * and the extended read, and ProjectPriorityUpdater reaches only the update writer. EventDao is
 * passed to every helper except the id-list filter query.
 */
package co.selrinex.android.data;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.filter.CategorizedItem;
import co.selrinex.android.model.BasicProjectData;
import co.selrinex.android.model.ExtendedProjectData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.model.ReminderItem;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.items.idlists.ProjectFilterQuery;
import co.selrinex.android.data.query.ProjectQuery;
import co.selrinex.android.data.db.item.ProjectExtendedItemQuery;
import co.selrinex.android.db.items.update.ProjectItemWriter;

import java.util.List;

public class ProjectDataSourceImpl implements ProjectDataSource {
	private RowIdGenerator idGenerator;
	private SQLiteDatabase database;
	private AttachmentDao itemCache;
	private SqliteLabelStore itemIndex;
	private EventDao itemLinks;
	private ProjectExtendedItemsTable projectExtendedItems;
	/**
	 * Used only by updateProject, which hands it to ProjectItemWriter.
	 */
	private ProjectPriorityUpdater projectPriorityUpdater;
	
	public ProjectDataSourceImpl(final SQLiteDatabase db, final RowIdGenerator idGen, final AttachmentDao iCache, 
			final SqliteLabelStore labels, final EventDao itmLnks, final ProjectExtendedItemsTable projectExItems,
			final ProjectPriorityUpdater priorityUpdater) {
		idGenerator = idGen;
		database = db;
		itemCache = iCache;
		itemIndex = labels;
		projectExtendedItems = projectExItems;
		itemLinks = itmLnks;
		projectPriorityUpdater = priorityUpdater;
	}

	@Override
	public long addProject(ExtendedProjectData project) throws AttachmentDaoException {
		try {
			database.beginTransaction();
			
			co.selrinex.android.data.insert.ProjectInserter adder = 
					new co.selrinex.android.data.insert.ProjectInserter(database, idGenerator, itemCache, itemIndex, projectExtendedItems, itemLinks);
			// The id is returned after setTransactionSuccessful, and finally ends the transaction
			// before the return completes, so the caller gets the id only after the commit.
			long id =  adder.insert(project);
			
			database.setTransactionSuccessful();
			return id;
		} catch (Exception e) {
			// Any exception, checked or not, is wrapped here without being printed.
			throw new AttachmentDaoException("ProjectAdder.addItem() failed", e);
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public ItemList<BasicProjectData> getProjectDataBasicList(CategorizedItem filter) throws AttachmentDaoException {
		
		try {
			database.beginTransaction();
			
			ProjectQuery getter = new ProjectQuery(database, idGenerator, itemCache, itemIndex, itemLinks);
			ItemList<BasicProjectData> result = getter.query(-1L, filter);
			database.setTransactionSuccessful();
			return result;
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("ProjectDataBasicListGetter#getProjectItemDataBasicList failed ", e);
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public List<Long> getProjectIdList(CategorizedItem filter) throws AttachmentDaoException {
		
		try {
			database.beginTransaction();
			
			// The filter query gets only the database and the label store, unlike the list query,
			// which also needs the generator, AttachmentDao and EventDao.
			ProjectFilterQuery getter = new ProjectFilterQuery(database, itemIndex);
			List<Long> result = getter.queryIds(filter);
			database.setTransactionSuccessful();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("getProjectIdList#getItemIdList() failed", e);
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public ExtendedProjectData getProjectDataExtended(final long itemId, final co.selrinex.android.core.filter.ReminderItem singleFilter,
			co.selrinex.android.core.filter.ReminderItem groupFilter, co.selrinex.android.core.filter.ReminderItem superGroupFilter) throws AttachmentDaoException {
		
		// The query is built before the transaction begins, so a failure in its constructor
		// escapes unwrapped and no transaction is left open.
		ProjectExtendedItemQuery query = new ProjectExtendedItemQuery(database, idGenerator,
				itemCache, itemIndex, itemLinks, projectExtendedItems);
				
		try {
			database.beginTransaction();
			final ExtendedProjectData result = query.queryWithCriteria(itemId, singleFilter, groupFilter, superGroupFilter);
			database.setTransactionSuccessful();
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new AttachmentDaoException("getProjectDataExtended() Couldn't get task", e);
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public ReminderItem updateProject(ExtendedProjectData project,
			List<Long> removedAttachmentIds, List<Long> removedLabelIds,
			long deletedReminderEventId) throws AttachmentDaoException {
		
		try {
			database.beginTransaction();
			
			ProjectItemWriter updater = new ProjectItemWriter(database, idGenerator, itemCache, itemIndex, itemLinks, projectPriorityUpdater);
			// The writer's ReminderItem is handed back only after finally commits, so a caller
			// never holds a result from a rolled-back write.
			final ReminderItem reminderItem = updater.writeProject(project, removedAttachmentIds, removedLabelIds, deletedReminderEventId);
			database.setTransactionSuccessful();
			
			return reminderItem;
			
		} catch (SQLException e) {
			e.printStackTrace();
			throw new AttachmentDaoException("ProjectUpdater#updateProject() failed ", e);
			
		} finally {
			database.endTransaction();
		}
	}

}
