/*
 * Writes a new item across several tables inside one SQLite transaction. insert first adds the
 * basic_items row, then uses its id to store attachments and labels, and finally calls the
 * subclass's insertSpecific to add the type-specific rows. The value insertSpecific returns is
 * what insert returns. Subclasses share the database and idGenerator fields to build their own
 * rows. An exception from any step leaves the transaction unmarked, so ending it rolls every row
 * back.
 */
package co.selrinex.android.data.insert;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.Attachment;
import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.model.Label;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.backup.TableType;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.SqliteLabelStore;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemInserter {

	protected SQLiteDatabase database;
	protected RowIdGenerator idGenerator;
	
	private AttachmentDao childStore;
	private SqliteLabelStore parentStore;
	
	public BaseItemInserter(SQLiteDatabase db,
			                 RowIdGenerator rowIdGen, 
			                 AttachmentDao attachmentStore,
			                 SqliteLabelStore labelStore) {
		
		this.database = db;
		this.idGenerator = rowIdGen;
		this.childStore = attachmentStore;
		this.parentStore = labelStore;
	}
	
	/**
	 * Takes the _id from idGenerator rather than letting SQLite assign one. It returns what
	 * insertOrThrow returns, and insertOrThrow throws SQLException instead of returning -1 on
	 * failure.
	 */
	private long insertBasicItem(final ExtendedItemData extendedItem) {
		final long id;

		final ContentValues values = new ContentValues();
		final long creationDate = System.currentTimeMillis();
		
		id = idGenerator.nextRowId(TableType.BASIC_ITEM);
		
		// format fields for storing into the table
		values.put("_id", id);
		values.put("title", extendedItem.getTitle());

		values.put("description", extendedItem.getDescription());

		// One timestamp feeds both dates, so a new item's last-modified time equals its creation
		// time.
		values.put("creation_date", creationDate);
		values.put("last_modified_date", creationDate);
		
		return database.insertOrThrow("basic_items", null, values);
	}
	
	public long insert(final ExtendedItemData extendedItem) {
		final long id;

		database.beginTransaction();
		try {
			// insert a row for basic item table and retrieve the Id of the inserted row
			final long basicItemId = insertBasicItem(extendedItem);
			
			// insert attachments
			final List<Attachment> attachments = extendedItem.getAttachments();
			// Null and empty lists are both skipped, so an item without attachments makes no store
			// call.
			if (attachments != null && !attachments.isEmpty())
				childStore.insertAttachments(attachments, basicItemId);
			
			// assign labels to the new item
			final List<Label> labels = extendedItem.getLabels();
			if (labels != null && !labels.isEmpty()) {
				// Only entry ids go to the label store; for example, labels with ids 4 and 9
				// become the list [4, 9].
				final ArrayList<Long> labelIds = new ArrayList<Long>();
				
				for (Label label: labels)
					labelIds.add(label.getEntryId());
				
				parentStore.addLabelsToItem(basicItemId, labelIds);
			}
			
			// insert the extended item
			id = insertSpecific(extendedItem, basicItemId);
			
			// Reached only if every step above finished; otherwise endTransaction in finally rolls
			// back every row written here.
			database.setTransactionSuccessful();
		} 
		finally {
			database.endTransaction();
		}
		
		return id;
	}
	
	/**
	 * Runs inside the open transaction, after the basic row, attachments and labels exist; its
	 * result becomes insert's result.
	 */
	protected abstract long insertSpecific(final ExtendedItemData extendedItem, final long basicItemId);	
}
