/*
 * Inserts a memo. The base insert writes the basic item, attachments and labels, then
 * insertSpecific adds a memos row that only links to that basic item, and that row's id is what
 * insert returns.
 */
package co.selrinex.android.data.insert;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import co.selrinex.android.model.ExtendedItemData;
import co.selrinex.android.backup.RowIdGenerator;
import co.selrinex.android.backup.TableType;
import co.selrinex.android.data.AttachmentDao;
import co.selrinex.android.data.SqliteLabelStore;

public class MemoInserter extends BaseItemInserter {

	public MemoInserter(SQLiteDatabase db,
			            RowIdGenerator rowIdGen,
			            AttachmentDao attachmentStore,
			            SqliteLabelStore labelStore) {
		
		super(db, rowIdGen, attachmentStore, labelStore);
	}

	/**
	 * Stores only the _id from idGenerator and the basic item link; no field of the item data is
	 * read.
	 */
	private long insertMemo(final long basicItemId) {
		final long id;
		
		final ContentValues values = new ContentValues();
		
		// insert row into memos table
		id = idGenerator.nextRowId(TableType.MEMO);
		values.put("_id", id);
		values.put("basic_item_id", basicItemId);
		
		return database.insertOrThrow("memos", null, values);
	}
	
	@Override
	protected long insertSpecific(ExtendedItemData extendedItem, long basicItemId) {
		
		return insertMemo(basicItemId);
	}

	@Override
	public long insert(ExtendedItemData extendedItem) {
		// Adds no behaviour; the result is exactly the base insert's.
		return super.insert(extendedItem);
	}
}
