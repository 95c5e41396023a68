/*
 * Implements the memo storage interface over one SQLite database. Each call builds a fresh
 * single-purpose helper and delegates the work to it. The constructor stores the database handle,
 * the row-id generator, the AttachmentDao and the SqliteLabelStore for the object's life, and each
 * helper receives only the ones it needs. Insert, list, id-list, update and single-item reads run
 * inside a transaction that is marked successful only after the helper returns, and the
 * transaction is ended in finally, so a thrown exception rolls the helper's work back. Archive,
 * deletion and restore calls open no transaction here; they only wrap a failure in
 * AttachmentDaoException.
 */
package co.selrinex.android.data;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.core.filter.BasicItem;
import co.selrinex.android.model.BasicMemoData;
import co.selrinex.android.model.ExtendedMemoData;
import co.selrinex.android.model.ItemList;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.data.deletion.MemoDeleter;
import co.selrinex.android.items.idlists.MemoFilterQuery;
import co.selrinex.android.data.query.MemoQuery;
import co.selrinex.android.data.db.item.BasicItemQuery;
import co.selrinex.android.data.db.item.MemoItemQuery;
import co.selrinex.android.archive.ArchivableMemoTable;
import co.selrinex.android.db.items.update.MemoItemWriter;

import java.util.List;

/**
 * The class keeps no state beyond the four collaborators, and each method makes a new helper, so
 * nothing carries over from one call to the next.
 */
public class MemoDataSourceImpl implements ItemStore2 {
	private RowIdGenerator idGenerator;
	private SQLiteDatabase database;
	private AttachmentDao itemCache;
	private SqliteLabelStore itemIndex;

	public MemoDataSourceImpl(SQLiteDatabase db, RowIdGenerator idGen, AttachmentDao iCache, SqliteLabelStore labels) {
		idGenerator = idGen;
		database = db;
		itemCache = iCache;
		itemIndex = labels;
	}

