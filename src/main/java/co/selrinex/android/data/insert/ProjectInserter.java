/*
 * Inserts a project as three linked rows, all inside the base insert's transaction. The inherited
 * steps write the basic_items and extended_items rows, and then a projects row points at the
 * extended item. The id returned by insert is the projects row id.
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

public class ProjectInserter extends ExtendedItemInserter {

	public ProjectInserter(SQLiteDatabase db,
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
	private long insertProject(final ExtendedItemData extendedItem, final long extendedItemId) {

		final long id = idGenerator.nextRowId(TableType.PROJECT);
		final ContentValues values = new ContentValues();
		
		// format fields to be stored into the database
		values.put("_id", id);
		values.put("extended_item_id", extendedItemId);
		
		return database.insertOrThrow("projects", null, values);
	}
	
	
	@Override
	protected long insertSpecific(final ExtendedItemData extendedItem, final long basicItemId) {
		
		// insert row into extended items table
		final long extendedItemId = super.insertSpecific(extendedItem, basicItemId);
		
		return insertProject(extendedItem, extendedItemId);
	}

	
}
