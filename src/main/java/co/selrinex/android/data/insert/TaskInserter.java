/*
 * Inserts a task as three linked rows, all inside the base insert's transaction. The inherited
 * steps write the basic_items and extended_items rows, and then a tasks row points at the extended
 * item. The id returned by insert is the tasks row id.
 */
package co.selrinex.android.data.insert;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.backup.TableType;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.EventDao;
import co.selrinex.android.data.ProjectExtendedItemsTable;
import co.selrinex.android.data.SqliteLabelStore;

public class TaskInserter extends ExtendedItemInserter {

	public TaskInserter(SQLiteDatabase db,
			                RowIdGenerator rowIdGen,
			                AttachmentDao attachmentStore,
			                SqliteLabelStore labelStore,
			                ProjectExtendedItemsTable linkStore,
			                EventDao reminderStore) {
		
		super(db, rowIdGen, attachmentStore, labelStore, linkStore, reminderStore);
	}
	
	/**
	 * Writes only the generated _id and the link to the extended item.
	 */
	private long insertTask(final ExtendedItemData extendedItem, final long extendedItemId) {
		final long id = idGenerator.nextRowId(TableType.TASK);

		final ContentValues values = new ContentValues();

		// format fields to be stored into the database
		values.put("_id", id);
		values.put("extended_item_id", extendedItemId);

		return database.insertOrThrow("tasks", null, values);
	}
	
	@Override
	protected long insertSpecific(final ExtendedItemData extendedItem, final long basicItemId) {
		
		// Runs first, so the extended item id exists, with any parent link and reminder, before
		// the tasks row refers to it.
		final long extendedItemId = super.insertSpecific(extendedItem, basicItemId);
		
		return insertTask(extendedItem, extendedItemId);
	}

	
}