	/**
	 * The inserter's id is returned after setTransactionSuccessful, and finally runs
	 * endTransaction before the return completes, so the caller receives the id only after the
	 * commit.
	 */
	@Override
	public long addItem(ExtendedMemoData item) throws AttachmentDaoException {
		try {
			database.beginTransaction();
			
			co.selrinex.android.data.insert.MemoInserter adder = new co.selrinex.android.data.insert.MemoInserter(database, idGenerator, itemCache, itemIndex);
			long id =  adder.insert(item);
			
			database.setTransactionSuccessful();
			return id;
		} catch (Exception e) {
			// Every exception, checked or unchecked, is wrapped here, and unlike the other methods
			// nothing is printed first.
			throw new AttachmentDaoException("MemoAdder.addItem() failed", e);
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public ItemList<BasicMemoData> queryItems(BasicItem filter) throws AttachmentDaoException {
		
		try {
			database.beginTransaction();
			
			MemoQuery getter = new MemoQuery(database, idGenerator, itemCache, itemIndex);
			ItemList<BasicMemoData> result = getter.query(-1L, filter);
			database.setTransactionSuccessful();
			return result;
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("MemoDataBasicListGetter#getProjectItemDataBasicList failed ", e);
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public List<Long> getItemIdsByFilter(BasicItem filter) throws AttachmentDaoException {
		
		try {
			database.beginTransaction();
			
			// The id-list query is given only the database and the label store; the generator and
			// AttachmentDao are not needed for it.
			MemoFilterQuery getter = new MemoFilterQuery(database, itemIndex);
			List<Long> result = getter.queryIds(filter);
			database.setTransactionSuccessful();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("MemoIdListGetter#getItemIdList() failed", e);
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Only SQLException is caught and wrapped, so other runtime exceptions leave unwrapped. The
	 * finally block still ends the unmarked transaction, so the write is rolled back either way.
	 */
	@Override
	public void updateItem(final ExtendedMemoData item, final List<Long> removedAttachmentIds, final List<Long> removedLabelIds) throws AttachmentDaoException {
		try {
			database.beginTransaction();
			
			MemoItemWriter updater = new MemoItemWriter(database, idGenerator, itemCache, itemIndex);
			updater.write(item, removedAttachmentIds, removedLabelIds);
			database.setTransactionSuccessful();
			
		} catch (SQLException e) {
			e.printStackTrace();
			throw new AttachmentDaoException("MemoUpdater#updateItem() failed ", e);
			
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public ExtendedMemoData getItem(long itemId) throws AttachmentDaoException {
		
		// The query is built before the transaction opens, so a failure in its constructor escapes
		// unwrapped and with no transaction to end. This imported MemoItemQuery is a different
		// class from the fully qualified one used for archiving.
		BasicItemQuery query = new MemoItemQuery(database, itemCache, itemIndex); 
		
		try {
			database.beginTransaction();
			
			// execute is typed as BasicItemQuery's result and is cast here. A ClassCastException
			// is not an SQLException, so it would propagate unwrapped after the rollback.
			ExtendedMemoData result =  (ExtendedMemoData)query.execute(itemId);
			database.setTransactionSuccessful();
			return result;
			
		} catch (SQLException e) {
			e.printStackTrace();
			throw new AttachmentDaoException("getMemo() Couldn't get memo", e);
			
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * No transaction is opened here. Whatever atomicity the step has comes from MemoItemQuery.
	 */
	@Override
	public void undoArchiveItems(List<Long> itemIds) throws AttachmentDaoException {
		
		try {
			// The fully qualified name is needed because the simple name MemoItemQuery already
			// refers to the imported data.db.item class.
			co.selrinex.android.db.items.query.MemoItemQuery archiver = new co.selrinex.android.db.items.query.MemoItemQuery(database);
			// This overload takes no timestamp, unlike the one archiveItems calls.
			archiver.archiveItems(itemIds, true);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("MemosArchiver#undoArchiveItems() failed", e);
		}
		
	}

	@Override
	public void commitMemosDeletion(List<Long> completedItemIds, final List<Long> deletedItemIds) throws AttachmentDaoException {
		
		try {
			MemoDeleter deleter = new MemoDeleter(database, itemCache);
			// Both id lists go to one deleteMarkedItems call, and any atomicity across them rests
			// with MemoDeleter because no transaction is opened here.
			deleter.deleteMarkedItems(completedItemIds, deletedItemIds, true);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("MemosDeleter#commitMemosDeletion() failed", e);
		}
		
	}

	@Override
	public void deleteItemsTentatively(final List<Long> memoIds) throws AttachmentDaoException {
		
		try {
			// The three deletion methods each build their MemoDeleter from the database and the
			// AttachmentDao only; the label store and id generator are not passed.
			MemoDeleter deleter = new MemoDeleter(database, itemCache);
			deleter.markItems(memoIds, true);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("MemosDeleter#deleteItemsTentatively() failed", e);
		}
		
	}

	@Override
	public void rollbackDeleteItems(final List<Long> completedMemoIds) throws AttachmentDaoException {
		
		try {
			MemoDeleter deleter = new MemoDeleter(database, itemCache);
			deleter.unmarkItems(completedMemoIds, true);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("MemosDeleter#rollbackDeleteItems() failed", e);
		}
	}

	@Override
	public void archiveItems(List<Long> completeMemosList) throws AttachmentDaoException {
		
		try {
			co.selrinex.android.db.items.query.MemoItemQuery archiver = new co.selrinex.android.db.items.query.MemoItemQuery(database);
			// The current time is read once and passed for the whole list, so every id in one call
			// is given the same timestamp value.
			archiver.archiveItems(completeMemosList, true, System.currentTimeMillis());
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("MemosArchiver#archiveItems() failed", e);
		}
		
	}

	@Override
	public void restoreItems(List<Long> restoredMemosList) throws AttachmentDaoException {
		
		try {
			// Restore and its undo go through ArchivableMemoTable instead of the archiving query
			// class, and that table needs only the database.
			ArchivableMemoTable table = new ArchivableMemoTable(database);
			table.restoreItems(restoredMemosList);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("MemosRestorer#restoreMemos() failed", e);
		}
		
	}

	@Override
	public void undoRestoreItems(List<Long> archivedMemosList) throws AttachmentDaoException {
		
		try {
			ArchivableMemoTable table = new ArchivableMemoTable(database);
			table.undoRestoreItems(archivedMemosList);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AttachmentDaoException("MemosRestorer#undoRestoreMemos() failed", e);
		}
		
	}

}
